/*
 * Declares the catalog-data API as an abstract class and implements every operation in a private
 * nested proxy that hands the call to native code. Callers get an instance from the two static
 * factories, which delegate to static native methods of CppProxy; those return an Adapter that
 * already wraps a native handle. Each CppProxy instance method passes its stored nativeRef plus
 * the caller's arguments, unchanged and in order, to a matching private native method and returns
 * that result as is. All querying, filtering and URL building therefore happens on the native
 * side. The native object is released once, either through _djinni_private_destroy or when the
 * garbage collector finalizes the proxy.
 */
package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Catalog data adapter backed by a native (C++) implementation.
 */
public abstract class Adapter {
    /** Create Adapter with way to open db */
    public static Adapter createWithDBPath(String dbPathOrFileName, String productImageBaseURL, String categoryImageBaseURL, String step1ImageBaseURL, String uiartworkImageBaseURL) {
        // The result is whatever CppProxy.createWithDBPath returns from native code, typed as
        // Adapter, so callers never see CppProxy itself. The five strings reach native code by
        // position: the database path or file name first, then four base URLs. Their order here
        // must therefore match the native signature exactly.
        return CppProxy.createWithDBPath(dbPathOrFileName, productImageBaseURL, categoryImageBaseURL, step1ImageBaseURL, uiartworkImageBaseURL);
    }

    /**
     * Works like createWithDBPath but also passes a NativeCPPBridgeBase object to native code
     * ahead of the same five strings. Callers choose this factory when they have such a bridge to
     * supply.
     */
    public static Adapter createWithNativeBridge(NativeCPPBridgeBase bridge, String dbPathOrFileName, String productImageBaseURL, String categoryImageBaseURL, String step1ImageBaseURL, String uiartworkImageBaseURL) {
        return CppProxy.createWithNativeBridge(bridge, dbPathOrFileName, productImageBaseURL, categoryImageBaseURL, step1ImageBaseURL, uiartworkImageBaseURL);
    }

    /**
     * The boolean is computed natively for the given int id, and nothing is cached in Java, so
     * each call crosses into native code again.
     */
    public abstract boolean categoryHasSubCategories(int category_id);

    /**
     * Returns nothing, so the call's result carries no information about the Product passed in.
     */
    public abstract void checkCacheStatus(Product product);

    public abstract void cleanup();

    /**
     * Returns a QueryBuilderSQLite for the given class name string. That builder type is what each
     * *FromBuilder method below accepts, so this is one place to obtain a builder to pass in.
     */
    public abstract QueryBuilderSQLite createQueryBuilder(String class_name);

    /**
     * The three filter methods share the param_ids shape, a map from string keys to lists of
     * Integer ids. This one takes no product set, the next narrows by an int category id, and the
     * third works on a product list that the caller supplies.
     */
    public abstract ArrayList<Product> filterAllProductsWithParams(HashMap<String, ArrayList<Integer>> param_ids);

    public abstract ArrayList<Product> filterProductsInCategoryWithParams(int category_id, HashMap<String, ArrayList<Integer>> param_ids);

    public abstract ArrayList<Product> filterProductsWithParams(ArrayList<Product> products, HashMap<String, ArrayList<Integer>> param_ids);

    public abstract int openConnection();

    /**
     * The result maps string keys to lists of strings and comes straight from native code.
     */
    public abstract HashMap<String, ArrayList<String>> getARProductMap();

    public abstract ArrayList<Product> getAllProductsForClient(String client_id);

    public abstract ArrayList<Product> getAllSkuVariationsForProductID(String product_id);

    /**
     * The second string is named name here; the CppProxy override calls it type. Overrides match
     * by parameter types, so callers pass the same string in the same position either way.
     */
    public abstract BrandingAsset getBrandingAsset(String client_id, String name);

    /**
     * Unlike the other *FromBuilder methods, this one takes a client id string after the builder.
     */
    public abstract ArrayList<BrandingAsset> getBrandingAssetsFromBuilder(QueryBuilderSQLite builder, String client_id);

    /**
     * The lookups here come in pairs: a *By or *For method keyed by an id or object, and a
     * *FromBuilder method that takes a QueryBuilderSQLite instead. Both forms return ArrayLists of
     * the same element type.
     */
    public abstract ArrayList<Category> getCategoriesByStep(int step_id);

    public abstract ArrayList<Category> getCategoriesFromBuilder(QueryBuilderSQLite builder);

    public abstract Category getCategoryByID(int category_id);

    /**
     * One of five methods that return a list of image vcn strings without taking any argument. The
     * others cover inspiration filter options, inspiration heroes, menus and products.
     */
    public abstract ArrayList<String> getCategoryImageVCNs();

    public abstract ArrayList<DataCategoryTree> getCategoryTreesFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataDesignProcessStepCategory> getDesignProcessStepCategoriesFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DesignProcessStep> getDesignProcessStepsFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataDesignProcess> getDesignProcesses(String client_id);

    public abstract ArrayList<DataDesignProcess> getDesignProcessesFromBuilder(QueryBuilderSQLite builder);

    /**
     * Four methods return an image URL string, each with an ImageSize. This one starts from a raw
     * vcn string; the next three start from a Category, a Menu or a Product object.
     */
    public abstract String getImageURL(String vcn, ImageSize size);

    public abstract String getImageURLForCategory(Category category, ImageSize size);

    public abstract String getImageURLForMenu(Menu menu, ImageSize size);

    public abstract String getImageURLForProduct(Product product, ImageSize size);

    public abstract ArrayList<DataImage> getImagesFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataInspirationDesignElement> getInspirationDesignElementsForHero(InspirationHero inspirationHero);

