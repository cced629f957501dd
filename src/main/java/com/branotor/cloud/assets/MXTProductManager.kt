/*
 * Tracks which products are ready for display and which callers are waiting on a load, in two
 * shared maps in the companion object keyed by product ID. A load request takes one of three
 * paths: it joins a pending handler list, it succeeds at once if the ID is already cached, or it
 * starts work that loads the product binary, its mesh and its assembly list. CompletionSuccess or
 * CompletionFail then calls every queued handler and drops the list. The assembly list comes from
 * walking the product's wizard steps, where customCompare lets configuration data override the
 * chosen product ID and cascadingOperation carries cascading child variants down to it.
 * CacheMXTProductData walks the whole assembly tree level by level and caches a mesh renderer for
 * each product in it.
 */
package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.AssemblyWizardStep
import com.branotor.cloud.extensions.COMPARISONTYPE
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTMeshRenderer

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MXTProductManager {

    companion object {
        /**
         * Used as a set, since each key maps to itself; a key is present once a load or a tree
         * cache has marked that product cached, and isProductCached and LoadMXTProduct read it.
         */
        internal val MXTProductDataMap = hashMapOf<String, String>()
        /**
         * Product ID to the handlers awaiting an in-flight load; the entry exists from the start
         * of a load until CompletionSuccess or CompletionFail removes it, so its presence marks
         * the ID as loading.
         */
        internal val DownloadJobHandlersMap =
            hashMapOf<String, MutableList<MXTCompletionHandler<MXTProduct, java.lang.Exception, Int>>>()

        //--------------------------------------------------------------------------------------------------------------------
        // LOAD PRODUCT MESH BLOCK
        //--------------------------------------------------------------------------------------------------------------------

        //LoadProductMeshMaterial
        /**
         * Loads the product binary, then its first ".vc" mesh and its textures. Null when any of
         * them fails to load.
         */
        internal suspend fun LoadProductMeshMaterial(mxtProductID: String): Boolean? {
            return coroutineScope {
                // The elvis return leaves the scope with null before the mesh step, so
                // loadProductMeshMaterial is only reached once the binary has loaded.
                MXTBinaryManager.LoadMXTProductBinary(mxtProductID) ?: return@coroutineScope null
                loadProductMeshMaterial(mxtProductID)
            }
        }

        /**
         * All four modes ignore case, and left is the value searched in: CONTAINS with left "Door
         * Panel" and right "door" is true, but with the arguments swapped it is false.
         */
        private fun compare(left: String, right: String, comparison: COMPARISONTYPE): Boolean {
            return when (comparison) {
                COMPARISONTYPE.EXACT -> left.equals(right, ignoreCase = true)
                COMPARISONTYPE.CONTAINS -> left.contains(right, ignoreCase = true)
                COMPARISONTYPE.STARTS_WITH -> left.startsWith(right, ignoreCase = true)
                COMPARISONTYPE.ENDS_WITH -> left.endsWith(right, ignoreCase = true)
            }
        }

        //--------------------------------------------------------------------------------------------------------------------
        // LOAD PRODUCT ASSEMBLY BLOCK
        //--------------------------------------------------------------------------------------------------------------------

        //Nullable
        internal fun loadAssemblyProductList(virtualProduct: com.branotor.VisualCommerceCPP.Product, configData: MXTProduct? = null): List<Pair<String, MXTProduct?>>? {
            // Builds (product ID, configuration) pairs for each wizard step of the product,
            // recursing into each step's selected product, so entries from a nested product come
            // before the entry of the step that selected it; without wizard steps the result is an
            // empty list.
            val productList = mutableListOf<Pair<String, MXTProduct?>>()
            var hidden = false
            var skip = false
            val steps = virtualProduct.virtualProduct?.assemblyWizard?.assemblyWizardSteps

            if (steps != null) {
                val assemblies = virtualProduct.productAssemblies
                for (productAssembly in virtualProduct.virtualProduct.assemblyWizard.assemblyWizardSteps) {
                    var resolvedID = ""
                    // A step matches an assembly by step id; an assembly whose selected product id
                    // is null, or the text "null" in any case, is passed over.
                    val matchingAssembly = assemblies
                        ?.firstOrNull { it.assemblyWizardStep?.dataAssemblyWizardStep?.id == productAssembly.dataAssemblyWizardStep?.id && it.selectedProduct?.dataProduct?.productId?.equals("null", ignoreCase = true) == false }

                    if (matchingAssembly != null) {
                        resolvedID = matchingAssembly.selectedProduct.dataProduct.productId

                        MXTLogging.WrappedLogPrintln("Selected Product Id ${matchingAssembly.selectedProduct.dataProduct.productId}")

                        // The same configData is passed down, so configuration entries apply at
                        // every depth of the assembly.
                        val innerAssemblies = loadAssemblyProductList(matchingAssembly.selectedProduct, configData)
                        if (innerAssemblies != null) {
                            for (subpair in innerAssemblies) {
                                productList.add(subpair)
                            }
                        }
                    }

                    // With no selected product the step's defaultVcn is used, unless it is absent
                    // or the text "null", in which case resolvedID stays empty.
                    if (resolvedID.isNullOrEmpty()) {
                        if (productAssembly.dataAssemblyWizardStep?.defaultVcn?.equals("null", ignoreCase = true) == false)
                            resolvedID = productAssembly.dataAssemblyWizardStep.defaultVcn
                    }

                    // customCompare may replace resolvedID with a configuration entry's ID; the
                    // step is added to the list only when that result is neither empty nor "null".
                    val customCompare = customCompare(configData, productAssembly, resolvedID)
                    if (!customCompare.first.isNullOrEmpty() && customCompare.first != "null") {
                        // The matched entry receives cascading variants from the parent
                        // configuration, so it may come back changed in place or as a new
                        // MXTProduct.
                        val processedResult =  MXTProductManager.cascadingOperation(configData?.configurationData, customCompare.second, productAssembly)
                        val data = Pair(customCompare.first,processedResult)
                        skip = true
                        productList.add(data)
                        hidden = productAssembly.dataAssemblyWizardStep.visible
                    }
                }

                if (!skip && hidden)
                    return null
            }

            return productList
        }

        //--------------------------------------------------------------------------------------------------------------------
        // LOAD PRODUCT
        //--------------------------------------------------------------------------------------------------------------------

        //CacheMXTProductData
        internal fun CacheMXTProductData(pid: String, configData: MXTProduct): Boolean {
            // Breadth-first over the assembly tree: each round fetches the binaries of the current
            // level, records them in productList as visited, and queues unvisited children for the
            // next round. Example: root R with children A and B, where A lists R again, gives
            // rounds {R}, then {A, B}, then nothing, since R is already visited.
            MXTLogging.WrappedLogPrintln("Avery-CacheMXTProductData $pid")

            var returnflag = true
            val productList = hashMapOf<String, String>()
            var assemblyList = hashMapOf<String, Pair<String, MXTProduct?>>()
            assemblyList[pid] = Pair(pid, configData)

            while (assemblyList.size > 0 && returnflag) {

                val nextAssemblyProductList = hashMapOf<String, Pair<String, MXTProduct?>>()
                for ((product, assembly) in assemblyList) {
                    // A null binary ends the round; the break only leaves the for loop, and the
                    // check after the loop returns false.
                    val pbinary = MXTBinaryManager.GetMXTProductBinary(product)
                    if (pbinary == null) {
                        returnflag = false
                        MXTLogging.WrappedLogPrintln("PRODUCT BINARY NULL")
                        break
                    }

                    productList[product] = product

                    // Each child's configuration entry from its parent's list becomes the
                    // configuration used to resolve that child's own children.
                    val prodlist = MXTProductManager.loadAssemblyProductList(pbinary, assembly.second)

                    prodlist!!.forEach { childprod ->
                        if (!productList.containsKey(childprod.first)) {
                            // Keyed by ID, so a child reached through several parents is queued
                            // once per round, keeping the configuration of the last parent
                            // processed.
                            nextAssemblyProductList[childprod.first] = Pair(childprod.first, childprod.second)
                        }
                    }
                }

                if (!returnflag) return false

                MXTLogging.WrappedLogPrintln("Return Flag $returnflag $pid")
                assemblyList.clear()
                assemblyList = HashMap(nextAssemblyProductList)
            }

            val meshvariantlist = mutableListOf<String>()

            if (returnflag) {
                // Second phase: each visited product whose first ".vc" variant exists gets a
                // cached mesh renderer and is marked cached as soon as that succeeds, while
                // products without a mesh wait in meshvariantlist; a failure stops the loop, and
                // products marked before it stay in MXTProductDataMap.
                for (product in productList.keys) {
                    // add products to show that their evaluation data are being cached
                    MXTLogging.WrappedLogPrintln("MESSAGE **** CACHING PRODUCT $product")
                    var meshvariantid: String? = null
                    val pbinary = MXTBinaryManager.GetMXTProductBinary(product)
                    if (pbinary == null) {
                        MXTLogging.WrappedLogPrintln("Return Flag $returnflag $pid if return flag block else")
                        returnflag = false
                        break
                    }

                    // the first variant whose id ends in ".vc" is the mesh, as the loader and the
                    // renderer choose it
                    val variants = pbinary.virtualProduct?.mesh?.asset?.variants
                    if (variants != null) {
                        for (variant in variants) {
                            MXTLogging.WrappedLogPrintln("Mesh Variants $product ${variant.id}")
                            if (variant.id.endsWith(".vc", ignoreCase = true)) {
                                meshvariantid = variant.id
                                break
                            }
                        }
                    }

                    //Find mesh and cache
                    if (meshvariantid != null) {
                        returnflag = MXTMeshRenderer.CacheMeshRenderer(meshvariantid!!)
                        MXTLogging.WrappedLogPrintln("Return Flag $returnflag $pid meshvariant id $meshvariantid")
                        if (returnflag) {
                            MXTProductDataMap[product] = product
                            continue
                        }
                        break
                    }

                    meshvariantlist.add(product)
                }
            }

            // Mesh-less products are marked cached only when every mesh caching in the tree
            // succeeded.
            if(returnflag){
                meshvariantlist.forEach{
                    MXTProductDataMap[it] = it
                }
            }

            return returnflag
        }

        internal fun ClearMXTProductMaps() {
            // Queued handlers are dropped without being called, so callers waiting on them receive
            // no result.
            MXTProductDataMap.clear()
            DownloadJobHandlersMap.clear()
        }

        //CompletionFailHandler
        internal fun CompletionFail(mxtProduct: MXTProduct, e: java.lang.Exception) {

            // Each queued handler gets the same exception in the order it was added; removing the
            // entry afterwards lets a later load of the ID start anew.
            if (DownloadJobHandlersMap.containsKey(mxtProduct.mxtProductID)) {

                val jobSet = DownloadJobHandlersMap[mxtProduct.mxtProductID]
                for (job in jobSet!!) {

                    job.OnFailure(e)
                }
            }

            DownloadJobHandlersMap.remove(mxtProduct.mxtProductID)
        }

        //CompletionSuccessHandler
        internal fun CompletionSuccess(mxtProduct: MXTProduct) {

            // Every queued handler gets OnSuccess with this product, then the ID no longer counts
            // as loading.
            if (DownloadJobHandlersMap.containsKey(mxtProduct.mxtProductID)) {

                val jobSet = DownloadJobHandlersMap[mxtProduct.mxtProductID]
                for (job in jobSet!!) {

                    job.OnSuccess(mxtProduct)
                }
            }
            DownloadJobHandlersMap.remove(mxtProduct.mxtProductID)
        }

        //LoadMXTProduct
        internal suspend fun LoadMXTProduct(mxtProduct: MXTProduct,
                                            jobCompletionHandler: MXTCompletionHandler<MXTProduct, java.lang.Exception, Int>) {

            return coroutineScope {

                // check if mxtproductid product is already loading
                if (DownloadJobHandlersMap.isNotEmpty() && DownloadJobHandlersMap.containsKey(mxtProduct.mxtProductID)) {

                    // A request for an ID already loading only joins its list; the running load
                    // reports to it through CompletionSuccess or CompletionFail.
                    DownloadJobHandlersMap[mxtProduct.mxtProductID]!!.add(jobCompletionHandler)
                    return@coroutineScope
                }

                if (MXTProductDataMap.isNotEmpty() && MXTProductDataMap.containsKey(mxtProduct.mxtProductID)) {
                    // product is cached
                    MXTLogging.WrappedLogPrintln("Product is cached ${mxtProduct.mxtProductID}")
                    // A cached product succeeds at once and leaves the handler map untouched.
                    jobCompletionHandler.OnSuccess(mxtProduct)
                    return@coroutineScope
                }

                // The list is registered before the first suspension point, so calls for this ID
                // arriving while the loads below run join it instead of starting another load.
                DownloadJobHandlersMap[mxtProduct.mxtProductID!!] = mutableListOf(jobCompletionHandler)

                // load the mesh material and the assembly list concurrently
                val meshLoaded = async {
                    LoadProductMeshMaterial(mxtProduct.mxtProductID!!)
                }
                val assemblyList = async {
                    // This task loads the same binary again, independently of the mesh task.
                    val productBinary: com.branotor.VisualCommerceCPP.Product? =
                        MXTBinaryManager.LoadMXTProductBinary(mxtProduct.mxtProductID!!)
                    if (productBinary != null) loadAssemblyProductList(productBinary, mxtProduct) else null
                }

                // Success needs the mesh result true and an assembly list, which may be empty. If
                // the mesh step fails, the list is not awaited here, but coroutineScope still
                // waits for both tasks before returning.
                if (meshLoaded.await() == true && assemblyList.await() != null) {

                    // The ID is marked cached before handlers run, so isProductCached already
                    // returns true inside OnSuccess.
                    MXTProductDataMap[mxtProduct.mxtProductID!!] = mxtProduct.mxtProductID!!
                    CompletionSuccess(mxtProduct)
                }
                else {

                    CompletionFail(mxtProduct, RuntimeException("Could not cache product ${mxtProduct.mxtProductID}"))
                }
            }
        }

        //LoadMXTProductWithCache
        suspend fun LoadMXTProductWithCache(targetAssembly: com.branotor.VisualCommerceCPP.Product? = null,
                                        mxtProduct: MXTProduct?,
                                        jobCompletionHandler: MXTCompletionHandler<MXTProduct, java.lang.Exception, Int>) {
            // Unlike LoadMXTProduct this returns early neither for a cached ID nor for one already
            // loading; it always runs the full cache, and the first completion for the ID notifies
            // every handler queued for it by then.
            return coroutineScope {
                // Adds this handler to any handler list already queued for this id, then caches
                // the whole assembly tree through CacheMXTProductData instead of the
                // single-level load in LoadMXTProduct.
                DownloadJobHandlersMap.getOrPut(mxtProduct!!.mxtProductID!!) { mutableListOf() }.add(jobCompletionHandler)
                // The binary is only checked for null here, because CacheMXTProductData fetches
                // each binary itself through GetMXTProductBinary; a passed targetAssembly only
                // avoids the LoadMXTProductBinary call.
                val productBinary: com.branotor.VisualCommerceCPP.Product? =
                    targetAssembly ?: MXTBinaryManager.LoadMXTProductBinary(mxtProduct.mxtProductID!!)

                if (productBinary != null && CacheMXTProductData(mxtProduct.mxtProductID!!, mxtProduct)) {
                    MXTProductDataMap[mxtProduct.mxtProductID!!] = mxtProduct.mxtProductID!!
                    CompletionSuccess(mxtProduct)
                }
                else {
                    CompletionFail(mxtProduct, RuntimeException("Could not cache product ${mxtProduct.mxtProductID}"))
                }
            }
        }


        internal fun cascadingOperation(childVariants: MutableList<MXTProduct>?, existingMXTProduct: MXTProduct?, step: AssemblyWizardStep): MXTProduct? {
            // Material-swap steps keep the matched entry as it is, and no variants cascade into
            // them.
            if (step.dataAssemblyWizardStep.isMaterialSwap) return existingMXTProduct

            // This is the matched entry's own child list, so the additions below change
            // existingMXTProduct in place.
            val stoppedRecursiveCascadingMXTProduct = existingMXTProduct?.configurationData
            val recursiveItrsBuffer = mutableListOf<MXTProduct>()
            if(childVariants == null) return existingMXTProduct
            // Only variants flagged cascade qualify, and one whose mac and stepType both equal a
            // child of the matched entry is skipped, so the entry's own choice wins. Example:
            // parent list [A cascade, mac m1, step Top; B not cascade] and a matched entry with
            // child C (m1, Top) leave nothing to add, so the entry comes back unchanged.
            for(childVariant in childVariants) {
                if (childVariant.cascade) {
                    if (existingMXTProduct != null) {
                        //the variants are being swapped
                        var matchFound = false
                        stoppedRecursiveCascadingMXTProduct?.let {
                            for (existingChild in it) {
                                if (existingChild.mac == childVariant.mac
                                    && existingChild.stepType == childVariant.stepType) {
                                    matchFound = true
                                    break
                                }
                            }
                        }

                        if (matchFound) {
                            continue
                        }
                    }

                    //update mxtproduct cascaded child list
                    recursiveItrsBuffer.add(childVariant)
                }
            }

            if(recursiveItrsBuffer.size <= 0){
                return existingMXTProduct
            }
            else{
                recursiveItrsBuffer.forEach { stoppedRecursiveCascadingMXTProduct?.add(it) }

                // The list can only be null here, since appending a non-empty buffer leaves an
                // existing list non-empty. Example: with no matched entry and parent list [A
                // cascade], a new MXTProduct holding [A] is returned.
                return if(stoppedRecursiveCascadingMXTProduct == null || stoppedRecursiveCascadingMXTProduct.isNullOrEmpty() ) {
                    val mxtProduct  = MXTProduct()
                    mxtProduct.configurationData = recursiveItrsBuffer
                    mxtProduct
                }
                else {
                    if (existingMXTProduct != null) {
                        existingMXTProduct.configurationData = stoppedRecursiveCascadingMXTProduct!!
                        return existingMXTProduct
                    }
                    return existingMXTProduct
                }
            }
        }

        internal fun customCompare(mxtProduct: MXTProduct?, assemblyStep: AssemblyWizardStep, defaultID: String): Pair<String, MXTProduct?> {
            // Returns the ID of the first configuration entry that fits this step, together with
            // that entry, or defaultID with null when no entry fits or there is no configuration.
            val accessory = mxtProduct?.configurationData
            if (accessory.isNullOrEmpty()) {
                return Pair<String, MXTProduct?>(defaultID, null)
            }

            for (acc in mxtProduct?.configurationData!!) {
                // An entry without an ID ends the search: defaultID is kept, but the entry is
                // still returned, so its cascading variants apply to the default product.
                if (acc.mxtProductID.isNullOrEmpty()) return Pair<String, MXTProduct?>(defaultID, acc)
                // accessoryPriority counts the criteria set on the entry and critCompatible the
                // ones that matched; a stepType that is set but does not match skips the MAC check
                // through the continue below.
                var accessoryPriority = 0
                var critCompatible = 0
                if (acc.stepType.isNullOrEmpty() == false) {
                    accessoryPriority++
                    if (compare(assemblyStep.dataAssemblyWizardStep.stepType, acc.stepType!!, acc.comparisonType!!)) {
                        critCompatible++
                    }
                }
                if (critCompatible != accessoryPriority) {
                    continue
                }
                // One of the step's MACs matching by name is enough. Example: step type "Door" and
                // an entry with stepType "do", STARTS_WITH and no mac give 1 of 1, so the entry's
                // ID is chosen.
                if (acc.mac?.name.isNullOrEmpty() == false) {
                    accessoryPriority++
                    for (mac in assemblyStep.getMACs()) {
                        if (compare(mac.name, acc.mac?.name!!, acc.comparisonType!!)) {
                            critCompatible++
                            break
                        }
                    }
                }
                // every criterion that is set must match, and at least one must be set
                if (critCompatible <= 0 || critCompatible != accessoryPriority) {
                    continue
                }
                MXTLogging.WrappedLogPrintln("${acc.stepType} resolved to ${acc.mxtProductID}")
                return Pair<String, MXTProduct?>(acc.mxtProductID!!, acc)
            }
            return Pair<String, MXTProduct?>(defaultID, null)
        }

        // IS PRODUCT CACHED
        internal fun isProductCached(pid: String): Boolean {
            // True only for IDs a load has marked cached; an ID whose load is still pending, or
            // any ID after ClearMXTProductMaps, gives false.
            return MXTProductDataMap.containsKey(pid)
        }
    }
}
