/*
 * Robolectric tests of the login screen reached from MainActivity with no stored user. The screen
 * shows two tabs with only the phone form attached. Its info link leads to InfoLogin, whose back
 * link returns to IDActivity. Invalid entries are rejected with a toast, and no activity starts.
 */
package com.b2b.contlog

import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest : ServerTest() {

    @Test
    fun startWithoutUserShowsLoginTabs() {
        val activity = loginScreen()
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // Before any tab is chosen, exactly one fragment is attached, and it is the phone one.
        assertTrue(activity.supportFragmentManager.fragments.single() is phone)
        assertTrue(activity.findViewById<EditText>(R.id.phoneMailInsert).isShown)
    }

    @Test
    fun infoScreenAndBack() {
        loginScreen().findViewById<TextView>(R.id.viewIdInfo).performClick()
        val info = nextStarted()
        assertStarted(InfoLogin::class.java, info)
        val infoLogin = Robolectric.buildActivity(InfoLogin::class.java, info).setup().get()
        infoLogin.findViewById<TextView>(R.id.backOnLogin).performClick()
        assertStarted(IDActivity::class.java, nextStarted())
    }

    @Test
    fun wrongInputGivesToastAndStartsNothing() {
        val activity = loginScreen()
        // The inputs are blank, a nine-digit number and a mail address without a dot, and each
        // expects its own toast.
        for ((input, toast) in listOf(
            "  " to "Введите телефон или почту",
            "890090090" to "Введите номер в формате 89009009090",
            "user@mail" to "Введите корректный адрес почты"
        )) {
            enter(activity, R.id.phoneMailInsert, input)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // No activity is started for any of these inputs.
            assertNull(nextStarted())
        }
    }
}