    public abstract ArrayList<DataInspirationDesignElement> getInspirationDesignElementsFromBuilder(QueryBuilderSQLite builder);

    public abstract DataInspirationFilter getInspirationFilterByID(String inspiration_filter_id);

    public abstract ArrayList<String> getInspirationFilterOptionImageVCNs();

    public abstract ArrayList<InspirationFilterOption> getInspirationFilterOptionsForFilter(DataInspirationFilter inspirationFilter);

    public abstract ArrayList<InspirationFilterOption> getInspirationFilterOptionsFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataInspirationFilter> getInspirationFilters();

    public abstract ArrayList<DataInspirationFilter> getInspirationFiltersFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<String> getInspirationHeroImageVCNs();

    public abstract ArrayList<InspirationHero> getInspirationHeroes();

    public abstract ArrayList<InspirationHero> getInspirationHeroesForFilterID(String inspirationFilterId);

    public abstract ArrayList<InspirationHero> getInspirationHeroesForOption(final InspirationFilterOption inspirationFilterOption);

    public abstract ArrayList<InspirationHero> getInspirationHeroesFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataInspirationOptionToHero> getInspirationOptionsToHeroesFromBuilder(QueryBuilderSQLite builder);

    public abstract DataMenuAction getMenuActionByAction(String action);

    public abstract DataMenuAction getMenuActionByID(String menu_action_id);

    public abstract ArrayList<DataMenuAction> getMenuActionsFromBuilder(QueryBuilderSQLite builder);

    public abstract Menu getMenuByID(String menu_id);

    public abstract ArrayList<String> getMenuImageVCNs();

    public abstract ArrayList<DataMenuMetadata> getMenuMetadataByMenuID(String menu_id);

    public abstract ArrayList<DataMenuMetadata> getMenuMetadataFromBuilder(QueryBuilderSQLite builder);

    public abstract DataMenuType getMenuTypeByID(String a_menu_type_id);

    public abstract DataMenuType getMenuTypeByType(String a_menu_type);

    public abstract ArrayList<DataMenuType> getMenuTypesFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<Menu> getMenuWithAction(String action);

    public abstract ArrayList<Menu> getMenuWithType(String menu_type);

    public abstract ArrayList<Menu> getMenusFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DesignProcessStep> getProcessSteps(int process_id);

    /**
     * Returns a single Product for a product id string rather than a list, unlike most product
     * lookups here.
     */
    public abstract Product getProductByProductID(String prod_id);

    public abstract ArrayList<DataProductCategory> getProductCategoriesFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<ProductFilterOption> getProductFilterOptionsForFilter(ProductFilter productFilter);

    public abstract ArrayList<ProductFilterOption> getProductFilterOptionsFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataProductFilterSelection> getProductFilterSelectionsFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<ProductFilter> getProductFiltersForCategoryTree(int category_id);

    public abstract ArrayList<ProductFilter> getProductFiltersForProducts(ArrayList<Product> products);

    public abstract ArrayList<ProductFilter> getProductFiltersFromBuilder(QueryBuilderSQLite builder);

    public abstract String getProductIDForClientProductIDAndSKU(String client_product_id, String sku);

    public abstract ArrayList<String> getProductImageVCNs();

    public abstract ArrayList<DataProductImage> getProductImagesFromBuilder(QueryBuilderSQLite builder);

    /**
     * The category-based product lookups differ in input. This one takes only an int id, while
     * getProductsByCategoryWithState takes a Category object, two int states and a client id
     * string.
     */
    public abstract ArrayList<Product> getProductsByCategory(int category_id);

    public abstract ArrayList<Product> getProductsByCategoryWithState(Category category, int product_state, int product_arstate, String client_id);

    public abstract ArrayList<Product> getProductsByMACName(String mac_name);

    public abstract ArrayList<Product> getProductsByProductStateLikeNameAndClientSKU(int productstate, String client_id, String sku);

    /**
     * getProductsByStep takes one int state; getProductsByStepWithState below takes two, plus the
     * same step object and client id string.
     */
    public abstract ArrayList<Product> getProductsByStep(DesignProcessStep processStep, int product_state, String client_id);

    /**
     * Takes the step object, two nested maps, two ints and a vcn string, in that order. The
     * CppProxy override names the second int p2State, but arguments bind by position, so callers
     * are unaffected.
     */
    public abstract ArrayList<Product> getProductsByStepAndSpecifiedFeatureType(DesignProcessStep processStep, HashMap<String, ArrayList<String>> featureNames, HashMap<String, HashMap<String, Integer>> featureNameValues, int p1State, int productARState, String productVCN);

    public abstract ArrayList<Product> getProductsByStepWithState(DesignProcessStep processStep, int product_state, int product_arstate, String client_id);

    public abstract ArrayList<Product> getProductsByVCN(String vcn);

    public abstract ArrayList<Product> getProductsFromBuilder(QueryBuilderSQLite builder);

    /**
     * Takes a list of vcn strings and an int process id, and returns steps as DesignProcessStep
     * objects.
     */
    public abstract ArrayList<DesignProcessStep> getStepsForProductsInProcess(ArrayList<String> vcns, int process);

    public abstract ArrayList<DataStore> getStoreList();

    public abstract ArrayList<DataStoreMeta> getStoreMetaByStoreID(int store_id, String type);

    public abstract ArrayList<DataStoreMeta> getStoreMetaFromBuilder(QueryBuilderSQLite builder);

    /**
     * The first parameter is named client_product_id even though the method name says ClientID;
     * the string is passed on as given.
     */
    public abstract ArrayList<String> getStoreMetaNameUniqueByClientID(String client_product_id, String store_record_type);

    public abstract ArrayList<DataStore> getStoresFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<Category> getSubCategoriesForCategory(int category_id);

