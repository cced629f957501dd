package com.velrevio.mxt_ecomm_shared_android.adapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils
import math.lcm

private typealias Row = CategoryRecyclerAdapter.RowItem
private typealias Holder = CategoryRecyclerAdapter.Holder
private typealias Category = CategoryRecyclerAdapter.Category

open class CategoryRecyclerAdapter(tag: String? = null) : RecyclerView.Adapter<Holder>() {

    /**
     * Backing layout manager
     */
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Backing recycler view.
     */
    private var attachedRecyclerView: RecyclerView? = null

    /**
     * Individual row items, grouped by category
     */
    private var rows = mutableListOf<Row>()

    /**
     * Saved nested-list positions are keyed by categoryTag, so categories sharing a tag also share
     * one saved position.
     */
    private val scrollPositions: HashMap<String, Int> = hashMapOf()

    /**
     * Scroll listeners added to nested lists, keyed by the holder that owns them.
     */
    private val scrollListeners: HashMap<Holder, RecyclerView.OnScrollListener> = hashMapOf()

    /**
     * Generic wrapper for item within the RV
     */
    class RowItem {
        var categoryId: Int = 0                 // Base category id
        var viewType: Int = 0                   // Unique view type for given category rows
        var payload: Any? = null                // Any data you want to pass at the time the row is created
        var isHeader: Boolean = false           // Header row flag
        var isPlaceholder: Boolean = false      // Placeholder row flag
        var isFooter: Boolean = false           // Footer row flag
        var index: Int = 0
    }

    /**
     * Individual view holder wrapper for sub categories within this adapter
     */
    class Holder(view: View, private val category: Category?) : RecyclerView.ViewHolder(view) {
        private val viewCache = ViewCache()
        private val tagViews = hashMapOf<String, HashMap<String, Any?>>()

        fun getCategory(): Category {
            return category ?: Category()
        }

        /**
         * Tagged values are looked up first by the category tag and then by name. The result is
         * null when either key is absent, and the cast is unchecked.
         */
        fun <T> getTagged(viewId: String): T? {
            return tagViews[getCategory().categoryTag]?.get(viewId) as T?
        }

        fun <V : View> findView(viewId: Int): V? {
            return (viewCache.getCachedView(viewId) ?: itemView.findViewById<View>(viewId)
                ?.also { viewCache.cacheView(it) }) as V?
        }
    }

    /**
     * A group of rows within the adapter, with its own layouts, binders and spacing.
     */
    class Category {

        var categoryTag: String = ""
            private set

        var baseId: Int = 0

        /**
         * [Spec]
         */
        var spec: Spec? = null
            private set

        /**
         * Item data source
         */
        var items: List<Any> = mutableListOf()

        /**
         * Enables/disables row items with the category
         */
        var isVisible: Boolean = true

        /**
         * Indicates if the category supports a 'placeholdder' item when:
         * 1) data set is empty, AND
         * 2) placeholderLayoutId is non-null
         */
        private var placeholderEnabled: Boolean = true

        /**
         * Indicates if header is allowed.  Note, that while
         * headerLayoutId may be NOT-NULL, the adapter will not add any headers to the
         * row list unless this is true and the header meets all required conditions
         * to be presented.
         */
        private var headerEnabled: Boolean = true

        /**
         * Indicates if footer is allowed.  Note, that while
         * footerLayoutId may be NOT-NULL, the adapter will not add any footers to the
         * row list unless this is true and the footer meets all required conditions
         * to be presented.
         */
        private var footerEnabled: Boolean = true

        /**
         * Indicates if header requires item rows (e.g. not empty)
         */
        var headerRequiresItems: Boolean = false

        /**
         * Indicates if footer requires item rows (e.g. not empty)
         */
        private var footerRequiresItems: Boolean = false

        /**
         * Closure for body item bindings
         */
        var bodyBinder: Binder? = null

        /**
         * [Binder] for the header item
         */
        var headerBinder: Binder? = null

        /**
         * Closure reserved row items
         */
        var placeholderBinder: Binder? = null
            private set

        /**
         * Closure reserved row items
         */
        var footerBinder: Binder? = null
            private set

        /**
         * Optional data set to apply to the header btinding
         */
        internal var headerData: Any? = null

        /**
         * Optional data set to apply to the placeholder btinding
         */
        var placeholderData: Any? = null
            private set

