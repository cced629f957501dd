package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Completes the handler at once if the product is already loaded, adds it to an in-flight load, or
 * starts a new load whose result goes through CompletionSuccess or CompletionFail.
 */
suspend fun loadMXTProductWithCache(mxtProduct: MXTProduct,
                                    mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>,
                                    product: Product) {


    MXTLogging.WrappedLogPrintln("Calling LoadMXTProductWithCache")

    // Only products without configuration data use the cache or join an in-flight load; configured
    // products always fall through to a fresh load.
    if (MXTProductManager.MXTProductDataMap.containsKey(mxtProduct.mxtProductID) &&
            ( mxtProduct.configurationData == null || mxtProduct.configurationData?.isEmpty() == true))
    {
        mxtCompletionHandler.OnSuccess(mxtProduct);
    }
    else if (MXTProductManager.DownloadJobHandlersMap.containsKey(mxtProduct.mxtProductID) &&
            ( mxtProduct.configurationData == null || mxtProduct.configurationData?.isEmpty() == true))
    {
        MXTProductManager.DownloadJobHandlersMap[mxtProduct.mxtProductID]!!.add(mxtCompletionHandler)
    } else {

        // Throws before any coroutine starts if the product ID is null. Handlers already waiting
        // on a load of this ID stay in the list.
        MXTProductManager.DownloadJobHandlersMap.getOrPut(mxtProduct.mxtProductID!!) { ArrayList() }.add(mxtCompletionHandler)

        coroutineScope {

            try {
                var hasHashFailed = false
                var hasLoadFailed = false

                // Variables to hold jobs currently running or scheduled to run and their results
                var workingList: MutableMap<String, Deferred<Any?>> = HashMap()
                var successfullyLoadedHash: MutableMap<String, Deferred<Any?>> = HashMap()
                var scheduledForLoad: MutableMap<String, Deferred<Any?>> = HashMap()

                // Queue the load job of the top level product; it runs after the hash rounds below.
                successfullyLoadedHash[mxtProduct.mxtProductID!!] = async(start = CoroutineStart.LAZY) {
                    loadCachedMeshMaterial(mxtProduct)
                }

                // Queue the job that returns the component pairs of the top level product
                scheduledForLoad[mxtProduct.mxtProductID!!] = async(start = CoroutineStart.LAZY) {
                    LoadMXTProductWithCacheLogged(product, mxtProduct)()
                }

                // This loop runs until there are no more jobs
                while(scheduledForLoad.size > 0) {

                    // We're about the add new jobs to the list, clear this list
                    // of hash jobs.
                    workingList.clear()

                    // Now run all jobs for this round of scheduledForLoad
                    scheduledForLoad.forEach { job -> job.value.start() }

                    // Now see if any jobs have failed, and if they have not, schedule all of their
                    // children with jobs
                    for (job in scheduledForLoad) {


                        // Each mesh job returns its component pairs, or null on failure; all jobs
                        // in the round were started above, so awaiting in order does not serialise
                        // them.
                        val result = job.value.await() as List<Pair<String, MXTProduct?>>?

                        scheduledForLoad.keys.forEach{ MXTLogging.WrappedLogPrintln("LISTHASH $it") }

                        if (result == null) {
                            hasHashFailed = true;
                        } else {
                            result.forEach { pair ->
                                MXTLogging.WrappedLogPrintln("PID FIRST LIST HASH ${pair.first}")
                                // Each component ID is scheduled at most once. For example, if A
                                // lists B and C and B lists C, C is queued only in the first
                                // round. References back to the top-level ID are skipped.
                                if (successfullyLoadedHash.containsKey(pair.first) == false) {
                                    successfullyLoadedHash[pair.first] = async(start = CoroutineStart.LAZY) {
                                        LoadMXTProductMeshMaterial(pair)()
                                    }

                                    workingList[pair.first] = async(start = CoroutineStart.LAZY) {
                                        LoadMXTProductAssemblyList(product, pair)()
                                    }
                                }

                            }
                        }
                    }

                    scheduledForLoad.clear()

                    // Checked only after the whole round is awaited, so sibling jobs finish first.
                    if (hasHashFailed) {
                        successfullyLoadedHash.values.forEach { it.cancel() }
                        workingList.values.forEach { it.cancel() }
                        MXTProductManager.CompletionFail(mxtProduct, Exception("Load MXT Product faiure"))
                        MXTLogging.WrappedLogPrintln("Got past first fail")
                        return@coroutineScope
                    }

                    // Now schedule jobs that we found to load
                    scheduledForLoad = HashMap<String, Deferred<Any?>>(workingList)
                }

                // Now go through successfullyLoadedHash and run each job, then clear successfullyLoadedHash
                successfullyLoadedHash.forEach { job -> job.value.start() }

                // Only a null result marks failure, and every job is still awaited before the
                // completion call.
                successfullyLoadedHash.forEach { job ->
                    val result = job.value.await() as Boolean?

                    if (result != null) {
                        MXTLogging.WrappedLogPrintln("Result in loadhash is ${job.key} when not null")
                    } else {
                        hasLoadFailed = true
                        MXTLogging.WrappedLogPrintln("Result in loadhash is ${job.key} when null")
                    }
                }

                successfullyLoadedHash.clear()

                if (hasLoadFailed) {
                    MXTProductManager.CompletionFail(mxtProduct, Exception("Product ${mxtProduct.mxtProductID} load was cancelled"))
                    MXTLogging.WrappedLogPrintln("Got past second fail");

                } else
                    MXTProductManager.CompletionSuccess(mxtProduct)

            } catch (ex: TimeoutCancellationException) {
                MXTProductManager.CompletionFail(mxtProduct, ex);
                MXTLogging.WrappedLogPrintln("Got past third fail");
            } catch (ex: CancellationException) {
                MXTProductManager.CompletionFail(mxtProduct, ex);
                MXTLogging.WrappedLogPrintln("Got past fourth fail");
            } catch (ex: Exception) {
                MXTProductManager.CompletionFail(mxtProduct, ex);
                MXTLogging.WrappedLogPrintln("Got past fifth fail");
            }

        }
    }
}