    public abstract ArrayList<Category> getSubCategoriesForStep(int step_id);

    public abstract ArrayList<Menu> getSubMenusForMenu(Menu menu);

    /**
     * Takes locale and language strings plus a boolean, and returns template projects built
     * natively.
     */
    public abstract ArrayList<DataTemplateProject> getTemplateProjects(String locale, String language, boolean isValid);

    public abstract ArrayList<DataTemplateProject> getTemplateProjectsFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataVariant> getVariantsFromBuilder(QueryBuilderSQLite builder);

    public abstract ArrayList<DataVirtualProductImage> getVirtualProductImagesFromBuilder(QueryBuilderSQLite builder);

    /**
     * Search takes a list of term strings. This variant also takes an int product state and
     * returns categories rather than products.
     */
    public abstract ArrayList<Category> searchForCategoriesFromProductsWithParams(ArrayList<String> terms, int product_state);

    public abstract ArrayList<Product> searchForProducts(ArrayList<String> terms);

    /**
     * The first argument is a list of vcn strings and the second a Category, unlike
     * searchForProducts, which takes only terms.
     */
    public abstract ArrayList<Product> searchForProductsWithParams(ArrayList<String> stepVCNs, Category category);

    /**
     * Both setters return nothing. Their effect can only be seen through later calls on the same
     * instance.
     */
    public abstract void setDataState(int product_state);

    public abstract void setDefaultImageSize(ImageSize size);

    /** Forwards every call to the native object referenced by nativeRef. */
    private static final class CppProxy extends Adapter {
        /**
         * Opaque handle to the native object behind this proxy. It is final and verified non-zero
         * when the proxy is built, and every forwarding call passes it first so native code can
         * locate its object.
         */
        private final long nativeRef;
        /**
         * Guards release of the native object. getAndSet(true) flips it atomically, so among all
         * calls to _djinni_private_destroy, whether from finalize, from a caller or from several
         * threads, only the first sees false and reaches nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so only code inside CppProxy or native code can construct one; the native
         * factories supply instances.
         */
        private CppProxy(long nativeRef) {
            // A zero handle is rejected before the field is assigned, so any proxy that finishes
            // construction holds a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Takes the handle to release. Within this class it is called only from
         * _djinni_private_destroy, after the flag check.
         */
        private native void nativeDestroy(long nativeRef);
        /**
         * Releases the native object at most once. Example: on the first call destroyed is false,
         * getAndSet returns false and stores true, so nativeDestroy runs; a second call gets true
         * back and does nothing. The forwarding methods never read destroyed and keep passing
         * nativeRef, so callers must stop using the adapter before calling this.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback release during garbage collection. If no one called _djinni_private_destroy,
         * the native object is freed here; if someone already did, the flag turns this into a
         * no-op.
         */
        @Override
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            // Runs after the release so the superclass finalization still takes place even once
            // the native object is gone.
            super.finalize();
        }

        /**
         * Static and native, so it needs no nativeRef. Native code creates the object and returns
         * it typed as Adapter; this is how Adapter.createWithDBPath obtains its result.
         */
        public static native Adapter createWithDBPath(String dbPathOrFileName, String productImageBaseURL, String categoryImageBaseURL, String step1ImageBaseURL, String uiartworkImageBaseURL);

        /**
         * Same as the factory above, with the NativeCPPBridgeBase reference passed to native code
         * ahead of the strings.
         */
        public static native Adapter createWithNativeBridge(NativeCPPBridgeBase bridge, String dbPathOrFileName, String productImageBaseURL, String categoryImageBaseURL, String step1ImageBaseURL, String uiartworkImageBaseURL);

        @Override
        public boolean categoryHasSubCategories(int category_id) {
            // The int id goes across as a Java int, and the boolean comes back unchanged.
            return native_categoryHasSubCategories(this.nativeRef, category_id);
        }
        /**
         * An instance native method that also takes the handle explicitly as _nativeRef, so the
         * native function receives both this proxy and the handle.
         */
        private native boolean native_categoryHasSubCategories(long _nativeRef, int category_id);

        /**
         * No result comes back. A Java exception left pending by native code is thrown to the
         * caller from this call.
         */
        @Override
        public void checkCacheStatus(Product product) {
            native_checkCacheStatus(this.nativeRef, product);
        }
        private native void native_checkCacheStatus(long _nativeRef, Product product);

        /**
         * Forwards to native_cleanup on the same handle. Unlike _djinni_private_destroy it leaves
         * the destroyed flag alone, so nativeDestroy can still run later through the flag or
         * through finalize.
         */
        @Override
        public void cleanup() {
            native_cleanup(this.nativeRef);
        }
        private native void native_cleanup(long _nativeRef);

        /**
         * The builder returned here is a Java object produced by native code. Handing it to a
         * *FromBuilder method sends it back across the boundary.
         */
        @Override
        public QueryBuilderSQLite createQueryBuilder(String class_name) {
            return native_createQueryBuilder(this.nativeRef, class_name);
        }
        private native QueryBuilderSQLite native_createQueryBuilder(long _nativeRef, String class_name);

        /**
         * param_ids is passed as the HashMap reference itself. Java neither reads nor copies its
         * keys or Integer lists.
         */
        @Override
        public ArrayList<Product> filterAllProductsWithParams(HashMap<String, ArrayList<Integer>> param_ids) {
            return native_filterAllProductsWithParams(this.nativeRef, param_ids);
        }
        private native ArrayList<Product> native_filterAllProductsWithParams(long _nativeRef, HashMap<String, ArrayList<Integer>> param_ids);

