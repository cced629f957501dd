package com.branotor.cloud.assets

import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Loads the product binary, every nested assembly product, then all mesh materials, and reports
 * the result through MXTProductManager.CompletionSuccess or CompletionFail, not directly through
 * the passed handler.
 */
suspend fun CoroutineScope.loadMXTProduct(
    mxtProduct: MXTProduct,
    mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>
) {
    // A null manifest is only logged here; the next dereference then throws outside the try, so
    // the exception reaches the caller.
    if (MXTManifestManager._manifest == null){
        MXTLogging.WrappedLogPrintln("Manifest is null")
    }
    val foldersrequested = MXTManifestManager._manifest?.activeBinCaches?.size
    MXTLogging.WrappedLogPrintln("ENTERING LOADMXTProd $foldersrequested")
    // Only logged: with no active bin cache for the app id (another catalog status selected) the
    // folder is logged as null instead of failing the load.
    val activeBinCache = MXTManifestManager._manifest!!.activeBinCaches.firstOrNull { e -> e.clientAppId == MXTManifestManager._discover!!.appId }
    val binaryFolderName = activeBinCache?.binaryFolderName
    MXTLogging.WrappedLogPrintln("ENTERING L")
    val urlString = (MXTManifestManager._manifest!!.cacheDomain + MXTManifestManager._manifest!!.activeBinaryPathPrefix + binaryFolderName + "/" + mxtProduct.mxtProductID!! + ".mxtd")
    MXTLogging.WrappedLogPrintln("Load MXY PRODUCT Url $urlString")

    // An already loaded product without configuration data succeeds at once; configured products
    // are always fetched again.
    if (MXTProductManager.MXTProductDataMap.containsKey(mxtProduct.mxtProductID) && (mxtProduct.configurationData == null || mxtProduct.configurationData!!.isEmpty())) {
        mxtCompletionHandler.OnSuccess(mxtProduct)
        return
    } else {
        // A download for this ID is already running, so this handler joins its waiting list
        // instead of starting a second download.
        if (MXTProductManager.DownloadJobHandlersMap.containsKey(mxtProduct.mxtProductID) && (mxtProduct.configurationData == null || mxtProduct.configurationData!!.isEmpty())) {
            MXTProductManager.DownloadJobHandlersMap[mxtProduct.mxtProductID]!!.add(mxtCompletionHandler)
            return
        } else {
            // Handlers already waiting on a load of this ID stay in the list.
            MXTProductManager.DownloadJobHandlersMap.getOrPut(mxtProduct.mxtProductID!!) { ArrayList() }.add(mxtCompletionHandler)
        }
    }

    try {
        // Product mesh material download jobs
        // MXTProductID -> Boolean? (success)
        val meshLoadJobs: HashMap<String, Deferred<Boolean?>> = hashMapOf()
        // Product binary download jobs
        // MXTProductID -> (MXTProductID, MXTProduct)[]
        val buildBinaryJobs: HashMap<String, Deferred<List<Pair<String, MXTProduct?>>?>> = hashMapOf()
        // Product binary download wait list
        // MXTProductID -> (MXTProductID, MXTProduct)[]
        val unstartedBinaryJobs: HashMap<String, Deferred<List<Pair<String, MXTProduct?>>?>> = hashMapOf()

        // Queue the mesh material download job of the requested product
        meshLoadJobs[mxtProduct.mxtProductID!!] = async(start = CoroutineStart.LAZY) { loadCachedMeshMaterial(mxtProduct) }

        // Queue the first product binary download job
        unstartedBinaryJobs[mxtProduct.mxtProductID!!] = async(start = CoroutineStart.LAZY) {
            // A null binary marks a failed download and sets cancelJobs below.
            val product = MXTBinaryManager.LoadMXTProductBinary(mxtProduct.mxtProductID!!) ?: return@async null
            return@async MXTProductManager.loadAssemblyProductList(product, mxtProduct)
        }

        // Set once any binary download fails
        var cancelJobs = false

        // Breadth first: each pass loads one level of assemblies concurrently and queues the
        // children it finds for the next pass.
        while (unstartedBinaryJobs.isNotEmpty()) {
            buildBinaryJobs.clear()
            // Start all binary download jobs
            for (binaryLoadJob in unstartedBinaryJobs.values) {
                // Every lazy job is started before any is awaited so the level downloads in
                // parallel.
                binaryLoadJob.start()
            }

            // Process completed binary download jobs
            for (binaryLoadJob in unstartedBinaryJobs.values) {
                // Wait for job completion
                val productBinaryPairs = binaryLoadJob.await()

                // Check if download was successful
                if (productBinaryPairs != null) {
                    for (productBinaryPair in productBinaryPairs) {
                        // Queue product mesh material download job if it hasn't already been queued
                        if (!meshLoadJobs.containsKey(productBinaryPair.first)) {
                            // meshLoadJobs also acts as the visited set, so a product shared by
                            // several assemblies is queued only once and cycles end.
                            meshLoadJobs[productBinaryPair.first] = async(start = CoroutineStart.LAZY) {
                                MXTProductManager.LoadProductMeshMaterial(productBinaryPair.first)
                            }

                            // Queue the product binary download job to be started on the next pass of the loop
                            buildBinaryJobs[productBinaryPair.first] = async(start = CoroutineStart.LAZY) {
                                // Load the binary then extract the contained assembly pairs
                                val mxtProduct = MXTBinaryManager.LoadMXTProductBinary(productBinaryPair.first) ?: return@async null
                                return@async MXTProductManager.loadAssemblyProductList(mxtProduct, productBinaryPair.second)
                            }
                        }
                    }
                } else {
                    // Mark the load as failed on product download failure
                    cancelJobs = true
                }
            }

            // Clear wait list
            unstartedBinaryJobs.clear()
            // Add available binary downloads to the wait list
            unstartedBinaryJobs.putAll(buildBinaryJobs)

            // Report the failure and stop once a binary download has failed
            if (cancelJobs) {
                // Failure is checked only after the whole level has been awaited; mesh jobs are
                // then never started.
                meshLoadJobs.values.forEach { it.cancel() }
                unstartedBinaryJobs.values.forEach { it.cancel() }
                MXTProductManager.CompletionFail(mxtProduct, Exception("Load MXT Product faiure"))
                return
            }
        }

        // Start all product mesh material download jobs
        for (meshLoadJob in meshLoadJobs.values) {
            // Mesh materials start only once every binary has loaded.
            meshLoadJob.start()
        }

        // Check if all products are complete
        var loadIncomplete = false

        // Every mesh job is awaited even after one fails.
        for (meshLoadJob in meshLoadJobs.values) {
            // Wait for job completion
            val meshLoaded = meshLoadJob.await()

            // Check if download was successful
            if (meshLoaded == null) {
                // Load failed
                loadIncomplete = true
            }
        }

        meshLoadJobs.clear()

        if (loadIncomplete) {
            MXTProductManager.CompletionFail(mxtProduct, Exception("Product load was cancelled"))
            return
        }

        MXTProductManager.CompletionSuccess(mxtProduct)
    } catch (e: Exception) {
        MXTProductManager.CompletionFail(mxtProduct, e)
    }
}
