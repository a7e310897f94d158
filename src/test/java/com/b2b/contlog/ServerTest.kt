package com.b2b.contlog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import contlog.ContlogServer
import contlog.readAccounts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

// Starts the Contlog server's stand-in on a free port and points the app's contlog.url at it.
abstract class ServerTest {
    private val output = ByteArrayOutputStream()
    /**
     * Port 0 takes a free port. Codes the server "sends" go to output, where lastCode reads them.
     */
    private val server = ContlogServer(0, readAccounts(File("stubs/accounts.csv")), PrintStream(output, true))
    /**
     * A new helper on each read, all over the app's single database file.
     */
    val db get() = dbHelper(RuntimeEnvironment.getApplication(), null)

    @Before
    fun startServer() {
        server.start()
        // Set before each test. ApiService reads contlog.url on every request, so this takes
        // effect at once.
        System.setProperty("contlog.url", "http://127.0.0.1:${server.port}/")
    }

    @After
    fun stopServer() = server.stop()

    // The last code that the server "sent" to this phone or address.
    fun lastCode(to: String): String =
        output.toString().lines().last { it.contains(" $to: ") }.substringAfterLast(": ")

    /**
     * Removes and returns the next started intent, or null when there is none.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    // Runs the main looper until what() gives a value: the answers come from OkHttp's threads.
    fun <T> await(what: () -> T?): T {
        // Gives up after 10 seconds, polling every 10 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    // The activity that the server's answer opened, with LoadActivity shown before it.
    fun answered(): Intent {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        val intent = await {
            // LoadActivity's intent is passed over, so the wait ends only on the answer's screen.
            started.peekNextStartedActivity()?.takeUnless { it.component!!.className == LoadActivity::class.java.name }
        }
        // The answer's intent is consumed first, and LoadActivity's must follow it in the queue.
        started.nextStartedActivity
        assertStarted(LoadActivity::class.java, nextStarted())
        return intent
    }

    fun assertStarted(activity: Class<*>, intent: Intent?) =
        assertEquals(activity.name, intent!!.component!!.className)

    // MainActivity with no stored user, then the login screen, with its phone form shown.
    fun loginScreen(): IDActivity {
        // With no stored user, MainActivity must start IDActivity.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = nextStarted()
        assertStarted(IDActivity::class.java, intent)
        return Robolectric.buildActivity(IDActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Both the field and check_button must exist in the activity's layout.
     */
    fun enter(activity: Activity, field: Int, text: String) {
        activity.findViewById<EditText>(field).setText(text)
        activity.findViewById<Button>(R.id.check_button).performClick()
    }
}
