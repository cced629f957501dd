/*
 * Shows a product picker dialog over the 3D surface, with a blurred capture of that surface behind
 * it, where the user browses nested product categories or previously viewed products and picks one
 * to add to the scene. open() starts the background capture, fetches the categories through the
 * fragment once, and then showDialog() builds the dialog, its two tabs and the first list.
 * Category navigation keeps two parallel stacks, one of list adapters and one of header titles.
 * The headers run one ahead of the adapters while a leaf category's product fetch is pending. Any
 * dismissal runs exit(), which clears both stacks and removes the background image, and
 * addProductToScene() dismisses the dialog, posts analytics events and asks the fragment to load
 * the product.
 */
package com.branotor.cloud.product_picker

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.branotor.cloud.R
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.dto.ProductAnalytics
import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import com.branotor.cloud.rendering.ScreenCaptor

/**
 * Holds the fragment, which supplies data, loading and open/close callbacks, and the GL surface,
 * whose parent hosts the blurred background and whose captor supplies the image.
 */
class MXTProductPicker(var fragment: MXT3DCloudFragment, var mxt_GLSurface: MXT_GLSurfaceView) {

    /**
     * The last adapter is the one on screen, and the first holds the top-level categories.
     */
    private var categoryListStack: ArrayList<CategoryListAdapter> = ArrayList()
    /**
     * Its size equals categoryListStack's size, or exceeds it by one while a leaf category's
     * products are being fetched.
     */
    private var categoryHeaders: ArrayList<String> = ArrayList()

    /**
     * Stays null after a failed fetch, so the next open() tries again.
     */
    private var productCategories: Array<ProductCategory>? = null
    private var productPickerOverlay: Dialog? = null

    /**
     * Inflated once into the GL surface's parent and kept until exit() removes it.
     */
    private var foregroundImageLayout: ConstraintLayout? = null

    /**
     * Only read to label the select analytics event.
     */
    private var currentTab: TabType = TabType.RECOMMENDED

    enum class TabType {
        RECOMMENDED,
        PREVIOUSLY_BROWSED,
    }

    /**
     * Pushes the tapped category's header at once, then pushes an adapter either right away for
     * its children or when the product fetch for a leaf returns. Example: headers [Categories,
     * Sofas] and stack [root, sofas]; tapping the leaf Leather gives headers [Categories, Sofas,
     * Leather] with the stack unchanged until the fetch completes.
     */
    private fun displayNextCategoryList(
        productCategoriesListView: ListView,
        position: Int,
        listContainer: ViewGroup,
        context: Context
    ) {
        val adapter = productCategoriesListView.adapter as CategoryListAdapter
        val selectedProductCategory = adapter.getItem(position) as ProductCategory
        val nextLevelCategories = selectedProductCategory.children
        // A tap while a leaf fetch is pending replaces that pending level.
        if (categoryHeaders.size > categoryListStack.size) categoryHeaders.removeAt(categoryHeaders.size - 1)
        categoryHeaders.add(selectedProductCategory.name)
        val categoryHeaderText = listContainer.findViewById<View>(R.id.categoryHeaderText) as TextView
        categoryHeaderText.text = categoryHeaders.last()

        // A category with null or no children is a leaf, so its products are fetched instead.
        if (nextLevelCategories == null || nextLevelCategories.isEmpty()) {
            fragment.GetAllARProductsForCategory(selectedProductCategory,
                object : MXTCompletionHandler<ProductList, Exception, Int> {
                    override fun OnFailure(result: Exception) {
                        super.OnFailure(result)
                        // Drops the result if the user has since gone back, changed tab or tapped
                        // another leaf.
                        if (!isAwaitingLevel(adapter, selectedProductCategory.name)) return
                        // An empty adapter still fills the pending level, so the back button pops
                        // it like any other level.
                        categoryListStack.add(
                            CategoryListAdapter(
                                this@MXTProductPicker,
                                    context,
                                    arrayOf(),
                                    arrayOf())
                        )
                        productCategoriesListView.adapter = categoryListStack.last()
                        productPickerOverlay?.findViewById<TextView>(R.id.noProductsTextView)?.visibility = View.VISIBLE
                    }

                    override fun OnSuccess(result: ProductList) {
                        super.OnSuccess(result)
                        if (!isAwaitingLevel(adapter, selectedProductCategory.name)) return
                        categoryListStack.add(
                            CategoryListAdapter(
                                this@MXTProductPicker, context,
                                arrayOf(),
                                result.products?.toTypedArray() ?: arrayOf())
                        )
                        productCategoriesListView.adapter = categoryListStack.last()
                    }
                })
        } else {
            categoryListStack.add(CategoryListAdapter(this@MXTProductPicker, context, nextLevelCategories))
            productCategoriesListView.adapter = categoryListStack.last()
        }
        // The back button depends only on headers, so it appears before a leaf fetch returns.
        updatePreviousButton(productCategoriesListView, listContainer)
    }

