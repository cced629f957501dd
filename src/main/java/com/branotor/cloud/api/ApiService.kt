package com.branotor.cloud.api

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.Volley
import com.branotor.cloud.dto.Discover
import com.branotor.cloud.dto.Manifest
import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.dto.ProductSummary
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.product.MXTProduct

/**
 * Class for communicating with the API
 *
 * @property apiConfig Master Configuration of the API
 */
class ApiService(context: Context, internal var apiConfig: ApiConfig) {

	private var contentType: String = ApiConfig.ContentType.json.type

	/**
	 * Volley's default queue runs its own worker threads and delivers both callbacks on the main
	 * thread. Each ApiService therefore owns one queue.
	 */
	private val queue: RequestQueue = Volley.newRequestQueue(context)

	/**
	 * Retrieves the list of product categories for the top-level categories
	 *
	 * URL: {host}/product-categories
	 * Method: GET
	 * @param completion Product categories for the top-level categories is returned
	 * @param error Failure message is returned
	 */
	fun getProductCategories(completion: (Array<ProductCategory>) -> Unit,
			error: (VolleyError) -> Unit) {
		val url = getHost() + "/product-categories"
		val request = GenericGsonRequest<Array<ProductCategory>>(
				url,
				Array<ProductCategory>::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		// VolleyLog.DEBUG is a process-wide static flag. Setting it here turns on Volley logging
		// for every queue, and nothing here turns it off again.
		VolleyLog.DEBUG = true
		// This only enqueues the request and returns at once. The callback fires later, exactly
		// one of completion or error.
		queue.add(request.getRequest())
	}

	/**
	 *Retrieves product summary details from Cloud
	 *
	 *@param sku String representing the sku for the product
	 *@param completion Product details for the sku is returned
	 */
	fun getProductDetail(sku: String, compression: String? = null,
			completion: (ByteArray?, VolleyError?) -> Unit) {

		val url = getHost() + "/product/$sku" + "/detail"
		val request = GenericGsonRequest<ByteArray>(
				url,
				ByteArray::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response, null)
				},
				{ response ->
					completion.invoke(null, response)
				})

		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 * Retrieves a list of products
	 *
	 * URL: {host}/products
	 * Method: GET
	 *
	 * @param filters Optional filters sent as query parameters
	 * @param completion ProductList class with the array of MXTProducts is returned
	 * @param error Failure message is returned
	 */
	fun getProductList(filters: ProductList.Filters? = null,
			completion: (ProductList) -> Unit, error: (VolleyError) -> Unit) {
		val url = getHost() + "/products"
		// With no filters an empty map is sent, so the request carries no query parameters.
		val params = filters?.queryParameters ?: mutableMapOf()

		val request = GenericGsonRequest<ProductList>(
				url,
				ProductList::class.java,
				null,
				getHeaders(),
				params,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		// This method does not set VolleyLog.DEBUG, but it inherits the flag once any other method
		// has set it.
		queue.add(request.getRequest())
	}

	/**
	 * Retrieves an array of Product Summaries by sku
	 *
	 * URL: {host}/productsBySku/{sku}
	 * Method: GET
	 *
	 * @param sku The SKU of the MXTProduct
	 * @param completion Array of Product Summaries is returned
	 * @param error Failure message is returned
	 */
	fun getProductSummariesBySku(sku: String, completion: (Array<ProductSummary>) -> Unit,
			error: (VolleyError) -> Unit) {
		val url = getHost() + "/productsBySku/" + sku
		val request = GenericGsonRequest<Array<ProductSummary>>(
				url,
				Array<ProductSummary>::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 * Retrieves product details from Cloud
	 *
	 * URL: {host}/productById/{productId} when the product has no sku, else {host}/product/{sku}
	 * Method: GET
	 *
	 * @param product MXT Product with details
	 * @param completion MXT Product details is returned
	 * @param error Failure message is returned
	 */
	fun getProductSummary(product: MXTProduct, completion: (MXTProduct) -> Unit,
			error: (VolleyError) -> Unit) {
		// An empty sku selects the id route. Any non-empty sku, even one that is only whitespace,
		// uses the sku route.
		var url = if (product.sku.isEmpty()) {
			getHost() + "/productById/" + product.mxtProductID
		} else {
			getHost() + "/product/" + product.sku
		}

		val request = GenericGsonRequest<MXTProduct>(
				url,
				MXTProduct::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 *Retrieves a single product summary details from Cloud
	 *
	 *@param sku String representing the sku of the product
	 *@param error Will contain the error information if there is an error
	 *@param completion Product details for the sku is returned
	 */
	fun getProductSummary(sku: String, completion: (ProductSummary) -> Unit,
			error: (VolleyError) -> Unit) {

		val url = getHost() + "/product/$sku"
		val request = GenericGsonRequest<ProductSummary>(
				url,
				ProductSummary::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})

		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 * Returns the variant categories for an MXT Product
	 *
	 * URL: {host}/product/{sku}/variants
	 * Method: GET
	 *
	 * @param sku The SKU of the MXT Product
	 * @param completion Array containing the variants for the given sku is returned
	 * @param error Failure message is returned
	 */
	fun getProductVariants(sku: String, completion: (Array<VariantCategory>) -> Unit,
			error: (VolleyError) -> Unit) {
		val url = getHost() + "/product/" + sku + "/variants"
		val request = GenericGsonRequest<Array<VariantCategory>>(
				url,
				Array<VariantCategory>::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		queue.add(request.getRequest())
	}

	/**
	 * Returns a list of products for a Product Category
	 *
	 * URL: {host}/product-category/{category}/products
	 * Method: GET
	 *
	 * @param productCategory Product Category
	 * @param completion List of products for a product category is returned
	 * @param error Failure message is returned
	 */
	fun getProductsForCategory(productCategory: ProductCategory,
			completion: (ProductList) -> Unit, error: (VolleyError) -> Unit) {
		val url = getHost() + "/product-category/" + productCategory.id + "/products"
		val request = GenericGsonRequest<ProductList>(
				url,
				ProductList::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 * Retrieves endpoints information for the API needed by other MXT services
	 *
	 * URL: {host}/discover
	 * Method: GET
	 *
	 * @param completion Endpoints information is returned
	 * @param error Failure message is returned
	 */
	fun getDiscoveryEndpoints(completion: (Discover) -> Unit, error: (VolleyError) -> Unit) {
		val url = getHost() + "/discover"
		VolleyLog.DEBUG = true
		val request = GenericGsonRequest<Discover>(
				url,
				Discover::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		queue.add(request.getRequest())
	}

	/**
	 * Get the data of a file for a manifest
	 *
	 * @param completion Manifest data is returned
	 * @param error Failure message is returned
	 */
	fun getManifestData(completion: (Manifest) -> Unit, error: (VolleyError) -> Unit) {
		val url = getHost() + "/manifest"
		val request = GenericGsonRequest<Manifest>(
				url,
				Manifest::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 * Retrieves a random product, from the current catalog, which has AR enabled.
	 *
	 * URL: {host}/product/random/ar
	 * @param error Will contain the error information if there is an error
	 * @param completion Random product, which has AR enabled, is returned
	 */
	fun getRandomProduct(completion: (MXTProduct) -> Unit, error: (VolleyError) -> Unit) {
		val url = getHost() + "/product/random/ar"

		val request = GenericGsonRequest<MXTProduct>(
				url,
				MXTProduct::class.java,
				null,
				getHeaders(),
				null,
				{ response ->
					completion(response)
				},
				{ response ->
					error(response)
				})
		VolleyLog.DEBUG = true
		queue.add(request.getRequest())
	}

	/**
	 * This keeps dataStates free of duplicates. It returns true only when the list actually
	 * changed.
	 */
	fun addDataState(dataState: ApiConfig.DataState): Boolean {
		if (!apiConfig.dataStates.contains(dataState)) {
			apiConfig.dataStates.add(dataState)
			return true
		}
		return false
	}

	val currentAPIEnvironment: ApiConfig.Environment
		get() = apiConfig.environment

	val currentCatalogStatus: ApiConfig.CatalogStatus
		get() = apiConfig.catalogStatus

	val currentDataStates: ArrayList<ApiConfig.DataState>
		get() = apiConfig.dataStates

	/**
	 * A new map is built on every call, so later changes to environment, catalog status or data
	 * states affect only requests created afterwards.
	 */
	fun getHeaders(): HashMap<String, String> {
		val headerMap = HashMap<String, String>()
		headerMap["Content-type"] = contentType
		headerMap["X-API-Key"] = apiConfig.mxtApiKey.APIKey
		headerMap["catalog-status"] = apiConfig.catalogStatus.status
		headerMap["catalog-version"] = apiConfig.catalogVersion
		// The header is read from the serialized form, so it reflects whatever dataStates holds at
		// the moment the request is built.
		headerMap["data-states"] = apiConfig.dataStatesSerialized
		return headerMap
	}

	/**
	 * The host is read per request. Calling setAPIEnvironment switches the target for every later
	 * call on this instance.
	 */
	fun getHost(): String {
		return apiConfig.environment.endPoint
	}

	fun isDataStateActive(dataState: ApiConfig.DataState): Boolean {
		return apiConfig.dataStates.contains(dataState)
	}

	/**
	 * addDataState never inserts a duplicate, so removing the first match clears the state
	 * entirely. Returns false when the state was absent.
	 */
	fun removeDataState(dataState: ApiConfig.DataState): Boolean {
		if (apiConfig.dataStates.contains(dataState)) {
			apiConfig.dataStates.remove(dataState)
			return true
		}
		return false
	}

	fun setAPIEnvironment(environment: ApiConfig.Environment) {
		apiConfig.environment = environment
	}

	fun setCatalogStatus(catalogStatus: ApiConfig.CatalogStatus) {
		apiConfig.catalogStatus = catalogStatus
	}

	/**
	 * Error Object from Cloud
	 *
	 * @property code Error code
	 * @property message Error Message
	 */
	object ServerErrorResponse {
		/**
		 * This is a single shared object, so every reader sees the last values written, not a
		 * per-error copy.
		 */
		var code: Int = 0
		var message: String = ""
	}

	companion object {
		internal var instance: ApiService? = null

		/**
		 * Gets the already initialized instance of ApiService class
		 */
		fun getInstance(): ApiService {
			// This throws a NullPointerException if neither init nor getInstance(context) has run
			// yet.
			return instance!!
		}

		/**
		 * Gets initialized instance of ApiService class
		 *
		 * @param context Context of the shared application
		 */
		fun getInstance(context: Context): ApiService {
			// The context is only used on the first call, and later calls return the existing
			// instance unchanged. MXT3DCloudFragment.mxt_apikey must already be set, otherwise the
			// !! below throws.
			if (instance == null) {
				val mxtApiKey = MXT3DCloudFragment.mxt_apikey!!
				val apiConfig = ApiConfig(mxtApiKey)
				instance = ApiService(context, apiConfig)
			}
			return instance!!
		}

		/**
		 * Initializes the MXT Cloud Instance with given context
		 *
		 * @param context
		 */
		fun init(context: Context) {
			// This repeats the lazy creation in getInstance(context) without returning the
			// instance. It is a no-op once an instance exists.
			if (instance == null) {
				val mxtApiKey = MXT3DCloudFragment.mxt_apikey!!
				val apiConfig = ApiConfig(mxtApiKey)
				instance = ApiService(context, apiConfig)
			}
		}

		fun resetApiKey() {
			MXT3DCloudFragment.ResetInitialize()
		}
	}
}
