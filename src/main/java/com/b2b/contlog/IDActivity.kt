/*
 * Hosts a two-tab screen where a ViewPager2 shows the phone and qrCode fragments through
 * VpAdapter. TabLayoutMediator gives each tab the icon and title found at its page index.
 */
package com.b2b.contlog

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class IDActivity : AppCompatActivity() {

    /**
     * fragList, iconList and titleList are read by the same index, so all three must keep the same
     * length and order.
     */
    private val fragList = listOf<Fragment>(
        phone.newInstance(),
        qrCode.newInstance()
    )

    private val iconList = listOf(
        R.drawable.dialing_number,
        R.drawable.qr_code
    )

    private val titleList = listOf(
        "Телефон",
        "QR-код"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id)

        val layout = findViewById<TabLayout>(R.id.tabLayout)
        val adapter = VpAdapter(this, fragList)
        val pager = findViewById<ViewPager2>(R.id.placeholder)

        pager.adapter = adapter
        TabLayoutMediator(layout, pager, { tab, i ->
            tab.setIcon(iconList[i])
            tab.text = titleList[i]
        }).attach()

    }
}