    /**
     * True only when the tapped list is still on top, exactly one header is pending, and that
     * header is the one the fetch was for. Example: stack size 2, headers size 3 ending in
     * "Leather" gives true, and after a back tap leaves two headers it gives false.
     */
    private fun isAwaitingLevel(parent: CategoryListAdapter, header: String): Boolean {
        return categoryListStack.lastOrNull() === parent &&
            categoryListStack.size == categoryHeaders.size - 1 &&
            categoryHeaders.last() == header
    }

    /**
     * Clears any no-products notice before showing the parent level.
     */
    private fun displayPreviousCategoryList(view: ListView, listContainer: ViewGroup) {
        if (categoryListStack.size > 0) {
            productPickerOverlay?.findViewById<TextView>(R.id.noProductsTextView)?.visibility = View.GONE
            // The header is popped, and its adapter too unless the leaf fetch has not yet pushed it;
            // the back button only shows with two or more headers, so a level remains to display.
            if (categoryListStack.size == categoryHeaders.size) {
                categoryListStack.removeAt(categoryListStack.size - 1)
            }
            categoryHeaders.removeAt(categoryHeaders.size - 1)
            view.adapter = categoryListStack.last()
            (listContainer.findViewById<View>(R.id.categoryHeaderText) as TextView).text = categoryHeaders.last()
            updatePreviousButton(view, listContainer)
        }
    }

    /**
     * Builds a fresh ListView each time the second tab is selected, since leaving that tab removes
     * all views from the container. The adapter lists only saved products and no categories.
     */
    private fun displayRecentProductsList(context: Context, listContainer: ViewGroup) {
        val productList = ListView(fragment.requireContext())
        productList.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        listContainer.addView(productList)
        productList.adapter = CategoryListAdapter(
            this@MXTProductPicker, context,
            arrayOf(), SavedData.getPreviouslyViewedProducts(context)
        )
    }

    /**
     * Runs from the dialog's dismiss listener. Clearing the stacks makes the next category display
     * re-inflate its list and start at the top level, and any pending leaf fetch then fails its
     * isAwaitingLevel check.
     */
    private fun exit() {
        if(foregroundImageLayout != null) {
            (foregroundImageLayout?.parent as ViewGroup?)?.removeView(foregroundImageLayout)
        }
        foregroundImageLayout = null
        categoryListStack.clear()
        categoryHeaders.clear()
        fragment.OnProductPickerClose()
    }

    /**
     * Reuses an existing foreground layout, but always requests a new capture, so each open shows
     * the current scene.
     */
    private fun setUpBackground() {
        val context = fragment.requireContext()
        if(foregroundImageLayout == null) {

            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With a non-null root, inflate attaches the layout and returns that root, so the
            // inflated layout is then found by id within it.
            foregroundImageLayout = (layoutInflater.inflate(R.layout.view_foreground_image, mxt_GLSurface.parent as ViewGroup) as ConstraintLayout).findViewById<View>(R.id.foregroundImageLayout) as ConstraintLayout
        }
        val foregroundImageView = foregroundImageLayout?.findViewById<ImageView>(R.id.foregroundImageView) as ImageView
        mxt_GLSurface.backgroundCaptor.getNewBackgroundImage(object : ScreenCaptor {
            override fun preCapture() {}
            override fun postCapture(bitmap: Bitmap) {
                val handler = Handler(Looper.getMainLooper())
                // Posted to the main looper so the view changes run on the UI thread, whatever
                // thread delivers the capture.
                handler.post {
                    // Blurry shrinks the bitmap by the sampling factor before blurring it with the
                    // given radius.
                    jp.wasabeef.blurry.Blurry.with(context)
                        .radius(25)
                        .sampling(8)
                        .from(bitmap)
                        .into(foregroundImageView);
                    foregroundImageView.visibility = View.VISIBLE
                    foregroundImageView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }
            }
        })
    }