        /**
         * Optional data set to apply to the footer btinding
         */
        var footerData: Any? = null
            private set

        var spanCount: Int = 1
            private set
        private var paddingLeft: Int = 0
        private var paddingTop: Int = 0
        private var paddingRight: Int = 0
        private var paddingBottom: Int = 0
        private var itemSpacing: Int = 0

        /**
         * Base set of row layout Ids.  For any given category, the adapter will generate
         * a unique set of view types. If any given layout Id is null, that view
         * type will be ignored
         *
         * [@LayoutRes]
         */
        internal var headerLayoutId: Int? = null
        internal var bodyLayoutId: Int? = null
        var footerLayoutId: Int? = null
            private set
        var placeholderLayoutId: Int? = null

        /**
         * Optional view to lookup within this category's view holder
         */
        var recyclerViewId: Int = -1
            private set

        private val hasPlaceholder: Boolean get() = placeholderLayoutId != null && placeholderEnabled

        // Indicates if the header should be shown.  This includes determining if we should
        // show the header based on available data at the time of building rows.
        private val hasFooter: Boolean get() = footerLayoutId != null && footerEnabled && (!footerRequiresItems || items.isNotEmpty())
        private val hasHeader: Boolean get() = headerLayoutId != null && headerEnabled && (!headerRequiresItems || items.isNotEmpty())

        internal var holder: HolderDelegate? = null
            private set

        constructor()

        constructor(categoryTag: String) {
            this.categoryTag = categoryTag
        }

        /**
         * [Binder] is anything with a [bind] function
         */
        abstract class Binder {
            abstract fun bind(holder: Holder, data: Any?, position: Int)
        }

        /**
         * [Category] specs instance
         */
        abstract class Spec

        abstract class HolderDelegate

        /**
         * Utility method to generate rows for the category including header and footer
         */
        internal fun appendRows(currData: MutableList<Row>) {
            if (!this.isVisible) {
                return
            }

            // Every row of the category carries baseId as categoryId. viewType is set to the base
            // value here and refined in getItemViewType.
            if (this.hasHeader) {
                currData += Row().apply {
                    categoryId = baseId
                    viewType = categoryId
                    isHeader = true
                    payload = headerData
                }
            }

            // If we have a placeholder and no objects to show, show the placholder
            if (items.isEmpty() && this.hasPlaceholder) {
                currData += Row().apply {
                    categoryId = baseId
                    viewType = categoryId
                    isPlaceholder = true
                    payload = placeholderData
                }
            } else {
                currData += this.items.mapIndexed { idx, it ->
                    Row().apply {
                        categoryId = baseId
                        viewType = categoryId
                        payload = it
                        index = idx
                    }
                }
            }

            if (this.hasFooter) {
                currData += Row().apply {
                    categoryId = baseId
                    viewType = categoryId
                    isFooter = true
                    payload = footerData
                }
            }
        }

        /**
         * Offsets are only for body rows whose index is still within items, and every other row
         * gets an empty Rect. With spanCount 3 and 7 items, index 4 is column 1 of row 1, the last
         * row is (7 + 2) / 3 - 1 = 2, and index 6 is first column and last row.
         */
        fun getItemOffsets(context: Context, row: RowItem): Rect {
            val padding = Rect()

            if (row.isHeader || row.isFooter || row.isPlaceholder || row.index >= items.size) {
                return padding
            }

            val isFirstCol: Boolean = (row.index % spanCount) == 0
            val isFirstRow: Boolean = (row.index / spanCount) == 0
            val isLastCol: Boolean = (row.index % spanCount) == spanCount - 1
            val isLastRow: Boolean = (row.index / spanCount) == ((items.size + spanCount - 1) / spanCount) - 1
            // Each inner edge gets half the spacing so that two neighbours add up to about the
            // full gap. Integer halving drops odd pixels: 5 px gives 2 per side.
            val half: Int = MagneticUtils.dpToPx(context, itemSpacing.toFloat()).toInt() / 2
            padding.left = if (isFirstCol) MagneticUtils.dpToPx(context, paddingLeft.toFloat()).toInt() else half
            padding.top = if (isFirstRow) MagneticUtils.dpToPx(context, paddingTop.toFloat()).toInt() else half
            padding.right = if (isLastCol) MagneticUtils.dpToPx(context, paddingRight.toFloat()).toInt() else half
            padding.bottom = if (isLastRow) MagneticUtils.dpToPx(context, paddingBottom.toFloat()).toInt() else half
            return padding
        }
    }

