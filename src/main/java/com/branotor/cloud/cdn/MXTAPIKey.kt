/*
 * Holds a client's credentials and environment switches, and chooses the discovery service string
 * from ProdVsDevDiscovery. Equality uses only APIKey, ClientID, ClientAppID, ProdEndpoints and
 * ActiveData. Keys that differ only in UseARCat, ProdVsDevDiscovery, catalogStatus or environment
 * compare equal.
 */
package com.branotor.cloud.cdn

import android.content.Context
import com.branotor.cloud.R
import com.branotor.cloud.api.ApiConfig

class MXTAPIKey {
    var APIKey = ""
    var ClientID = ""
    var ClientAppID = ""
    internal var ProdEndpoints = true
    var ActiveData = true
    var UseARCat = true
    var ProdVsDevDiscovery = true
    var catalogStatus = ApiConfig.CatalogStatus.active
    var environment = ApiConfig.Environment.prod

    internal fun discoveryServiceCompare(context: Context) : String {
        return if (ProdVsDevDiscovery) {
            context.resources.getString(R.string.prod_discovery_service)
        } else {
            context.resources.getString(R.string.dev_discovery_service)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        val rhsKey = other as MXTAPIKey

        return rhsKey.APIKey == this.APIKey &&
                rhsKey.ClientID == this.ClientID &&
                rhsKey.ClientAppID == this.ClientAppID &&
                rhsKey.ProdEndpoints == this.ProdEndpoints &&
                rhsKey.ActiveData == this.ActiveData
    }

    override fun hashCode(): Int {
        // Combines exactly the five fields that equals compares, so equal keys always hash alike.
        var result = APIKey.hashCode()
        result = 31 * result + ClientID.hashCode()
        result = 31 * result + ClientAppID.hashCode()
        result = 31 * result + ProdEndpoints.hashCode()
        result = 31 * result + ActiveData.hashCode()
        return result
    }
}
