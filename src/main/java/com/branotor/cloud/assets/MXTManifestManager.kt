/*
 * Loads discovery data and then the manifest through ApiService, keeping both in shared companion
 * fields that the binary and mesh managers read.
 */
package com.branotor.cloud.assets

import android.content.Context
import com.google.gson.Gson
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.dto.Discover
import com.branotor.cloud.dto.Manifest
import com.branotor.cloud.logging.MXTLogging

class MXTManifestManager {
  companion object {
    var _discover: Discover? = null
    var _manifest: Manifest? = null

    fun initialize(context: Context, done: (Manifest) -> Unit, fail: () -> Unit) {
      ApiService.getInstance(context).getDiscoveryEndpoints({
        _discover = it
        MXTLogging.WrappedLogPrintln( Gson().toJson(it))
        // The manifest is requested only after discovery succeeds, so _discover is already set
        // when done runs; either failure logs its message, if any, and calls fail.
        ApiService.getInstance(context).getManifestData({
          MXTLogging.WrappedLogPrintln( Gson().toJson(it))
          _manifest = it
          done(_manifest!!)
        }, {
          it.message?.let {
            MXTLogging.WrappedErrorLogPrintln(it)
          }
          fail()
        })
      }, {
        it.message?.let {
          MXTLogging.WrappedErrorLogPrintln(it)
        }
        fail()
      })
    }
  }
}