        /**
         * The int category id is placed before the map, matching the order of the native
         * declaration.
         */
        @Override
        public ArrayList<Product> filterProductsInCategoryWithParams(int category_id, HashMap<String, ArrayList<Integer>> param_ids) {
            return native_filterProductsInCategoryWithParams(this.nativeRef, category_id, param_ids);
        }
        private native ArrayList<Product> native_filterProductsInCategoryWithParams(long _nativeRef, int category_id, HashMap<String, ArrayList<Integer>> param_ids);

        /**
         * Both the caller's product list and the map are passed as Java references, and the
         * returned list comes from native code.
         */
        @Override
        public ArrayList<Product> filterProductsWithParams(ArrayList<Product> products, HashMap<String, ArrayList<Integer>> param_ids) {
            return native_filterProductsWithParams(this.nativeRef, products, param_ids);
        }
        private native ArrayList<Product> native_filterProductsWithParams(long _nativeRef, ArrayList<Product> products, HashMap<String, ArrayList<Integer>> param_ids);

        /**
         * The int from native code is returned unchanged; Java gives no meaning to its value.
         */
        @Override
        public int openConnection() {
            return native_openConnection(this.nativeRef);
        }
        private native int native_openConnection(long _nativeRef);

        /**
         * Returns the native map of string keys to string lists with no conversion in Java.
         */
        @Override
        public HashMap<String, ArrayList<String>> getARProductMap() {
            return native_getARProductMap(this.nativeRef);
        }
        private native HashMap<String, ArrayList<String>> native_getARProductMap(long _nativeRef);

        /**
         * The client id string is forwarded as given, and the product list comes back from native
         * code.
         */
        @Override
        public ArrayList<Product> getAllProductsForClient(String client_id) {
            return native_getAllProductsForClient(this.nativeRef, client_id);
        }
        private native ArrayList<Product> native_getAllProductsForClient(long _nativeRef, String client_id);

        /**
         * Takes a product id string and returns a list of Product objects rather than a single
         * one.
         */
        @Override
        public ArrayList<Product> getAllSkuVariationsForProductID(String product_id) {
            return native_getAllSkuVariationsForProductID(this.nativeRef, product_id);
        }
        private native ArrayList<Product> native_getAllSkuVariationsForProductID(long _nativeRef, String product_id);

        /**
         * The second parameter is named type here and name in Adapter. Either way it is the same
         * second string argument, passed on in that position.
         */
        @Override
        public BrandingAsset getBrandingAsset(String client_id, String type) {
            return native_getBrandingAsset(this.nativeRef, client_id, type);
        }
        private native BrandingAsset native_getBrandingAsset(long _nativeRef, String client_id, String type);

        /**
         * The builder comes first and then the client id, after the handle, in the same order as
         * the native declaration.
         */
        @Override
        public ArrayList<BrandingAsset> getBrandingAssetsFromBuilder(QueryBuilderSQLite builder, String client_id) {
            return native_getBrandingAssetsFromBuilder(this.nativeRef, builder, client_id);
        }
        private native ArrayList<BrandingAsset> native_getBrandingAssetsFromBuilder(long _nativeRef, QueryBuilderSQLite builder, String client_id);

        /**
         * The int step id is forwarded, and the category list is returned unchanged.
         */
        @Override
        public ArrayList<Category> getCategoriesByStep(int step_id) {
            return native_getCategoriesByStep(this.nativeRef, step_id);
        }
        private native ArrayList<Category> native_getCategoriesByStep(long _nativeRef, int step_id);

