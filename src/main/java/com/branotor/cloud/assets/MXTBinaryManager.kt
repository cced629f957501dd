/*
 * Caches parsed Product objects in memory by product id, filling the cache on demand.
 * LoadMXTProductBinary chooses a bin cache folder and path prefix from the manifest by the current
 * catalog status, downloads the .mxtd file through MXTAssetDownloader, parses it with BinaryReader
 * and stores the result. MXTManifestManager.initialize must have set both _manifest and _discover
 * before a load.
 */
package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.BinaryReader
import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.api.ApiConfig
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.logging.MXTLogging

class MXTBinaryManager {

  companion object {
    /**
     * Shared for the process lifetime; entries stay until ClearMXTProductBinaryMaps runs.
     */
    private val MXTProductBinaryDataMap = HashMap<String, Product>()

    internal fun ClearMXTProductBinaryMaps() {
      MXTProductBinaryDataMap.clear()
    }

    internal fun GetMXTProductBinary(pid: String): Product? {
      if (MXTProductBinaryDataMap.containsKey(pid)) {
        return MXTProductBinaryDataMap[pid]
      }
      return null
    }
    /**
     * A cached pid returns at once without reading the manifest or the network, so each pid is
     * downloaded at most once after a success.
     */
    internal suspend fun LoadMXTProductBinary(pid: String): Product? {
      if (MXTProductBinaryDataMap.containsKey(pid)) {
        MXTLogging.WrappedLogPrintln("Product Binary Already Fetched")
        return MXTProductBinaryDataMap[pid]
      }
      if (MXTManifestManager._manifest == null ) {
        MXTLogging.WrappedLogPrintln("Manifest is null")
      }
      val activeCache = MXTManifestManager._manifest?.activeBinCaches?.size
      MXTLogging.WrappedLogPrintln("ENTERING LOADMXTProd " + activeCache)
      // check api status and get bin cache
      var binCache: String = when (ApiService.getInstance().currentCatalogStatus) {
        // Takes the first cache in the list for this status whose clientAppId equals the
        // discovered appId; first throws NoSuchElementException when none matches.
        ApiConfig.CatalogStatus.active -> MXTManifestManager._manifest!!.activeBinCaches.first {
          it.clientAppId == MXTManifestManager._discover!!.appId
        }.binaryFolderName
        ApiConfig.CatalogStatus.staging -> MXTManifestManager._manifest!!.stageBinCaches.first {
          it.clientAppId == MXTManifestManager._discover!!.appId
        }.binaryFolderName
        ApiConfig.CatalogStatus.latest -> MXTManifestManager._manifest!!.latestBinCaches.first {
          it.clientAppId == MXTManifestManager._discover!!.appId
        }.binaryFolderName
        else -> ""
      }

      // check api status and get correct URL
      val urlString: String = when(ApiService.getInstance().currentCatalogStatus) {
        // For pid "P1" with status active this gives cacheDomain + activeBinaryPathPrefix + folder
        // + "/P1.mxtd"; the only separator added is the one before the file name.
        ApiConfig.CatalogStatus.active -> MXTManifestManager._manifest!!.cacheDomain + MXTManifestManager._manifest!!.activeBinaryPathPrefix + binCache + "/" + "${pid}.mxtd"
        ApiConfig.CatalogStatus.staging -> MXTManifestManager._manifest!!.cacheDomain + MXTManifestManager._manifest!!.stageBinaryPathPrefix + binCache + "/" + "${pid}.mxtd"
        ApiConfig.CatalogStatus.latest -> MXTManifestManager._manifest!!.cacheDomain + MXTManifestManager._manifest!!.latestBinaryPathPrefix + binCache + "/" + "${pid}.mxtd"
        else -> {
          ""
        }
      }

      // asynchronous part of the function
      MXTLogging.WrappedLogPrintln( "Downloading the MXT Binary")
      val pidData = MXTAssetDownloader.DownloadAsset( urlString, pid)
      MXTLogging.WrappedLogPrintln("Binary URL is $urlString")
      if (pidData == null) {
        MXTLogging.WrappedLogPrintln("No data found for this binrary URL")
        return null
      }

      val tempProductBinaryData = BinaryReader.loadBinaryFileData(pidData)

      // Neither a failed download nor a failed parse is cached, so a later call tries again.
      if (tempProductBinaryData == null) {
        return null;
      }

      MXTProductBinaryDataMap.set(pid,tempProductBinaryData)

      return tempProductBinaryData
    }

    /**
     * Walks the assembly tree depth first, storing each selectedProduct under its own productId
     * and overwriting any earlier entry; the top-level product itself is not stored.
     */
    internal fun directlyLoadModifiedProductIntoCache(product : Product) {
      product.productAssemblies.forEach { it->
        MXTProductBinaryDataMap.set(it.selectedProduct.dataProduct.productId, it.selectedProduct)
        directlyLoadModifiedProductIntoCache(it.selectedProduct)
      }
    }

  }

}
