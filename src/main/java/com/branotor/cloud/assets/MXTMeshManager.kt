/*
 * Caches parsed MeshObject instances in memory by mesh id, downloading a file from the manifest's
 * cache domain and parsing it with MeshReader on first request.
 */
package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.MeshObject
import com.branotor.VisualCommerceCPP.MeshReader
import com.branotor.cloud.logging.MXTLogging

class MXTMeshManager {

  companion object{
    private val MXTMeshObjectMap = HashMap<String, MeshObject>()

    internal fun ClearMXTMeshObjectMaps() {
      MXTMeshObjectMap.clear()
    }

    internal fun GetMXTMeshObject(meshvcn: String): MeshObject? {
      if(MXTMeshObjectMap.containsKey(meshvcn)) {
        return MXTMeshObjectMap.get(meshvcn)
      }
      return null
    }

    internal suspend fun LoadMXTMeshObject(meshvcn: String): MeshObject? {
      if (MXTMeshObjectMap.containsKey(meshvcn)) {
        MXTLogging.WrappedLogPrintln("Meshvcn " + meshvcn)
        return MXTMeshObjectMap.get(meshvcn)
      }
      // Every "-" in the id becomes "/", so "a-b-c" maps to cacheDomain + "a/b/c"; _manifest must
      // already be loaded or the !! throws.
      val url = MXTManifestManager._manifest!!.cacheDomain + meshvcn.replace("-", "/", true)
      val vcng = MXTAssetDownloader.DownloadAsset(url, meshvcn)
      MXTLogging.WrappedLogPrintln("Attempted to download VCN")
      if (vcng == null) {
        MXTLogging.WrappedLogPrintln("Attempted to download VCN FAILED")
        return null;
      }

      val tempMeshObject = MeshReader.loadVCFileData(vcng)

      // Failures return null without caching, so the next call downloads again.
      if (tempMeshObject == null) {

        return null;
      }

      MXTMeshObjectMap.set(meshvcn,tempMeshObject)
      return tempMeshObject
    }
  }

}
