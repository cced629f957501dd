package ids

import com.bobsfurniture.retail.R

/**
 * View ids of the app's layouts under the names the screens use.
 */
object ViewIds {
    // MainActivity finds the same WebView as R.id.wvMain.
    val webView = R.id.wvMain
    val backButton = R.id.backButton
    val forwardButton = R.id.forwardButton
    val reloadButton = R.id.reloadButton
    val detailHeader = R.id.detailHeader
    val swipeRefreshInbox = R.id.swipeRefreshInbox
    val recyclerViewInbox = R.id.recyclerViewInbox
    val next_button = R.id.next_button
    val skip = R.id.skip
    val constraint = R.id.constraint
    val moreHeader = R.id.moreHeader
    val notificationSwitch = R.id.notificationSwitch
    // The debug menu's "View all AR products" row.
    val arProductsLayout = R.id.viewAllARProductsBackground
    val filterButton = R.id.filterButton
    val productList = R.id.productList
}
