/*
 * Robolectric tests of sign-in against the local ContlogServer started by ServerTest. A stored
 * user either opens the portal or, when the server rejects it or cannot be reached, leads back to
 * login or a restart. Sign-in by identifier, by phone and code, and by mail and code each ends in
 * WebClient with the account id stored. A malformed server answer only shows toasts. WebClient
 * loads the base URL with the ka parameter.
 */
package com.b2b.contlog

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SignInTest : ServerTest() {

    /**
     * Stores a user row with method "key" before MainActivity starts, so start-up takes the
     * stored-user path.
     */
    private fun startWithStoredUser(id: String) {
        db.addUser(User(true).apply { this.id = id; methodAuth = "key" })
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Checks a successful sign-in: WebClient opened with the id as kaKey, the welcome toast shown
     * and the id stored.
     */
    private fun assertPortal(id: String, portal: Intent) {
        assertStarted(WebClient::class.java, portal)
        assertEquals(id, portal.getStringExtra("kaKey"))
        assertEquals("Добро пожаловать!", ShadowToast.getTextOfLatestToast())
        assertEquals(id, db.getKey())
    }

    @Test
    fun startWithValidStoredUserOpensPortal() {
        startWithStoredUser("AB123")
        assertPortal("AB123", answered())
    }

    @Test
    fun startWithExpiredUserOrNoServer() {
        startWithStoredUser("ZZ999")
        // A rejected stored id leads back to the login screen and leaves the table empty.
        assertStarted(IDActivity::class.java, answered())
        assertEquals("Срок действия идентификатора устарел, требуется повторный вход", ShadowToast.getTextOfLatestToast())
        assertFalse(db.getUser())

        // Nothing is expected to listen on port 1, so the request fails through onFailure.
        // MainActivity is then started again with FLAG_ACTIVITY_CLEAR_TOP, and a connection-error
        // toast appears.
        System.setProperty("contlog.url", "http://127.0.0.1:1/")
        startWithStoredUser("AB123")
        val again = answered()
        assertStarted(MainActivity::class.java, again)
        assertTrue(again.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка подключения: "))
    }

    @Test
    fun signInByIdentifier() {
        val activity = loginScreen()
        // 12345 is expected to match no account, so the login screen comes back with the
        // no-such-user toast.
        enter(activity, R.id.phoneMailInsert, "12345")
        assertStarted(IDActivity::class.java, answered())
        assertEquals("Такого пользователя не существует", ShadowToast.getTextOfLatestToast())

        enter(activity, R.id.phoneMailInsert, "AB123")
        assertPortal("AB123", answered())
    }

    private fun codeScreen(phoneOrMail: String, text: String): smsCode {
        enter(loginScreen(), R.id.phoneMailInsert, phoneOrMail)
        val intent = answered()
        assertStarted(smsCode::class.java, intent)
        val activity = Robolectric.buildActivity(smsCode::class.java, intent).setup().get()
        assertEquals(text, activity.findViewById<TextView>(R.id.textInfo).text.toString())
        return activity
    }

    @Test
    fun signInByPhoneAndCode() {
        val activity = codeScreen("89001234567", "Код отправлен в SMS на номер 89001234567")
        enter(activity, R.id.codeInsert, "wrong")
        // The answer arrives on an OkHttp thread, so await keeps idling the main looper until this
        // toast is the latest.
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Неверный код" } }
        assertNull(nextStarted())
        // A wrong code must leave the database empty.
        assertFalse(db.getUser())

        // lastCode reads the code the server printed for this phone in its output.
        enter(activity, R.id.codeInsert, lastCode("89001234567"))
        assertPortal("AB123", await { nextStarted() })
    }

    @Test
    fun codeCheckWithBrokenServerAnswer() {
        val activity = codeScreen("89001234567", "Код отправлен в SMS на номер 89001234567")
        var status = 500
        // A bare HttpServer answers every request with the body "{}" and the current status, first
        // 500 and then 200.
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(status, 2); it.responseBody.write("{}".toByteArray()); it.close() }
            start()
        }
        System.setProperty("contlog.url", "http://127.0.0.1:${broken.address.port}/")
        // With 500, ApiService reports "HTTP 500". With 200 and "{}", onSuccess runs, the missing
        // status throws a JSONException, and it is reported as "No value for status".
        for (toast in listOf("Ошибка подключения: HTTP 500", "Ошибка подключения: No value for status")) {
            enter(activity, R.id.codeInsert, "1234")
            await { ShadowToast.getTextOfLatestToast().takeIf { it == toast } }
            // Switches the server to 200 for the next round.
            status = 200
        }
        broken.stop(0)
        // Neither broken answer may open a screen.
        assertNull(nextStarted())
    }

    @Test
    fun signInByMailAndCode() {
        val activity = codeScreen("vasiliev@example.com", "Код отправлен на почту vasiliev@example.com")
        enter(activity, R.id.codeInsert, lastCode("vasiliev@example.com"))
        assertPortal("QW789", await { nextStarted() })
    }

    @Test
    fun portalLoadsPageForKaKey() {
        val intent = Intent().putExtra("kaKey", "AB123")
        val activity = Robolectric.buildActivity(WebClient::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.contlogWebView)
        assertEquals(System.getProperty("contlog.url") + "?ka=AB123", shadowOf(webView).lastLoadedUrl)
    }
}
