package com.branotor.cloud.assets

import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.locks.ReentrantLock
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.withLock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout

/***
 * MXTAssetDownloader handles the fetch of assets from a Web Connection, closing the connection
 * itself on failure or timeout.
 */

class MXTAssetDownloader {

    companion object {
        internal val listofassetjobsLock = ReentrantLock()
        internal val listofassetjobs: MutableList<Deferred<Any?>> = mutableListOf()

        /**
         * Downloads what loading the product needs: its binary and every assembly child's
         * binary, breadth first, then each product's first ".vc" mesh and its textures
         * (loadMXTProduct). The job completes with the product, or with the exception of a failed
         * load; the fragment awaits it under its timeout and cancels it from onDestroy.
         */
        @DelicateCoroutinesApi
        internal fun CheckAndDownloadAssetIfNeccessary(mxtProduct: MXTProduct): Deferred<Any>? {
            val job = GlobalScope.async(Dispatchers.IO) {
                val result = CompletableDeferred<Any>()
                loadMXTProduct(mxtProduct, object : MXTCompletionHandler<MXTProduct, Exception, Int> {
                    override fun OnSuccess(success: MXTProduct) { result.complete(success) }
                    override fun OnFailure(failure: Exception) { result.complete(failure) }
                })
                result.await()
            }
            listofassetjobsLock.withLock { listofassetjobs.add(job) }
            return job
        }

        /**
         * GlobalScope requires this opt-in. JvmOverloads gives Java callers an overload without
         * key.
         */
        @DelicateCoroutinesApi
        @JvmOverloads
        internal suspend fun DownloadAsset(url: String, key:String? = null):ByteArray? {

            // These are declared outside the job so the timeout handler and the finally block can
            // release whatever was opened.
            var input:BufferedInputStream? = null
            var con:HttpsURLConnection? = null
            var fileLength = 0

            try {
                // Lazy start keeps the job idle until it has been added to listofassetjobs; the
                // await below is what starts it. A failure inside the job is rethrown by await and
                // becomes null in the outer catch.
                val deferredJob = GlobalScope.async(start = CoroutineStart.LAZY) {
                    try {
                        withTimeout(MXT3DCloudFragment.GLOBALTIMEOUT) {


                            //Okay this is tricky we want to use our cached asset, if it possible to do that, because it's based on a key
                            var enabledisfilecached = false
                            // The cache is consulted only when a key is given. Without a key,
                            // every call goes to the network.
                            if ( MXTAssetDeepCache.isEnabled() && key != null ) {
                                if (MXTAssetDeepCache.isFileCached(key)) {
                                    try {
                                        //Maybe we can read from the local cache?
                                        MXTLogging.WrappedLogPrintln("Going to fetch cached file for key $key")
                                        input = MXTAssetDeepCache.read(key)
                                        fileLength = MXTAssetDeepCache.getFileLength(key).toInt()
                                        // A null stream from the cache leaves input null, so the
                                        // download below runs instead.
                                        if (input != null) {
                                            enabledisfilecached = true
                                        }
                                    } catch (e: Exception) {
                                        MXTLogging.WrappedLogPrintln("There appeared to be a cached file for " + key + " but it could not be accessed, downloading a new copy")
                                        MXTLogging.WrappedLogPrintln(key + " " + e.message)
                                        //On failure false out the enabled is file cached
                                        enabledisfilecached = false
                                    }
                                }

                            }
                            //Deep storage disabled or doesn't have access to the key, okay just download it from the web connection
                            if ( input == null ) {
                                MXTLogging.WrappedLogPrintln("URL ${url}")
                                // open a connection to the asset's web server
                                con = URL(url).openConnection() as HttpsURLConnection
                                con?.connectTimeout = MXT3DCloudFragment.GLOBALTIMEOUT.toInt()
                                con?.readTimeout = MXT3DCloudFragment.GLOBALTIMEOUT.toInt()
                                // Any status other than 200 leaves input null, and the job returns
                                // null without reading.
                                if (con?.responseCode == HttpURLConnection.HTTP_OK) {
                                    MXTLogging.WrappedLogPrintln("Success response for key "+key+ " downloading now.")
                                    input = BufferedInputStream(con?.inputStream)
                                    //Get the total filesize of the file as declared by the connection
                                    fileLength = con!!.contentLength
                                }
                            }


                            if (isActive && input != null) {
                                val data = ByteArray(1024)

                                // collects the bytes actually received, up to the declared file length
                                val received = ByteArrayOutputStream()

                                var total = 0L

                                var count = 0

                                // isActive is checked on every 1024-byte chunk, so cancellation
                                // stops the read partway through.
                                while (input!!.read(data).also { count = it } != -1 && isActive) {
                                    // stop reading once the job is no longer active
                                    total += count
                                    // Bytes past the declared length end the read. Total then
                                    // differs from fileLength, so the result is null and nothing
                                    // is cached.
                                    if (fileLength >= 0 && total > fileLength) {
                                        // more data than declared, the download cannot match the promised length
                                        break
                                    }
                                    received.write(data, 0, count)
                                }
                                val output = received.toByteArray()
                                if (fileLength < 0 && isActive) {
                                    fileLength = total.toInt()
                                }

                                //Deep cache file for later retrieval, irrespective of whether we are going to return it
                                if ( key != null && MXTAssetDeepCache.isEnabled()  && !enabledisfilecached ) {
                                   try {
                                    // Only complete downloads are written, so a partial body never
                                    // becomes a cached copy.
                                    if (fileLength == total.toInt()) {
                                        MXTAssetDeepCache.write(output, key)
                                    } else {
                                        MXTLogging.WrappedLogPrintln("Will not deep cache file "+key+" because the promised file length from the server was $fileLength but the downloaded size was only $total")
                                    }
                                   }catch(canNotWrite:Exception){
                                       MXTLogging.WrappedLogPrintln( "Retrieved asset from the web for "+key+" but it could not be written to deep storage cache.")
                                       MXTLogging.WrappedLogPrintln(key+ " "+canNotWrite.message)
                                   }
                                }

                                MXTLogging.WrappedLogPrintln("File length $fileLength Downloaded size $total")
                                input?.close()
                                con?.disconnect()
                                // if no errors or exceptions in async
                                if (isActive && fileLength.toLong() == total) {
                                    output
                                } else {
                                    // null to return as failure
                                    null
                                }
                            } else {
                                //If the job was cancelled or nothing could be read, release the connection here
                                con?.disconnect()
                                input?.close()
                                // null to return as failure
                                null
                            }
                        }
                    }catch(cancelled:TimeoutCancellationException){
                        //If we timeout go ahead and handle the file here
                        input?.close()
                        con?.disconnect()
                        // null to return as failure
                        null
                    }
                }

                // The list is shared by all concurrent downloads, so additions are made under the
                // lock.
                listofassetjobsLock.withLock{
                    listofassetjobs.add(deferredJob)
                }
                // start download
                val downloadResponse = deferredJob.await()



                return downloadResponse
            }catch(could_not_download:Exception){
                MXTLogging.WrappedLogPrintln( "MESSAGE *** Download Asset Outside Exception Caught")
                return null
            }finally{
                input?.close()
                con?.disconnect()
            }
        }
    }
}