    companion object Defaults

    // --------------------------------------
    // ViewHolder Adapter Lifecycle
    // --------------------------------------

    /**
     * Wrapper for [View]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Integer division drops the row-kind offset and recovers the category's baseId. For
        // example, 24 / 10 * 10 = 20. This only works while every offset stays below BODY.value.
        val index: Int = (viewType / ViewType.BODY.value * ViewType.BODY.value)
        val category: Category? = categories[index]

        val layoutId = when (ViewType.fromValue(viewType)) {
            ViewType.BODY -> category?.bodyLayoutId
            ViewType.HEADER -> category?.headerLayoutId
            ViewType.PLACEHOLDER -> category?.placeholderLayoutId
            ViewType.FOOTER -> category?.footerLayoutId
        }

        // When the category or its layout for this kind is missing, a bare View with a blank
        // Category is returned so that a holder still exists. Binding it later finds no binder and
        // does nothing.
        return if (category == null || layoutId == null) {
            Holder(View(parent.context), Category())
        } else {
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            Holder(view, category)
        }
    }

    override fun onViewAttachedToWindow(holder: Holder) {
        super.onViewAttachedToWindow(holder)
        val category = holder.getCategory()
        category.holder

        // If we have a snap helper, properly dock the snapper with the given recycler
        // view; can't be an ID, must be a valid RV instance within the parent holder
        if (category.recyclerViewId != -1) {
            // findView casts without checking, so an id pointing at a view that is not a
            // RecyclerView throws here. The exception is caught and logged.
            try {
                val recyclerView: RecyclerView? = holder.findView(category.recyclerViewId)

                recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // The position is only recorded once the nested list comes to rest, not on
                    // every scroll step.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            when (val layoutMgr: RecyclerView.LayoutManager? = recyclerView.layoutManager) {
                                is LinearLayoutManager -> {
                                    scrollPositions[holder.getCategory().categoryTag] = layoutMgr.findFirstVisibleItemPosition()
                                }
                            }
                        }
                    }
                }.also { scrollListeners[holder] = it })

                holder.getTagged<SnapHelper>("SnapHelper")?.attachToRecyclerView(recyclerView)

                // Reset recycler to saved scroll position
                val pos = scrollPositions[holder.getCategory().categoryTag]
                if (pos != null && recyclerView != null) {
                    recyclerView.scrollToPosition(pos)
                }
            } catch (ex: Exception) {
                Log.d("Magnetic", "Unable to find referenced RecyclerView", ex)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: Holder) {
        super.onViewDetachedFromWindow(holder)
        val category = holder.getCategory()
        // Make sure we're detaching the actual reference
        if (holder.getCategory().baseId != category.baseId) {
            return
        }
        category.holder

        // Release the snap helper from the recycler
        holder.getTagged<SnapHelper>("SnapHelper")?.attachToRecyclerView(null)

        // If we have a RecyclerView, save the scroll position of the previous category
        if (category.recyclerViewId != -1) {
            try {
                val recyclerView: RecyclerView? = holder.findView(category.recyclerViewId)
                scrollListeners.remove(holder)?.let { recyclerView?.removeOnScrollListener(it) }
                val layoutMgr: RecyclerView.LayoutManager? = recyclerView?.layoutManager

                when (layoutMgr) {
                    is LinearLayoutManager -> {
                        scrollPositions[holder.getCategory().categoryTag] = layoutMgr.findFirstVisibleItemPosition()
                    }
                }
            } catch (ex: Exception) {
                Log.d("Magnetic", "Unable to find referenced RecyclerView", ex)
            }
        }
    }

    /**
     * Binders receive row.index, the item's index within its category, rather than the adapter
     * position. Header, footer and placeholder rows always get 0.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        val category = holder.getCategory()
        if (!category.isVisible) {
            return
        }

        // Binder choice follows the flag order placeholder, header, footer, body. A row with no
        // binder is left as is.
        val binder = when {
            row.isPlaceholder -> category.placeholderBinder
            row.isHeader -> category.headerBinder
            row.isFooter -> category.footerBinder
            else -> category.bodyBinder
        } ?: return

        binder.bind(holder, row.payload, row.index)

        // Only body rows restore the scroll position of a nested RecyclerView
        if (row.isPlaceholder || row.isHeader || row.isFooter) {
            return
        }

        if (category.recyclerViewId == -1) {
            return
        }

        if (holder.getTagged<Any>("SnapHelper") == null) {
            category.spec
        }

        // A body row restores the nested list's saved position for its category tag, if one was
        // saved.
        try {
            val pos = this.scrollPositions[category.categoryTag] ?: return
            val recycler = holder.findView<RecyclerView>(category.recyclerViewId) ?: return
            recycler.scrollToPosition(pos)
        } catch (ex: Exception) {
            Log.d("Magnetic", "Unable to find referenced RecyclerView", ex)
        }
    }

    override fun getItemCount(): Int {
        return this.rows.size
    }

    /**
     * View types encode the category and the row kind. With baseId 20, body rows give 20, headers
     * 24, placeholders 22 and footers 21. A row with several flags set is typed by the first
     * match: placeholder, then header, then footer. The result is also written back into
     * row.viewType.
     */
    override fun getItemViewType(position: Int): Int {
        val row = this.rows[position]
        val viewType = when {
            row.isPlaceholder -> row.categoryId + ViewType.PLACEHOLDER.value
            row.isHeader -> row.categoryId + ViewType.HEADER.value
            row.isFooter -> row.categoryId + ViewType.FOOTER.value
            else -> row.categoryId
        }

        row.viewType = viewType
        return row.viewType
    }

