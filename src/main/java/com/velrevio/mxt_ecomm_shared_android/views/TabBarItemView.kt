/*
 * Displays one tab of a tab bar as an icon, a title and a count badge inflated from a layout. A
 * TabBarItem assigned to tabBarItem supplies the icons and title. selectTab switches between the
 * item's normal and selected icon and tints the icon and title with unselectedColor or
 * selectedColor. Setting selectTab to true also passes the item to tabAction. The colour setters
 * repaint at once only when they match the current selection state.
 */
package com.velrevio.mxt_ecomm_shared_android.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.settings.ConfigurationsManager
import com.velrevio.mxt_ecomm_shared_android.R
import tabbar.TabBarItem

class TabBarItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Variables
    private val iconView: AppCompatImageView
    private val titleView: AppCompatTextView
    private val badgeView: AppCompatTextView

    // Properties
    var badgeCount = 0
        set(value) {
            field = value
            // Show the badge only for a positive count.
            if (value > 0) {
                badgeView.visibility = View.VISIBLE
            } else {
                badgeView.visibility = View.GONE
            }

            // Render badge
            when {
                // For example, 12 shows "9+" and 5 shows "5". A zero or negative count is still
                // written as text but stays hidden.
                value > 9 -> {
                    // Cap the displayed count at 9+
                    badgeView.text = "9+"
                }
                else -> {
                    badgeView.text = value.toString()
                }
            }
        }

    var tabBarItem: TabBarItem? = null
        set(value) {
            field = value

            // A null item leaves the previous icon and title on screen. A new item is always drawn
            // unselected, whatever selectTab holds, until selectTab is assigned again.
            if (field != null) {
                iconView.setImageResource(field!!.icon);
                titleView.text = field!!.displayName
                titleView.setTextColor(unselectedColor)
                iconView.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP)
            }
        }

    var selectTab = false
        set(value) {
            field = value
            // Without an item nothing is drawn or called, though the flag is still stored.
            tabBarItem?.let { tab ->
                if (field) {
                    iconView.setImageResource(tab.selectedIcon)
                    titleView.setTextColor(selectedColor)
                    iconView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP)
                    // Called on every assignment of true, repeats included, but never on
                    // deselection.
                    tabAction?.let { it.invoke(tab) }
                } else {
                    iconView.setImageResource(tab.icon)
                    titleView.setTextColor(unselectedColor)
                    iconView.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

    var selectedColor = Color.GRAY
        set(value) {
            field = value
            // While unselected, the new colour is only stored and is applied at the next
            // selection.
            if (selectTab) {
                titleView.setTextColor(field)
                iconView.setColorFilter(field, PorterDuff.Mode.SRC_ATOP)
            }
        }

    var unselectedColor = Color.GRAY
        set(value) {
            field = value
            if (!selectTab) {
                titleView.setTextColor(field)
                iconView.setColorFilter(field, PorterDuff.Mode.SRC_ATOP)
            }
        }

    var tabAction: ((TabBarItem) -> Unit)? = null

    init {
        // Inflating with this as the parent attaches the layout's views to this frame, so the
        // lookups below find them.
        val root = LayoutInflater.from(context).inflate(R.layout.tab_bar_item, this)
        // Register all views.
        iconView = root.findViewById(R.id.icon)
        titleView = root.findViewById(R.id.title)
        badgeView = root.findViewById(R.id.badge)

        // Setup badge view.
        badgeView.textSize = 8f

        // Render badge view.
        GradientDrawable().apply {
            // Render badge rounded corner background.
            cornerRadius = context.resources.getDimension(R.dimen.badge_corner_radius)
            // The primary colour is read once here, when the view is constructed.
            setColor(ConfigurationsManager.instance.primaryColor)
        }.also {
            badgeView.background = it
        }

        // Set default badge count.
        badgeCount = 0
    }
}
