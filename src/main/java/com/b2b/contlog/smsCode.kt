/*
 * Handles the code step of sign-in. It decodes the server's earlier answer from the data extra and
 * shows its message text. On each button press it posts the typed code with the phone or mail that
 * answer named. A true status stores the user with the returned id and opens WebClient with that
 * id as kaKey; any other answer or failure only shows a toast.
 */
package com.b2b.contlog

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

class smsCode : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_code)

        val user = jsonDecode(intent.getStringExtra("data").toString())
        // An answer without a message throws here; its tel or mail field is sent back with the
        // code.
        val message = user.message!!
        findViewById<TextView>(R.id.textInfo).text = message.text

        val codeInsert = findViewById<EditText>(R.id.codeInsert)
        val checkButton = findViewById<Button>(R.id.check_button)
        checkButton.setOnClickListener {
            val code = codeInsert.text.toString().trim()
            // methodAuth picks the channel: only "phone" uses the SMS form, and every other value,
            // including an empty one, uses the mail form.
            val postData = if (user.methodAuth == "phone") {
                getPhoneSmsJSON(message.tel, code)
            } else {
                getMailSmsJSON(message.mail, code)
            }
            checkCode(user, postData)
        }
    }

    private fun checkCode(user: User, postData: JSONObject) {
        ApiClient.apiService.makeRequest(object : RequestCallback {
            override fun onSuccess(response: String) {
                val jsonObject = JSONObject(response)
                // Compares against Boolean true, so a status given as the string "true" counts as
                // a wrong code. A missing status throws JSONException, which ApiService reports as
                // a failure.
                if (jsonObject.get("status") == true) {
                    // On success the server's message.text carries the account id.
                    user.id = jsonDecode(response).message!!.text
                    // The database write, the toast and startActivity go to the UI thread because
                    // this callback runs on an OkHttp thread.
                    runOnUiThread {
                        dbHelper(this@smsCode, null).addUser(user)
                        Toast.makeText(this@smsCode, "Добро пожаловать!", Toast.LENGTH_SHORT).show()
                        val myIntent = Intent(this@smsCode, WebClient::class.java)
                        myIntent.putExtra("kaKey", user.id)
                        startActivity(myIntent)
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this@smsCode, "Неверный код", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(error: String) {
                runOnUiThread {
                    Toast.makeText(this@smsCode, "Ошибка подключения: $error", Toast.LENGTH_SHORT).show()
                }
            }
        }, postData)
    }
}