    // --------------------------------------
    // Categories
    // --------------------------------------

    private val categories: androidx.collection.ArrayMap<Int, Category> = androidx.collection.ArrayMap()

    private var nextBaseId = ViewType.BODY.value
    private var orientation: Int = LinearLayoutManager.VERTICAL

    /**
     * Category baseIds are handed out as 10, 20, 30 and so on, and they key both the categories
     * map and the view types. Rows are appended to the current list without a notify; rebuild()
     * regenerates them.
     */
    fun addCategory(category: Category) {
        category.baseId = this.nextBaseId
        this.nextBaseId += ViewType.BODY.value
        category.appendRows(this.rows)
        categories[category.baseId] = category
    }

    /**
     * Changing visibility alters the rows only after rebuild(). Until then onBindViewHolder simply
     * leaves rows of a hidden category unbound.
     */
    fun setCategoryVisible(tag: String, visible: Boolean) {
        findCategory(tag)?.apply {
            isVisible = visible
        }
    }

    fun findCategory(tag: String): Category? {
        return this.categories.values.find {
            it.categoryTag == tag
        }
    }

    /**
     * The row list is replaced and hidden categories are skipped. The layout manager is recomputed
     * because span counts may have changed, and then the whole data set is reported as changed.
     */
    open fun rebuild() {
        this.rows = mutableListOf()
        for (category in this.categories.values) {
            if (category.isVisible) {
                category.appendRows(rows)
            }
        }

        updateLayoutManager()
        notifyDataSetChanged()
    }

    // --------------------------------------
    // RecyclerView Lifecycle
    // --------------------------------------

    // Whether to use the sticky headers pattern add a StickyHeaderDecoration to the RecyclerView.
    private var stickyHeadersEnabled = false

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        attachedRecyclerView = recyclerView

        // Configure the correct layout manager.
        updateLayoutManager()