        @Override
        public ArrayList<Category> getCategoriesFromBuilder(QueryBuilderSQLite builder) {
            return native_getCategoriesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<Category> native_getCategoriesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * A single Category for one int id. Whatever native code returns for that id reaches the
         * caller unchanged.
         */
        @Override
        public Category getCategoryByID(int category_id) {
            return native_getCategoryByID(this.nativeRef, category_id);
        }
        private native Category native_getCategoryByID(long _nativeRef, int category_id);

        /**
         * No argument beyond the handle; the list of vcn strings is produced entirely by native
         * code.
         */
        @Override
        public ArrayList<String> getCategoryImageVCNs() {
            return native_getCategoryImageVCNs(this.nativeRef);
        }
        private native ArrayList<String> native_getCategoryImageVCNs(long _nativeRef);

        /**
         * The builder reference crosses to native code, and a list of DataCategoryTree objects
         * comes back.
         */
        @Override
        public ArrayList<DataCategoryTree> getCategoryTreesFromBuilder(QueryBuilderSQLite builder) {
            return native_getCategoryTreesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataCategoryTree> native_getCategoryTreesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        @Override
        public ArrayList<DataDesignProcessStepCategory> getDesignProcessStepCategoriesFromBuilder(QueryBuilderSQLite builder) {
            return native_getDesignProcessStepCategoriesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataDesignProcessStepCategory> native_getDesignProcessStepCategoriesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        @Override
        public ArrayList<DesignProcessStep> getDesignProcessStepsFromBuilder(QueryBuilderSQLite builder) {
            return native_getDesignProcessStepsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DesignProcessStep> native_getDesignProcessStepsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Takes a client id string, while the next method takes a builder; both return
         * DataDesignProcess lists.
         */
        @Override
        public ArrayList<DataDesignProcess> getDesignProcesses(String client_id) {
            return native_getDesignProcesses(this.nativeRef, client_id);
        }
        private native ArrayList<DataDesignProcess> native_getDesignProcesses(long _nativeRef, String client_id);

        @Override
        public ArrayList<DataDesignProcess> getDesignProcessesFromBuilder(QueryBuilderSQLite builder) {
            return native_getDesignProcessesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataDesignProcess> native_getDesignProcessesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * The vcn string and ImageSize are both forwarded, and the URL string comes back from
         * native code as is.
         */
        @Override
        public String getImageURL(String vcn, ImageSize size) {
            return native_getImageURL(this.nativeRef, vcn, size);
        }
        private native String native_getImageURL(long _nativeRef, String vcn, ImageSize size);

        /**
         * The Category object itself is passed rather than an id, along with the ImageSize.
         */
        @Override
        public String getImageURLForCategory(Category category, ImageSize size) {
            return native_getImageURLForCategory(this.nativeRef, category, size);
        }
        private native String native_getImageURLForCategory(long _nativeRef, Category category, ImageSize size);

        /**
         * The same pattern for a Menu object and an ImageSize.
         */
        @Override
        public String getImageURLForMenu(Menu menu, ImageSize size) {
            return native_getImageURLForMenu(this.nativeRef, menu, size);
        }
        private native String native_getImageURLForMenu(long _nativeRef, Menu menu, ImageSize size);

        /**
         * The same pattern for a Product object and an ImageSize.
         */
        @Override
        public String getImageURLForProduct(Product product, ImageSize size) {
            return native_getImageURLForProduct(this.nativeRef, product, size);
        }
        private native String native_getImageURLForProduct(long _nativeRef, Product product, ImageSize size);

        @Override
        public ArrayList<DataImage> getImagesFromBuilder(QueryBuilderSQLite builder) {
            return native_getImagesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataImage> native_getImagesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * The InspirationHero object is passed to native code, which returns a list of design
         * elements.
         */
        @Override
        public ArrayList<DataInspirationDesignElement> getInspirationDesignElementsForHero(InspirationHero inspirationHero) {
            return native_getInspirationDesignElementsForHero(this.nativeRef, inspirationHero);
        }
        private native ArrayList<DataInspirationDesignElement> native_getInspirationDesignElementsForHero(long _nativeRef, InspirationHero inspirationHero);

        @Override
        public ArrayList<DataInspirationDesignElement> getInspirationDesignElementsFromBuilder(QueryBuilderSQLite builder) {
            return native_getInspirationDesignElementsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataInspirationDesignElement> native_getInspirationDesignElementsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * A single DataInspirationFilter for an id string, returned unchanged.
         */
        @Override
        public DataInspirationFilter getInspirationFilterByID(String inspiration_filter_id) {
            return native_getInspirationFilterByID(this.nativeRef, inspiration_filter_id);
        }
        private native DataInspirationFilter native_getInspirationFilterByID(long _nativeRef, String inspiration_filter_id);

        @Override
        public ArrayList<String> getInspirationFilterOptionImageVCNs() {
            return native_getInspirationFilterOptionImageVCNs(this.nativeRef);
        }
        private native ArrayList<String> native_getInspirationFilterOptionImageVCNs(long _nativeRef);

        /**
         * Takes a DataInspirationFilter object and returns its options as a list of
         * InspirationFilterOption.
         */
        @Override
        public ArrayList<InspirationFilterOption> getInspirationFilterOptionsForFilter(DataInspirationFilter inspirationFilter) {
            return native_getInspirationFilterOptionsForFilter(this.nativeRef, inspirationFilter);
        }
        private native ArrayList<InspirationFilterOption> native_getInspirationFilterOptionsForFilter(long _nativeRef, DataInspirationFilter inspirationFilter);

        @Override
        public ArrayList<InspirationFilterOption> getInspirationFilterOptionsFromBuilder(QueryBuilderSQLite builder) {
            return native_getInspirationFilterOptionsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<InspirationFilterOption> native_getInspirationFilterOptionsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * No argument beyond the handle; all filters come back in one list.
         */
        @Override
        public ArrayList<DataInspirationFilter> getInspirationFilters() {
            return native_getInspirationFilters(this.nativeRef);
        }
        private native ArrayList<DataInspirationFilter> native_getInspirationFilters(long _nativeRef);

        @Override
        public ArrayList<DataInspirationFilter> getInspirationFiltersFromBuilder(QueryBuilderSQLite builder) {
            return native_getInspirationFiltersFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataInspirationFilter> native_getInspirationFiltersFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        @Override
        public ArrayList<String> getInspirationHeroImageVCNs() {
            return native_getInspirationHeroImageVCNs(this.nativeRef);
        }
        private native ArrayList<String> native_getInspirationHeroImageVCNs(long _nativeRef);

        @Override
        public ArrayList<InspirationHero> getInspirationHeroes() {
            return native_getInspirationHeroes(this.nativeRef);
        }
        private native ArrayList<InspirationHero> native_getInspirationHeroes(long _nativeRef);

        /**
         * Heroes by filter id string. The next method takes an InspirationFilterOption object
         * instead.
         */
        @Override
        public ArrayList<InspirationHero> getInspirationHeroesForFilterID(String inspirationFilterId) {
            return native_getInspirationHeroesForFilterID(this.nativeRef, inspirationFilterId);
        }
        private native ArrayList<InspirationHero> native_getInspirationHeroesForFilterID(long _nativeRef, String inspirationFilterId);

        /**
         * final on the parameter only stops reassignment inside this method; it changes nothing
         * for callers or for the native signature.
         */
        @Override
        public ArrayList<InspirationHero> getInspirationHeroesForOption(final InspirationFilterOption inspirationFilterOption) {
            return native_getInspirationHeroesForOption(this.nativeRef, inspirationFilterOption);
        }
        private native ArrayList<InspirationHero> native_getInspirationHeroesForOption(long _nativeRef, final InspirationFilterOption inspirationFilterOption);

        @Override
        public ArrayList<InspirationHero> getInspirationHeroesFromBuilder(QueryBuilderSQLite builder) {
            return native_getInspirationHeroesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<InspirationHero> native_getInspirationHeroesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Returns DataInspirationOptionToHero objects, one element type for each result row built
         * from the builder.
         */
        @Override
        public ArrayList<DataInspirationOptionToHero> getInspirationOptionsToHeroesFromBuilder(QueryBuilderSQLite builder) {
            return native_getInspirationOptionsToHeroesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataInspirationOptionToHero> native_getInspirationOptionsToHeroesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Two single-object lookups for DataMenuAction follow, one by action string and one by id
         * string.
         */
        @Override
        public DataMenuAction getMenuActionByAction(String action) {
            return native_getMenuActionByAction(this.nativeRef, action);
        }
        private native DataMenuAction native_getMenuActionByAction(long _nativeRef, String action);

        @Override
        public DataMenuAction getMenuActionByID(String menu_action_id) {
            return native_getMenuActionByID(this.nativeRef, menu_action_id);
        }
        private native DataMenuAction native_getMenuActionByID(long _nativeRef, String menu_action_id);

        @Override
        public ArrayList<DataMenuAction> getMenuActionsFromBuilder(QueryBuilderSQLite builder) {
            return native_getMenuActionsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataMenuAction> native_getMenuActionsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Returns a single Menu for an id string, unlike the list-returning menu lookups below.
         */
        @Override
        public Menu getMenuByID(String menu_id) {
            return native_getMenuByID(this.nativeRef, menu_id);
        }
        private native Menu native_getMenuByID(long _nativeRef, String menu_id);

        @Override
        public ArrayList<String> getMenuImageVCNs() {
            return native_getMenuImageVCNs(this.nativeRef);
        }
        private native ArrayList<String> native_getMenuImageVCNs(long _nativeRef);

        /**
         * Takes a menu id string and returns a list of DataMenuMetadata.
         */
        @Override
        public ArrayList<DataMenuMetadata> getMenuMetadataByMenuID(String menu_id) {
            return native_getMenuMetadataByMenuID(this.nativeRef, menu_id);
        }
        private native ArrayList<DataMenuMetadata> native_getMenuMetadataByMenuID(long _nativeRef, String menu_id);

        @Override
        public ArrayList<DataMenuMetadata> getMenuMetadataFromBuilder(QueryBuilderSQLite builder) {
            return native_getMenuMetadataFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataMenuMetadata> native_getMenuMetadataFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Two single-object lookups for DataMenuType follow, by id string and by type string.
         */
        @Override
        public DataMenuType getMenuTypeByID(String a_menu_type_id) {
            return native_getMenuTypeByID(this.nativeRef, a_menu_type_id);
        }
        private native DataMenuType native_getMenuTypeByID(long _nativeRef, String a_menu_type_id);

        @Override
        public DataMenuType getMenuTypeByType(String a_menu_type) {
            return native_getMenuTypeByType(this.nativeRef, a_menu_type);
        }
        private native DataMenuType native_getMenuTypeByType(long _nativeRef, String a_menu_type);

        @Override
        public ArrayList<DataMenuType> getMenuTypesFromBuilder(QueryBuilderSQLite builder) {
            return native_getMenuTypesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataMenuType> native_getMenuTypesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Returns a list of Menu for an action string; getMenuWithType below does the same for a
         * type string.
         */
        @Override
        public ArrayList<Menu> getMenuWithAction(String action) {
            return native_getMenuWithAction(this.nativeRef, action);
        }
        private native ArrayList<Menu> native_getMenuWithAction(long _nativeRef, String action);

        @Override
        public ArrayList<Menu> getMenuWithType(String menu_type) {
            return native_getMenuWithType(this.nativeRef, menu_type);
        }
        private native ArrayList<Menu> native_getMenuWithType(long _nativeRef, String menu_type);

        @Override
        public ArrayList<Menu> getMenusFromBuilder(QueryBuilderSQLite builder) {
            return native_getMenusFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<Menu> native_getMenusFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * The int process id is forwarded, and the DesignProcessStep list comes back.
         */
        @Override
        public ArrayList<DesignProcessStep> getProcessSteps(int process_id) {
            return native_getProcessSteps(this.nativeRef, process_id);
        }
        private native ArrayList<DesignProcessStep> native_getProcessSteps(long _nativeRef, int process_id);

        /**
         * A single Product for one id string; this is the non-list counterpart of the product list
         * lookups.
         */
        @Override
        public Product getProductByProductID(String prod_id) {
            return native_getProductByProductID(this.nativeRef, prod_id);
        }
        private native Product native_getProductByProductID(long _nativeRef, String prod_id);

        @Override
        public ArrayList<DataProductCategory> getProductCategoriesFromBuilder(QueryBuilderSQLite builder) {
            return native_getProductCategoriesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataProductCategory> native_getProductCategoriesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Passes a ProductFilter object and gets its options back as a list.
         */
        @Override
        public ArrayList<ProductFilterOption> getProductFilterOptionsForFilter(ProductFilter productFilter) {
            return native_getProductFilterOptionsForFilter(this.nativeRef, productFilter);
        }
        private native ArrayList<ProductFilterOption> native_getProductFilterOptionsForFilter(long _nativeRef, ProductFilter productFilter);

        @Override
        public ArrayList<ProductFilterOption> getProductFilterOptionsFromBuilder(QueryBuilderSQLite builder) {
            return native_getProductFilterOptionsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<ProductFilterOption> native_getProductFilterOptionsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        @Override
        public ArrayList<DataProductFilterSelection> getProductFilterSelectionsFromBuilder(QueryBuilderSQLite builder) {
            return native_getProductFilterSelectionsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataProductFilterSelection> native_getProductFilterSelectionsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Takes an int category id and returns product filters as a list.
         */
        @Override
        public ArrayList<ProductFilter> getProductFiltersForCategoryTree(int category_id) {
            return native_getProductFiltersForCategoryTree(this.nativeRef, category_id);
        }
        private native ArrayList<ProductFilter> native_getProductFiltersForCategoryTree(long _nativeRef, int category_id);

        /**
         * The caller's product list crosses to native code as a reference, and a filter list is
         * returned.
         */
        @Override
        public ArrayList<ProductFilter> getProductFiltersForProducts(ArrayList<Product> products) {
            return native_getProductFiltersForProducts(this.nativeRef, products);
        }
        private native ArrayList<ProductFilter> native_getProductFiltersForProducts(long _nativeRef, ArrayList<Product> products);

        @Override
        public ArrayList<ProductFilter> getProductFiltersFromBuilder(QueryBuilderSQLite builder) {
            return native_getProductFiltersFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<ProductFilter> native_getProductFiltersFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Returns a single String computed natively from the two strings, in the order client
         * product id, then sku.
         */
        @Override
        public String getProductIDForClientProductIDAndSKU(String client_product_id, String sku) {
            return native_getProductIDForClientProductIDAndSKU(this.nativeRef, client_product_id, sku);
        }
        private native String native_getProductIDForClientProductIDAndSKU(long _nativeRef, String client_product_id, String sku);

        @Override
        public ArrayList<String> getProductImageVCNs() {
            return native_getProductImageVCNs(this.nativeRef);
        }
        private native ArrayList<String> native_getProductImageVCNs(long _nativeRef);

        @Override
        public ArrayList<DataProductImage> getProductImagesFromBuilder(QueryBuilderSQLite builder) {
            return native_getProductImagesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataProductImage> native_getProductImagesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Passes only the int id, unlike getProductsByCategoryWithState below.
         */
        @Override
        public ArrayList<Product> getProductsByCategory(int category_id) {
            return native_getProductsByCategory(this.nativeRef, category_id);
        }
        private native ArrayList<Product> native_getProductsByCategory(long _nativeRef, int category_id);

        /**
         * Forwards the Category object, both int states and the client id string in declaration
         * order.
         */
        @Override
        public ArrayList<Product> getProductsByCategoryWithState(Category category, int product_state, int product_arstate, String client_id) {
            return native_getProductsByCategoryWithState(this.nativeRef, category, product_state, product_arstate, client_id);
        }
        private native ArrayList<Product> native_getProductsByCategoryWithState(long _nativeRef, Category category, int product_state, int product_arstate, String client_id);

        /**
         * One string argument is passed and a product list is returned.
         */
        @Override
        public ArrayList<Product> getProductsByMACName(String mac_name) {
            return native_getProductsByMACName(this.nativeRef, mac_name);
        }
        private native ArrayList<Product> native_getProductsByMACName(long _nativeRef, String mac_name);

        /**
         * The int state comes first, then the client id string and the sku string, matching the
         * native order.
         */
        @Override
        public ArrayList<Product> getProductsByProductStateLikeNameAndClientSKU(int productstate, String client_id, String sku) {
            return native_getProductsByProductStateLikeNameAndClientSKU(this.nativeRef, productstate, client_id, sku);
        }
        private native ArrayList<Product> native_getProductsByProductStateLikeNameAndClientSKU(long _nativeRef, int productstate, String client_id, String sku);

        /**
         * Takes the step object, one int state and a client id string.
         */
        @Override
        public ArrayList<Product> getProductsByStep(DesignProcessStep processStep, int product_state, String client_id) {
            return native_getProductsByStep(this.nativeRef, processStep, product_state, client_id);
        }
        private native ArrayList<Product> native_getProductsByStep(long _nativeRef, DesignProcessStep processStep, int product_state, String client_id);

        /**
         * Passes six values after the handle: the step, two nested HashMaps, two ints and the vcn
         * string. The last int is named p2State here and productARState in Adapter.
         */
        @Override
        public ArrayList<Product> getProductsByStepAndSpecifiedFeatureType(DesignProcessStep processStep, HashMap<String, ArrayList<String>> featureNames, HashMap<String, HashMap<String, Integer>> featureNameValues, int p1State, int p2State, String productVCN) {
            return native_getProductsByStepAndSpecifiedFeatureType(this.nativeRef, processStep, featureNames, featureNameValues, p1State, p2State, productVCN);
        }
        private native ArrayList<Product> native_getProductsByStepAndSpecifiedFeatureType(long _nativeRef, DesignProcessStep processStep, HashMap<String, ArrayList<String>> featureNames, HashMap<String, HashMap<String, Integer>> featureNameValues, int p1State, int p2State, String productVCN);

        /**
         * Adds a second int state compared with getProductsByStep, and passes it before the client
         * id string.
         */
        @Override
        public ArrayList<Product> getProductsByStepWithState(DesignProcessStep processStep, int product_state, int product_arstate, String client_id) {
            return native_getProductsByStepWithState(this.nativeRef, processStep, product_state, product_arstate, client_id);
        }
        private native ArrayList<Product> native_getProductsByStepWithState(long _nativeRef, DesignProcessStep processStep, int product_state, int product_arstate, String client_id);

        /**
         * Takes a single vcn string and returns a list, so several products may come back for one
         * value.
         */
        @Override
        public ArrayList<Product> getProductsByVCN(String vcn) {
            return native_getProductsByVCN(this.nativeRef, vcn);
        }
        private native ArrayList<Product> native_getProductsByVCN(long _nativeRef, String vcn);

        @Override
        public ArrayList<Product> getProductsFromBuilder(QueryBuilderSQLite builder) {
            return native_getProductsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<Product> native_getProductsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * The list of vcn strings and the int process id are passed in that order.
         */
        @Override
        public ArrayList<DesignProcessStep> getStepsForProductsInProcess(ArrayList<String> vcns, int process) {
            return native_getStepsForProductsInProcess(this.nativeRef, vcns, process);
        }
        private native ArrayList<DesignProcessStep> native_getStepsForProductsInProcess(long _nativeRef, ArrayList<String> vcns, int process);

        /**
         * No argument beyond the handle; the full store list comes from native code.
         */
        @Override
        public ArrayList<DataStore> getStoreList() {
            return native_getStoreList(this.nativeRef);
        }
        private native ArrayList<DataStore> native_getStoreList(long _nativeRef);

        /**
         * An int store id and a type string are forwarded together.
         */
        @Override
        public ArrayList<DataStoreMeta> getStoreMetaByStoreID(int store_id, String type) {
            return native_getStoreMetaByStoreID(this.nativeRef, store_id, type);
        }
        private native ArrayList<DataStoreMeta> native_getStoreMetaByStoreID(long _nativeRef, int store_id, String type);

        @Override
        public ArrayList<DataStoreMeta> getStoreMetaFromBuilder(QueryBuilderSQLite builder) {
            return native_getStoreMetaFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataStoreMeta> native_getStoreMetaFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Forwards the two strings in order and returns a list of strings.
         */
        @Override
        public ArrayList<String> getStoreMetaNameUniqueByClientID(String client_product_id, String store_record_type) {
            return native_getStoreMetaNameUniqueByClientID(this.nativeRef, client_product_id, store_record_type);
        }
        private native ArrayList<String> native_getStoreMetaNameUniqueByClientID(long _nativeRef, String client_product_id, String store_record_type);

        @Override
        public ArrayList<DataStore> getStoresFromBuilder(QueryBuilderSQLite builder) {
            return native_getStoresFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataStore> native_getStoresFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * Subcategories by int category id; the next method looks them up by int step id.
         */
        @Override
        public ArrayList<Category> getSubCategoriesForCategory(int category_id) {
            return native_getSubCategoriesForCategory(this.nativeRef, category_id);
        }
        private native ArrayList<Category> native_getSubCategoriesForCategory(long _nativeRef, int category_id);

        @Override
        public ArrayList<Category> getSubCategoriesForStep(int step_id) {
            return native_getSubCategoriesForStep(this.nativeRef, step_id);
        }
        private native ArrayList<Category> native_getSubCategoriesForStep(long _nativeRef, int step_id);

        /**
         * The Menu object itself is passed, and its sub-menus come back as a list.
         */
        @Override
        public ArrayList<Menu> getSubMenusForMenu(Menu menu) {
            return native_getSubMenusForMenu(this.nativeRef, menu);
        }
        private native ArrayList<Menu> native_getSubMenusForMenu(long _nativeRef, Menu menu);

        /**
         * Forwards the locale and language strings followed by the boolean isValid.
         */
        @Override
        public ArrayList<DataTemplateProject> getTemplateProjects(String locale, String language, boolean isValid) {
            return native_getTemplateProjects(this.nativeRef, locale, language, isValid);
        }
        private native ArrayList<DataTemplateProject> native_getTemplateProjects(long _nativeRef, String locale, String language, boolean isValid);

        @Override
        public ArrayList<DataTemplateProject> getTemplateProjectsFromBuilder(QueryBuilderSQLite builder) {
            return native_getTemplateProjectsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataTemplateProject> native_getTemplateProjectsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        @Override
        public ArrayList<DataVariant> getVariantsFromBuilder(QueryBuilderSQLite builder) {
            return native_getVariantsFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataVariant> native_getVariantsFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        @Override
        public ArrayList<DataVirtualProductImage> getVirtualProductImagesFromBuilder(QueryBuilderSQLite builder) {
            return native_getVirtualProductImagesFromBuilder(this.nativeRef, builder);
        }
        private native ArrayList<DataVirtualProductImage> native_getVirtualProductImagesFromBuilder(long _nativeRef, QueryBuilderSQLite builder);

        /**
         * A list of term strings and an int state go across, and categories come back.
         */
        @Override
        public ArrayList<Category> searchForCategoriesFromProductsWithParams(ArrayList<String> terms, int product_state) {
            return native_searchForCategoriesFromProductsWithParams(this.nativeRef, terms, product_state);
        }
        private native ArrayList<Category> native_searchForCategoriesFromProductsWithParams(long _nativeRef, ArrayList<String> terms, int product_state);

        /**
         * Only the term list is forwarded, and the result is a product list.
         */
        @Override
        public ArrayList<Product> searchForProducts(ArrayList<String> terms) {
            return native_searchForProducts(this.nativeRef, terms);
        }
        private native ArrayList<Product> native_searchForProducts(long _nativeRef, ArrayList<String> terms);

        /**
         * Forwards the vcn list, then the Category object.
         */
        @Override
        public ArrayList<Product> searchForProductsWithParams(ArrayList<String> stepVCNs, Category category) {
            return native_searchForProductsWithParams(this.nativeRef, stepVCNs, category);
        }
        private native ArrayList<Product> native_searchForProductsWithParams(long _nativeRef, ArrayList<String> stepVCNs, Category category);

        /**
         * Returns nothing: the int goes across and no value comes back, so any effect shows only
         * in later calls on this handle.
         */
        @Override
        public void setDataState(int product_state) {
            native_setDataState(this.nativeRef, product_state);
        }
        private native void native_setDataState(long _nativeRef, int product_state);

        /**
         * The ImageSize crosses as a Java object reference, and no value comes back.
         */
        @Override
        public void setDefaultImageSize(ImageSize size) {
            native_setDefaultImageSize(this.nativeRef, size);
        }
        private native void native_setDefaultImageSize(long _nativeRef, ImageSize size);
    }
}
