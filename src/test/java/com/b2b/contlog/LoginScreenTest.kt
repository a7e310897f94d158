package com.b2b.contlog

import android.content.Intent
import android.os.Looper
import android.widget.Button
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    private fun nextStarted(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun loginScreen(): IDActivity {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = nextStarted()!!
        assertEquals(IDActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(IDActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun startWithoutUserShowsLoginTabs() {
        val activity = loginScreen()
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        assertTrue(activity.supportFragmentManager.fragments.single() is phone)
        assertTrue(activity.findViewById<EditText>(R.id.phoneMailInsert).isShown)
    }

    @Test
    fun infoScreenAndBack() {
        val activity = loginScreen()
        activity.findViewById<TextView>(R.id.viewIdInfo).performClick()
        val info = nextStarted()!!
        assertEquals(InfoLogin::class.java.name, info.component!!.className)
        val infoLogin = Robolectric.buildActivity(InfoLogin::class.java, info).setup().get()
        infoLogin.findViewById<TextView>(R.id.backOnLogin).performClick()
        assertEquals(IDActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun wrongInputGivesToastAndStartsNothing() {
        val activity = loginScreen()
        val field = activity.findViewById<EditText>(R.id.phoneMailInsert)
        val button = activity.findViewById<Button>(R.id.check_button)
        for ((input, toast) in listOf(
            "  " to "Введите телефон или почту",
            "890090090" to "Введите номер в формате 89009009090",
            "user@mail" to "Введите корректный адрес почты"
        )) {
            field.setText(input)
            button.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertNull(nextStarted())
        }
    }
}
