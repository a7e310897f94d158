/*
 * Entry screen that picks a route from the locally stored login. If dbHelper reports a user, it
 * opens LoadActivity and sends the stored key through ApiClient to be checked. Otherwise it opens
 * IDActivity. checkCurrentUser handles the reply: a true status opens WebClient with the key, and
 * any other status clears the store and returns to IDActivity.
 */
package com.b2b.contlog

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import org.json.JSONObject

class MainActivity : ComponentActivity() {

    fun checkCurrentUser(kaKey: String, postData: JSONObject) {
        ApiClient.apiService.makeRequest(object : RequestCallback {
            override fun onSuccess(response: String) {
                val json = JSONObject(response)
                val db = dbHelper(this@MainActivity, null)
                // Only a boolean true passes this check. A string "true" or any other value takes
                // the else branch. A missing status key makes get throw, as does a response that
                // is not valid JSON.
                if (json.get("status") == true) {
                    // The callback may run off the main thread, so UI work is posted with
                    // runOnUiThread.
                    runOnUiThread {
                        Toast.makeText(
                            this@MainActivity,
                            "Добро пожаловать!",
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent(this@MainActivity, WebClient::class.java)
                        intent.putExtra("kaKey", kaKey)
                        startActivity(intent)
                    }
                } else {
                    runOnUiThread {
                        // Clears the local store before sending the user to sign in again.
                        db.truncate()
                        Toast.makeText(
                            this@MainActivity,
                            "Срок действия идентификатора устарел, требуется повторный вход",
                            Toast.LENGTH_SHORT
                        ).show()
                        startActivity(Intent(this@MainActivity, IDActivity::class.java))
                    }
                }
            }

            override fun onFailure(error: String) {
                runOnUiThread {
                    Toast.makeText(
                        this@MainActivity,
                        "Ошибка подключения: $error",
                        Toast.LENGTH_SHORT
                    ).show()
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity,
                    // and the restart repeats the stored-key check.
                    startActivity(Intent(this@MainActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }
            }
        }, postData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val db = dbHelper(this, null)

        if (db.getUser()) {
            startActivity(Intent(this, LoadActivity::class.java))
            val kaKey = db.getKey()
            val postData = getKeyJSON(kaKey)

            checkCurrentUser(kaKey, postData)
        } else {
            startActivity(Intent(this, IDActivity::class.java))
        }
    }

}
