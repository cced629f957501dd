package tabbar

import androidx.annotation.DrawableRes

/**
 * One bottom tab: its order, its icons and its title.
 */
data class TabBarItem(
    val position: Int?,
    @DrawableRes val icon: Int,
    @DrawableRes val selectedIcon: Int,
    val displayName: String,
    val accessibilityIdentifier: String
)
