/*
 * Supplies the tutorial pager with one page fragment per position, each built from the item at
 * that index. The reported count is fixed at three, and `items.size` is only written to the debug
 * log.
 */
package com.vallero.homeserviceswebkittemplate.shared.tutorial

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import fragments.TutorialPageFragment

internal class TutorialPagerAdapter(
    fa: FragmentActivity, private val items: List<TutorialItem>
) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int {
        Log.d("Tutorial Act", "data size " + items.size)
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return TutorialPageFragment.newInstance(items[position])
    }

}