    /**
     * Returns early when a dialog is already showing, so repeated open() calls do not stack
     * dialogs.
     */
    private fun showDialog() {
        if(productPickerOverlay != null && productPickerOverlay!!.isShowing) {
            return
        }

        val context = fragment.requireContext()

        productPickerOverlay = Dialog(context)
        productPickerOverlay!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        productPickerOverlay!!.setContentView(R.layout.view_product_picker)
        productPickerOverlay!!.setCanceledOnTouchOutside(true)
        // Every dismissal path, including an outside touch, the exit button, close() and
        // addProductToScene(), ends in exit().
        productPickerOverlay!!.setOnDismissListener { exit() }

        // Set the dialog dimensions
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // Uses 85 percent of each screen dimension, so a 1080 by 2340 display gives a 918 by 1989
        // dialog.
        val width = (displayMetrics.widthPixels * 0.85).toInt()
        val height = (displayMetrics.heightPixels * 0.85).toInt()
        productPickerOverlay!!.window?.setLayout(width, height)
        productPickerOverlay!!.window?.setBackgroundDrawableResource(android.R.color.transparent)

        productPickerOverlay!!.show()
        fragment.OnProductPickerOpen()

        val exitProductPickerButton =
            productPickerOverlay!!.findViewById<View>(R.id.exitProductPickerButton) as MaterialButton
        exitProductPickerButton.setOnClickListener { productPickerOverlay?.dismiss() }

        val noProductsTextView = productPickerOverlay!!.findViewById<TextView>(R.id.noProductsTextView)

        val tabLayout = productPickerOverlay!!.findViewById<TabLayout>(R.id.productTabLayout)
        val listArea = productPickerOverlay!!.findViewById<ViewGroup>(R.id.listArea)
        // Registered before the first content is chosen, so the tab selection in the fallback
        // branch below goes through this listener.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        currentTab = TabType.RECOMMENDED
                        // After leaving this tab the stacks are empty, so coming back restarts at
                        // the top-level categories.
                        if (productCategories != null && productCategories!!.isNotEmpty()) {
                            noProductsTextView.visibility = View.INVISIBLE
                            displayCurrentCategoryList(context, listArea)
                        } else {
                            noProductsTextView.visibility = View.VISIBLE
                        }
                    }
                    1 -> {
                        currentTab = TabType.PREVIOUSLY_BROWSED
                        noProductsTextView.visibility = View.INVISIBLE
                        displayRecentProductsList(context, listArea)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // Clearing the stacks, not just the views, is what makes a return to this
                        // tab rebuild its list from the root.
                        categoryListStack.clear()
                        categoryHeaders.clear()
                        listArea.removeAllViews()
                    }
                    1 -> listArea.removeAllViews()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Opens on the category tab when categories exist, and otherwise switches to the
        // previously browsed tab.
        if (productCategories != null && productCategories!!.isNotEmpty()) {// If product categories have been fetched
            currentTab = TabType.RECOMMENDED;
            noProductsTextView.visibility = View.INVISIBLE
            displayCurrentCategoryList(context, listArea)
        } else {
            tabLayout.getTabAt(1)?.let { tabLayout.selectTab(it) }
        }
    }

    /**
     * Labels the back control with the parent level's header. For example, headers [Categories,
     * Sofas, Leather] show "Sofas". The click listener is set on every call so that it targets the
     * list currently shown.
     */
    private fun updatePreviousButton(productList: ListView, listContainer: ViewGroup) {
        val previousCategory = listContainer.findViewById<View>(R.id.previousCategory) as ConstraintLayout
        val previousCategoryTextView =
            previousCategory.findViewById<View>(R.id.previousCategoryTextView) as TextView

        if (categoryHeaders.size > 1) {
            previousCategory.visibility = View.VISIBLE
            previousCategoryTextView.text = categoryHeaders[categoryHeaders.size - 2]
            // Fall back to a short label when the category name does not fit on one line
            previousCategoryTextView.post {
                // Runs after layout through post, so lineCount reflects the newly set text.
                if (previousCategoryTextView.lineCount > 1) {
                    previousCategoryTextView.text = "Back"
                }
            }
        } else {
            previousCategory.visibility = View.GONE
        }
        previousCategory.setOnClickListener { displayPreviousCategoryList(productList, listContainer) }
    }

    /**
     * Dismissing the dialog triggers exit(), so this also resets navigation and notifies the
     * fragment.
     */
    fun close() {
        productPickerOverlay?.dismiss()
    }

    /**
     * With an empty stack, it inflates the list layout into the container and pushes the root
     * adapter and header. Otherwise it redisplays the level on top. The first case needs
     * productCategories to be set, which showDialog checks before calling.
     */
    fun displayCurrentCategoryList(context: Context, listContainer: ViewGroup) {
        if (categoryListStack.isEmpty()) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.view_product_picker_list, listContainer, true)
            categoryListStack.add(CategoryListAdapter(this@MXTProductPicker, context, productCategories!!))
            categoryHeaders.add("Categories")
        }
        val productList = listContainer.findViewById<View>(R.id.categoryListView) as ListView

        productList.adapter = categoryListStack.last()
        productList.setOnItemClickListener { _, _, position, _ ->
            run {
                displayNextCategoryList(productList, position, listContainer, context)
            }
        }
        updatePreviousButton(productList, listContainer)
    }

    /**
     * Fetches the categories only until one fetch succeeds. On failure the dialog still opens and
     * falls back to the previously browsed tab.
     */
    fun open() {
        setUpBackground()

        if (productCategories == null) {
            fragment.GetAllARProductCategories(object : MXTCompletionHandler<Array<ProductCategory>, Exception, Int> {
                override fun OnSuccess(result: Array<ProductCategory>) {
                    super.OnSuccess(result)
                    productCategories = result
                    showDialog()
                }
                override fun OnFailure(result: Exception) {
                    super.OnFailure(result)
                    showDialog()
                }
            })
        } else {
            showDialog()
        }
    }

    /**
     * Posts a select event labelled with the current tab, then starts the load and posts a load
     * event. A success or failure event follows from the completion handler.
     */
    internal fun addProductToScene(product: MXTProduct) {
        productPickerOverlay?.dismiss()

        val action = when (currentTab) {
            TabType.RECOMMENDED -> "recommended"
            TabType.PREVIOUSLY_BROWSED -> "previously browsed"
        }
        MXT3DCloudFragment.PostAnalyticsEvent(
            "AR",
            "Additional Products",
            MXTAnalyticsEventActionEnum.VCEventActionSelect,
            action,
            Gson().toJson(
                ProductAnalytics(
                    product.name,
                    product.sku,
                    product.mxtProductID
                )
            )
        )

        // Built before the load starts, so the count is the number of placed products at the
        // moment of selection.
        val json = Gson().toJson(
            ProductAnalytics(product.name,
                product.sku, product.mxtProductID,
                fragment.getPlacedProducts().size
            )
        )
        fragment.LoadProduct(product, object : MXTCompletionHandler<MXTProduct, Exception, Int> {
            override fun OnSuccess(result: MXTProduct) {
                super.OnSuccess(result)
                fragment.OnAddToSceneProductLoaded(result);
                MXT3DCloudFragment.PostAnalyticsEvent(
                    "AR",
                    "Additional Products",
                    MXTAnalyticsEventActionEnum.VCEventActionSucceed,
                    product.mxtProductID.toString(),
                    json
                )
            }
            override fun OnFailure(result: Exception) {
                super.OnFailure(result)
                MXT3DCloudFragment.PostAnalyticsEvent(
                    "AR",
                    "Additional Products",
                    MXTAnalyticsEventActionEnum.VCEventActionFail,
                    product.mxtProductID.toString(),
                    json
                )
            }
        })
        MXT3DCloudFragment.PostAnalyticsEvent(
            "AR",
            "Additional Products",
            MXTAnalyticsEventActionEnum.VCEventActionLoad,
            product.mxtProductID.toString(),
            json
        )
    }
}
