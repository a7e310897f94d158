/*
 * Feeds a ViewPager2 from a fixed list of ready-made fragments: the page count is the list size,
 * and page n returns the nth instance.
 */
package com.b2b.contlog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class VpAdapter(activity: FragmentActivity, private val fragList: List<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragList.size

    override fun createFragment(position: Int): Fragment = fragList[position]
}
