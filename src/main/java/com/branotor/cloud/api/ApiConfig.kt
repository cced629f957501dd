/*
 * Holds request settings tied to one API key: the environment whose endpoint is used, the catalog
 * status and version, and the data states to request. Each enum carries the exact string that is
 * sent. dataStatesSerialized joins the chosen states into one comma-separated value.
 */
package com.branotor.cloud.api

import com.branotor.cloud.cdn.MXTAPIKey

open class ApiConfig(val mxtApiKey: MXTAPIKey) {
    var environment = Environment.prod
    var catalogStatus = CatalogStatus.active
    var catalogVersion = "4.0"
    /**
     * A mutable list that may be emptied, which dataStatesSerialized handles.
     */
    var dataStates = arrayListOf(DataState.active)

    /**
     * Each entry holds a base endpoint string, and environment selects prod unless changed.
     */
    enum class Environment(var endPoint: String) {
        local("http://192.168.0.86:8080/ar-api"),
        dev("https://dev.api-host.example/ar-api"),
        prod("https://api-host.example/ar-api")
    }

    enum class CatalogStatus(var status: String) {
        latest("latest"),
        active("active"),
        staging("staging"),
    }

    enum class ContentType(var type: String) {
        json("application/json"),
        binary("application/octet-stream")
    }

    enum class DataState(var state: String) {
        discontinued("0"),
        active("1"),
        qa("2")
    }

    // Falls back to the active state ("1") when no states are set.
    val dataStatesSerialized: String
        get() {
            val states = dataStates.map { it.state }
            if (states.size == 0) {
                return "1"
            }
            // For example, [active, qa] gives "1,2", in list order, with any duplicates kept.
            return states.joinToString(",")
        }

}