        // Handle sticky headers
        var headerIndex = 0
        while (headerIndex < recyclerView.itemDecorationCount) {
            if (recyclerView.getItemDecorationAt(headerIndex) is StickyHeaderDecoration) {
                recyclerView.removeItemDecorationAt(headerIndex)
                continue
            }
            headerIndex++
        }
        if (stickyHeadersEnabled) {
            recyclerView.addItemDecoration(StickyHeaderDecoration(recyclerView))
        }
    }

    private fun updateLayoutManager() {
        val recycler = this.attachedRecyclerView ?: return

        var useGrid: Boolean = false
        val spans: LongArray = LongArray(this.categories.size).also {
            for ((idx, category) in this.categories.values.withIndex()) {
                useGrid = useGrid || category.spanCount > 1
                it[idx] = category.spanCount.toLong()
            }
        }

        if (useGrid) {
            // The grid column count is the lcm of all category span counts. For example, spans 2
            // and 3 give 6 columns, so each body item of the 2-span category takes 6 / 2 = 3
            // columns.
            val columnCount: Int = spans.lcm().toInt()
            this.layoutManager = GridLayoutManager(recycler.context, columnCount, this.orientation, false).apply {
                setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val layoutMgr = layoutManager as GridLayoutManager
                        val maxSpan: Int = layoutMgr.spanCount

                        // Sanity check - don't allow spanning greater than what's available
                        // if we know we have a valid row item to check against
                        if (position < rows.size && position >= 0) {
                            val row = rows[position]
                            if (!row.isHeader && !row.isPlaceholder && !row.isFooter) {
                                val category: Category? = categories[row.categoryId]
                                if (category != null) {
                                    return maxSpan / category.spanCount
                                }
                            }
                        }

                        return maxSpan
                    }
                })
            }

            // While we do want to be able to allow modifying the RV item decorator, we also need
            // to support an actual spacing decorator at all times.  Remove, if for any reason
            // this adapter is being re-attached.
            var idx = 0
            while (idx < recycler.itemDecorationCount) {
                if (recycler.getItemDecorationAt(idx) is SpacingDecoration) {
                    recycler.removeItemDecorationAt(idx)
                    continue
                }
                idx++
            }

            // ...now simply add the internal SpacingDecoration (avoids owner from needing
            // to track/override .addItemDecoration()/.removeItemDecoration())
            recycler.addItemDecoration(SpacingDecoration())

        } else {
            this.layoutManager = LinearLayoutManager(recycler.context, this.orientation, false)
        }

        recycler.layoutManager = this.layoutManager
    }

    /**
     * Applies each body row's category spacing as item offsets. It is added only when a grid
     * layout manager is in use, so linear layouts get no category padding or spacing.
     */
    private inner class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // Check if the item is a header, if so ignore
            val pos: Int = parent.getChildAdapterPosition(view)
            if (pos == RecyclerView.NO_POSITION) return
            val row = rows[pos]
            if (row.isHeader || row.isFooter || row.isPlaceholder) {
                return
            }

            val category: Category? = categories[row.categoryId]
            if (category != null) {
                val pad: Rect? = category.getItemOffsets(parent.context, row)
                if (pad != null) {
                    outRect.left = pad.left
                    outRect.right = pad.right
                    outRect.top = pad.top
                    outRect.bottom = pad.bottom
                }
            }
        }
    }

    // --------------------------------------
    // Sticky Headers
    // --------------------------------------

    private class StickyHeader {
        var view: View? = null
        var row: RowItem? = null
    }

    class StickyHeaderDecoration(recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
        private var header: StickyHeader? = null
        private var headerHeight = 0

        /**
         * The sticky header is drawn, not attached as a child, so taps are caught here and
         * forwarded with performClick. Only a lift with 0 < y <= headerHeight counts.
         */
        init {
            recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                    // Handle header tap
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        if (event.y <= headerHeight && event.y > 0) {
                            onTouchEvent(rv, event)
                            return true
                        }
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
                    // Handle header tap
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        if (event.y <= headerHeight && event.y > 0) {
                            this@StickyHeaderDecoration.header!!.view!!.performClick()
                        }
                    }
                }
            })
        }

        /**
         * Each child's decoration offsets widen its bounds, so a y that falls in the gap between
         * items still matches a child. The search stops with null at the first child whose
         * category is missing.
         */
        private fun findChildAtY(recyclerView: RecyclerView, y: Int): View? {
            val adapter: CategoryRecyclerAdapter = recyclerView.adapter as CategoryRecyclerAdapter

            for (i in 0 until recyclerView.childCount) {
                val childView = recyclerView.getChildAt(i)
                val pos: Int = recyclerView.getChildAdapterPosition(childView)
                if (pos == RecyclerView.NO_POSITION) continue
                val row: RowItem = adapter.rows[pos]
                val category: Category = adapter.categories[row.categoryId] ?: return null
                val pad: Rect = category.getItemOffsets(recyclerView.context, row)

                if (childView.bottom + pad.bottom > y && childView.top - pad.top <= y) {
                    return childView
                }
            }
            return null
        }

        /**
         * The search walks backward from pos and returns the nearest header row at or above it, or
         * null if none exists.
         */
        private fun findHeaderRow(adapter: CategoryRecyclerAdapter, pos: Int): RowItem? {
            var position: Int = pos
            while (true) {
                if (adapter.rows[position].isHeader) return adapter.rows[position]
                position -= 1
                if (position < 0) return null
            }
        }

        /**
         * The header is shifted up so its bottom meets the incoming child. With top 30 and a
         * header height of 80 it is drawn at -50. headerHeight shrinks to that top, which narrows
         * the tap band.
         */
        private fun drawPushedHeader(canvas: Canvas, header: View, findChildAtY: View) {
            headerHeight = findChildAtY.top
            canvas.save()
            canvas.translate(0f, (findChildAtY.top - header.height).toFloat())
            header.draw(canvas)
            canvas.restore()
        }

        private fun drawHeader(canvas: Canvas, header: View) {
            headerHeight = header.height
            canvas.save()
            canvas.translate(0f, 0f)
            header.draw(canvas)
            canvas.restore()
        }

        private fun measureAndLayoutHeader(parent: ViewGroup, header: View) {
            // The header is measured to the parent's exact width and its own natural height, minus
            // the parent's padding, and laid out at 0,0.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

            val childWidthSpec: Int = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.paddingLeft + parent.paddingRight,
                header.layoutParams.width
            )

            val childHeightSpec: Int = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.paddingTop + parent.paddingBottom,
                header.layoutParams.height
            )

            header.measure(childWidthSpec, childHeightSpec)
            headerHeight = header.measuredHeight
            header.layout(0, 0, header.measuredWidth, headerHeight)
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)

            val topChild: View? = parent.getChildAt(0)
            val topChildPosition: Int = parent.getChildAdapterPosition(topChild ?: return)
            if (topChildPosition == RecyclerView.NO_POSITION) return

            // Our RV decorator must be attached to a CategoryRecyclerAdapter
            val adapter: CategoryRecyclerAdapter = parent.adapter as CategoryRecyclerAdapter

            // determine if header exists in the set of rows
            val hdrRow: RowItem = findHeaderRow(adapter, topChildPosition) ?: return

            // The header view is inflated and bound only when the top category changes, and is
            // reused while scrolling within one category. The header binder always receives
            // headerData and position 0.
            if (header?.row?.categoryId != hdrRow.categoryId) {
                this.header = StickyHeader().apply {
                    this.row = hdrRow
                }

                // get header category
                val category: Category? = adapter.categories[hdrRow.categoryId]

                // inflate the correct header layout for the category
                val layoutId: Int = category?.headerLayoutId ?: return
                this.header!!.view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                val holder: Holder = Holder(this.header!!.view!!, category)
                category.headerBinder?.bind(holder, category.headerData, 0)
                measureAndLayoutHeader(parent, this.header!!.view!!)
            }

            val currRow = adapter.rows[topChildPosition]

            // a transition point is reached when either a new section is reached or the header just overlaps the child view
            val transitionView: View? = findChildAtY(parent, header!!.view!!.bottom)
            val transitionPos: Int = parent.getChildAdapterPosition(transitionView ?: return)
            if (adapter.rows[transitionPos].isHeader) {
                drawPushedHeader(c, this.header!!.view!!, transitionView)
            } else {
                drawHeader(c, this.header!!.view!!)
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ViewType
    // -----------------------------------------------------------------------------------------------------------------

    enum class ViewType(val value: Int) {
        BODY(10),
        HEADER(4),
        PLACEHOLDER(2),
        FOOTER(1);

        companion object {
            fun fromValue(type: Int): ViewType {
                // The remainder after dividing by BODY.value is the row kind. For example, 24 % 10
                // = 4 gives HEADER, while 20 % 10 = 0 matches nothing and falls back to BODY.
                val t = type % BODY.value
                return values().firstOrNull { it.value == t } ?: BODY
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ViewCache
    // -----------------------------------------------------------------------------------------------------------------

    class ViewCache {
        /**
         * Views are keyed by their id as a string. The first view cached for an id is kept and
         * later ones are ignored.
         */
        private val views: HashMap<String, View> = hashMapOf()

        fun cacheView(view: View?) {
            if (view == null || views.containsKey(view.id.toString())) {
                return
            }

            views[view.id.toString()] = view
        }

        fun getCachedView(id: Int): View? {
            return views[id.toString()]
        }
    }
}
