/*
 * Builds a full-screen variant picker over the current activity: a MotionLayout drawer holding a
 * row of attribute-group buttons and, for the chosen group, a strip of value tiles. create
 * attaches the drawer, sets the starting product, builds the buttons and tiles from the product
 * information, then animates the drawer open. Clicking a group button changes which tiles appear
 * in the strip. Clicking a tile picks the variant whose attributes best match and reports it
 * through the listener. Closing animates the drawer shut, notifies the listener and detaches the
 * drawer from its parent.
 */
package com.vallero.homeserviceswebkittemplate.shared.visualizer

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.forEach

import com.bobsfurniture.retail.R
import com.bumptech.glide.Glide
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils

import java.util.Locale

class VisualizerVariantDrawer(context: Context, initialProduct: VisualizerProduct) :
    FrameLayout(context) {
    /**
     * Callbacks to the owner. onProductChanged fires on every setCurrentProduct call, including
     * the initial one in create and the case where a tile click resolves to the product already
     * shown. onDismiss fires when a collapse transition completes, just before the drawer removes
     * itself.
     */
    interface VariantListener {
        fun onDismiss()
        fun onProductChanged(product: VisualizerProduct)
    }

    companion object {
        /**
         * Returns null when no activity is current, so nothing is attached. The order matters: the
         * listener is set before setCurrentProduct so the owner hears about the starting product,
         * and buttons and tiles exist before expandDrawer starts the opening animation.
         */
        fun create(delegate: VariantListener, productInformation: VisualizerProductInformation): VisualizerVariantDrawer? {
            val application = WebkitApplication.getInstance().currentActivity ?: return null
            // With no explicit product, the first variant is used, so this path needs at least one
            // variant.
            val product = productInformation.product ?: productInformation.variants.first()
            val drawer = VisualizerVariantDrawer(application, product)
            drawer.listener = delegate
            application.addContentView(
                drawer,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            drawer.setCurrentProduct(product)
            drawer.setProductInformation(productInformation)
            drawer.expandDrawer()
            return drawer
        }
    }

    private var listener: VariantListener? = null

    // Set by the close button so the drawer is removed once the collapse transition completes.
    private var _dismissing = false

    private val _attributeFlow: Flow
    private val _valueLabel: AppCompatTextView
    /**
     * Name of the attribute group whose tiles are shown. It starts as "" so that selectValue("")
     * with no groups returns early and changes nothing.
     */
    private var _selectedValue = ""
    private var _information: VisualizerProductInformation? = null
    private val _selectionLayout: LinearLayout
    private val _motionLayout: MotionLayout
    private val _attributesLayout: MotionLayout

    /**
     * Holds the tiles for every group, but only the tiles of the selected group are attached to
     * _selectionLayout at any time. The set keeps insertion order, so tiles appear in the order
     * the information listed them.
     */
    private val _attributeTiles = mutableSetOf<AttributeTile>()

    /**
     * The product currently shown. Tile clicks compare against and replace it.
     */
    private var _product = initialProduct

    init {
        this._valueLabel = AppCompatTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textSize = 14f
            setTextColor(Color.WHITE)
            val padding = MagneticUtils.dpToPx(context, 8f).toInt()
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER
        }
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot true adds the layout to this drawer, so the findViewById
        // calls below look inside it.
        inflater.inflate(R.layout.view_visualizer_variants, this, true).layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this._attributeFlow = findViewById(R.id.variantAttributeFlow)
        this._selectionLayout = findViewById(R.id.variantAttributeSelectionFlow)
        this._motionLayout = findViewById<MotionLayout>(R.id.variantDrawerMotionLayout).apply {
            setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(
                    motionLayout: MotionLayout?,
                    startId: Int,
                    endId: Int
                ) {
                }

                override fun onTransitionChange(
                    motionLayout: MotionLayout?,
                    startId: Int,
                    endId: Int,
                    progress: Float
                ) {
                }

                // Either reaching the collapsed state or any completion after the close button was
                // pressed ends the drawer's life. The flag is cleared, the owner is told, and the
                // drawer detaches itself, so it cannot be reused afterwards.
                override fun onTransitionCompleted(view: MotionLayout?, currentId: Int) {
                    if (currentId == R.id.variantDrawerCollapsed || _dismissing) {
                        _dismissing = false
                        listener?.onDismiss()
                        (this@VisualizerVariantDrawer.parent as? ViewGroup)?.removeView(this@VisualizerVariantDrawer)
                    }
                }

                override fun onTransitionTrigger(
                    motionLayout: MotionLayout?,
                    triggerId: Int,
                    positive: Boolean,
                    progress: Float
                ) {
                }
            })
        }
        this._attributesLayout = findViewById(R.id.variantDrawerAttributes)
        // Added before any group buttons, so close is always the first entry in the flow.
        addAttributeButton(context,"close")
        reloadLayouts()
    }

    private fun addAttributeButton(context: Context, attributeName: String) {
        val button = AttributeButton(context, attributeName)
        _attributeFlow.addToFlow(button, _attributesLayout)
    }

    /**
     * Replaces the clicked attribute's group in the current product's attributes and picks the
     * variant sharing the most attributes with that wanted set. Groups with one value or fewer are
     * ignored because there is nothing to switch to.
     */
    private fun selectAttribute(attribute: VisualizerProduct.Attribute) {
        val count = _information?.attributes?.get(attribute.name)?.size ?: 0
        if (count > 1) {
            val productAttributes = _product.attributes.toMutableSet()
            productAttributes.removeAll { it.name == attribute.name }
            productAttributes.add(attribute)

            var bestMatch = _product
            var matchCount = 0
            // Example: current product {red, S}, clicked M, so the wanted set is {red, M}.
            // Variants (red,S)=1, (red,M)=2 and (blue,M)=1 give (red,M), because the later 1 does
            // not reach 2. Matching relies on Attribute equality.
            _information?.variants?.forEach {
                val attirbuteMatches = it.attributes.toMutableSet().intersect(productAttributes)
                // Because of >=, ties go to the later variant. A variant with zero matches still
                // beats the starting count of 0, so any non-empty variant list yields a variant
                // rather than _product.
                if (attirbuteMatches.count() >= matchCount) {
                    bestMatch = it
                    matchCount = attirbuteMatches.count()
                }
            }

            setCurrentProduct(bestMatch)
            _attributeTiles.forEach {
                // Within the clicked attribute's group, only the clicked tile stays selected.
                // Tiles in other groups follow the chosen product's attributes.
                it.isSelected = if (it.attribute.name == attribute.name) it.attribute == attribute
                else it.attribute in _product.attributes
            }
        }
    }

    /**
     * Compares display width and height. A square display and a missing WindowManager both count
     * as portrait.
     */
    private fun isLandscape(): Boolean {
        val windowManager: WindowManager? =
            context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        windowManager?.let {
            val size = Point()
            windowManager.defaultDisplay.getSize(size)
            if (size.x > size.y) return true
        }
        return false
    }

    private fun expandDrawer() {
        _motionLayout.transitionToEnd()
    }

    /**
     * value is a group name. It marks the matching group button selected, then rebuilds the strip
     * as the label followed by that group's tiles, and reloads layouts so the constraints see the
     * new children.
     */
    private fun selectValue(value: String) {
        if (_selectedValue == value) return
        _selectedValue = value
        _valueLabel.setText(value)
        _attributesLayout.forEach { child ->
            if (child is AttributeButton) {
                child.isSelected = child.attributeName == value
            }
        }
        // Tiles from the previous group are detached here but stay in _attributeTiles with their
        // selection state, so switching back shows them unchanged.
        _selectionLayout.removeAllViews()
        _selectionLayout.addView(_valueLabel)
        _attributeTiles.filter { it.attribute.name == value }.forEach {
            _selectionLayout.addView(it)
        }
        reloadLayouts()
    }

    /**
     * Landscape stacks the strip vertically across the full width with tiles centred horizontally.
     * Portrait lays it out as a full-height horizontal row. Each tile also gets its text width cap
     * for that orientation.
     */
    private fun updateLayout() {
        val isLandscape = isLandscape()
        _selectionLayout.forEach {
            (it as? AttributeTile)?.applyOrientation(isLandscape())
        }
        _selectionLayout.orientation =
            if (isLandscape) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        _selectionLayout.gravity = if (isLandscape) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
        _selectionLayout.layoutParams =
            LayoutParams(
                if (isLandscape) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
                if (isLandscape) LayoutParams.WRAP_CONTENT else LayoutParams.MATCH_PARENT,
            )
        _selectionLayout.invalidate()
        _selectionLayout.requestLayout()
    }

    private fun setCurrentProduct(product: VisualizerProduct) {
        _product = product
        listener?.onProductChanged(product)
    }

    /**
     * Expects to run once after construction. Each attribute name adds one button after close and
     * one tile per value. Afterwards the first group is shown and the tiles matching the current
     * product are marked selected.
     */
    private fun setProductInformation(information: VisualizerProductInformation?) {
        this._information = information
        information?.attributes?.keys?.forEach { name ->
            addAttributeButton(context, name)
            information.attributes[name]?.forEach { attribute ->
                _attributeTiles.add(AttributeTile(context, attribute))
            }
        }
        // With no attributes this passes "", which selectValue ignores, so the strip stays empty.
        selectValue(information?.attributes?.keys?.firstOrNull() ?: "")
        _product.attributes.forEach { attribute ->
            _attributeTiles.filter { it.attribute == attribute }.forEach {
                it.isSelected = true
            }
        }
    }

    /**
     * Starting the reverse transition leads to removal only through the completion check in init:
     * reaching variantDrawerCollapsed, or _dismissing having been set.
     */
    fun collapseDrawer() {
        _motionLayout.transitionToStart()
    }

    /**
     * One group button: an icon above the group name, with a background that follows its selected
     * state.
     */
    inner class AttributeButton(context: Context, val attributeName: String) : RelativeLayout(context) {
        init {
            // A generated id gives the button an identity that flow and constraint layouts can
            // reference.
            id = ViewCompat.generateViewId()
            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.variantUnselectedBackground
                )
            )
            layoutParams = LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT
            )

            LinearLayout(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                gravity = Gravity.CENTER_HORIZONTAL
                orientation = LinearLayout.VERTICAL
                this@AttributeButton.addView(this)
                AppCompatImageView(context).apply {
                    val imageSize = MagneticUtils.dpToPx(context, 50f).toInt()
                    layoutParams = LinearLayout.LayoutParams(
                        imageSize,
                        imageSize
                    )
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // Names other than the four listed get no icon, only the text label below.
                    when (attributeName.lowercase(Locale.ROOT)) {
                        "close".lowercase(Locale.ROOT) -> setImageResource(R.drawable.ic_attr_close)
                        "color" -> setImageResource(R.drawable.ic_attr_color)
                        "size" -> setImageResource(R.drawable.ic_attr_size)
                        "orientation" -> setImageResource(R.drawable.ic_attr_orientation)
                    }
                }.let {
                    this@apply.addView(it)
                }
                AppCompatTextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val padding = MagneticUtils.dpToPx(context, 4f).toInt()
                    setPadding(padding, padding, padding, padding)
                    setTextColor(Color.WHITE)
                    textSize = 10f
                    text = attributeName
                    gravity = Gravity.CENTER
                }.let {
                    this@apply.addView(it)
                }
            }

            // close posts an analytics event, sets _dismissing so the completion handler removes
            // the drawer, and starts collapsing. Any other name shows that group's tiles.
            setOnClickListener() {
                val closeText = "close"
                when (attributeName.lowercase()) {
                    closeText -> {
                        MXT3DCloudFragment.PostAnalyticsEvent("AR",
                            "Product Swap", MXTAnalyticsEventActionEnum.VCEventActionSelect, "Dismiss", "")
                        _dismissing = true
                        collapseDrawer()
                    }
                    else -> selectValue(attributeName)
                }
            }
        }

        /**
         * Swaps between the selected and unselected background colours whenever selection changes,
         * including calls from selectValue.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (selected) R.color.variantSelectedBackground
                    else R.color.variantUnselectedBackground
                )
            )
        }
    }

    /**
     * One value tile. It shows a swatch or a text label, and clicking it drives selectAttribute.
     */
    private inner class AttributeTile(context: Context, val attribute: VisualizerProduct.Attribute) :
        FrameLayout(context) {

        /**
         * Metadata with a color or url key gives an image swatch. Otherwise the tile shows the
         * attribute value as text.
         */
        private val _valueView =
            if (attribute.metadata["color"] != null || attribute.metadata["url"] != null) createSwatch(
                context
            ) else createTextView(
                context
            )

        private fun createSwatch(context: Context): View {
            val view = AppCompatImageView(context)
            val size = context.resources.getDimension(R.dimen.visualizerAttributeImageSize).toInt()
            view.layoutParams =
                LayoutParams(size, size)
            // The "as String?" cast needs these metadata values to be strings or absent, and
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
            val color: String? = attribute.metadata["color"] as String?
            if (color != null) {
                view.setBackgroundColor(Color.parseColor(color))
            }
            val swatchUrl: String? = attribute.metadata["url"] as String?
            if (swatchUrl != null) {
                // The loaded image is drawn over any background colour set above.
                Glide.with(view).load(swatchUrl).into(view)
            }
            return view
        }

        private fun createTextView(context: Context): View {
            val view = AppCompatTextView(context)
            val layoutParams =
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            view.minWidth = MagneticUtils.dpToPx(context, 95f).toInt()
            view.layoutParams = layoutParams
            view.setBackgroundColor(Color.LTGRAY)
            view.setTextColor(Color.WHITE)
            view.textSize = 16f
            val padding = MagneticUtils.dpToPx(context, 8f).toInt()
            view.setPadding(padding, padding, padding, padding)
            view.setText(attribute.value)
            view.gravity = Gravity.CENTER
            return view
        }

        init {
            id = ViewCompat.generateViewId()
            // LinearLayout parameters, because tiles live in the LinearLayout _selectionLayout.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The padding leaves a 4dp band around the value view, so the white selected
            // background shows as a frame around the swatch or label.
            val padding = MagneticUtils.dpToPx(context, 4f).toInt()
            setPadding(padding, padding, padding, padding)
            addView(_valueView)

            setOnClickListener() {
                selectAttribute(attribute)
            }
        }

        fun applyOrientation(landscape: Boolean) {
            // Only text tiles have a width cap: 70dp in landscape, and uncapped otherwise.
            val label = _valueView as? AppCompatTextView
            label?.let {
                label.maxWidth = if (landscape) MagneticUtils.dpToPx(
                    it.context,
                    70f
                ).toInt() else Int.MAX_VALUE
            }
        }

        /**
         * White marks the selected tile. Transparent leaves only the value view visible.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            setBackgroundColor(if (selected) Color.WHITE else Color.TRANSPARENT)
        }
    }

    /**
     * Reloads both motion scenes from XML so their constraints take in views added since the last
     * load, such as new group buttons or a new tile set. It then reapplies the
     * orientation-dependent strip layout.
     */
    fun reloadLayouts() {
        _motionLayout.loadLayoutDescription(R.xml.visualizer_variant_drawer_motion_scene)
        _motionLayout.invalidate()
        _motionLayout.requestLayout()

        _attributeFlow.invalidate()
        _attributeFlow.requestLayout()

        _attributesLayout.loadLayoutDescription(R.xml.visualizer_variant_drawer_attribute_scene)
        _attributesLayout.invalidate()
        _attributesLayout.requestLayout()

        updateLayout()
    }
}
