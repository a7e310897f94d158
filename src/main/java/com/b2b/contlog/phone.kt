/*
 * Lets the user sign in with a typed phone number, email or five-character key, sends a matching
 * request body to the server and picks the next screen from the reply. The button handler sorts
 * the input, starts LoadActivity and calls checkIDNewUser. That method's callback then either
 * passes the decoded User to smsCode, saves a key user through dbHelper and opens WebClient, or
 * sends the user back to IDActivity. The callback's UI work depends on mContext, which onAttach
 * fills in before any view exists.
 */
package com.b2b.contlog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject

class phone : Fragment() {
    lateinit var rootView: View
    /**
     * Set in onAttach and cast to Activity inside the request callback to reach runOnUiThread, so
     * the fragment must still be attached to an Activity when the server answers.
     */
    lateinit var mContext : Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_phone, container, false)

        val phoneOrMailInput = rootView.findViewById<EditText>(R.id.phoneMailInsert)
        val checkButton = rootView.findViewById<Button>(R.id.check_button)

        // Tapping this text opens InfoLogin and has no effect on the sign-in input.
        val id = rootView.findViewById<TextView>(R.id.viewIdInfo)
        id.setOnClickListener() {

            val intent = Intent(rootView.context, InfoLogin::class.java)
            startActivity(intent)
        }

        checkButton.setOnClickListener {
            val trimmedPhoneOrMail = phoneOrMailInput.text.toString().trim()
            // Branch order matters: the digit branch skips length 5, so a five-digit string falls
            // through to the key branch. A string holding "@" is treated as email even if it is
            // five characters long. Any other non-digit text without "@" whose length is not 5
            // matches no branch, and nothing happens.
            when {
                trimmedPhoneOrMail.isEmpty() -> {
                    Toast.makeText(rootView.context, "Введите телефон или почту", Toast.LENGTH_SHORT).show()
                }
                trimmedPhoneOrMail.matches(Regex("[0-9]+")) && trimmedPhoneOrMail.length != 5 -> {
                    // Only 11 digits are accepted, and the first digit is dropped for the id:
                    // "89009009090" gives kaID "9009009090", while getPhoneJSON gets the full
                    // string.
                    if (trimmedPhoneOrMail.length == 11) {
                        startActivity(Intent(rootView.context, LoadActivity ::class.java))
                        checkIDNewUser(rootView, this, trimmedPhoneOrMail.takeLast(10), getPhoneJSON(trimmedPhoneOrMail), "phone")
                    } else {
                        Toast.makeText(rootView.context, "Введите номер в формате 89009009090", Toast.LENGTH_SHORT).show()
                    }
                }
                // The whole trimmed text must match Patterns.EMAIL_ADDRESS, and the address is
                // used unchanged as both the id and the request content.
                trimmedPhoneOrMail.contains("@")-> {
                    if (Patterns.EMAIL_ADDRESS.matcher(trimmedPhoneOrMail).matches()) {
                        startActivity(Intent(rootView.context, LoadActivity ::class.java))
                        checkIDNewUser(
                            rootView,
                            this,
                            trimmedPhoneOrMail,
                            getMailJSON(trimmedPhoneOrMail),
                            "mail"
                        )
                    } else {
                        Toast.makeText(rootView.context, "Введите корректный адрес почты", Toast.LENGTH_SHORT).show()
                    }
                }
                // Any five-character input that reached this branch is sent as a key without
                // further checks.
                trimmedPhoneOrMail.length == 5 -> {
                    startActivity(Intent(rootView.context, LoadActivity ::class.java))
                    checkIDNewUser(
                        rootView,
                        this,
                        trimmedPhoneOrMail,
                        getKeyJSON(trimmedPhoneOrMail),
                        "key"
                    )
                }
            }
        }

        return rootView
    }

    /**
     * Posts postData through ApiClient and acts on the reply. The phone parameter is the calling
     * fragment, used only for its mContext, and method is stored in the User so the next screen
     * knows which input type was used.
     */
    private fun checkIDNewUser(rootView: View, phone: phone, kaID: String, postData: JSONObject, method : String) {
        ApiClient.apiService.makeRequest(object : RequestCallback {
            override fun onSuccess(response: String) {
                val jsonObject = JSONObject(response)
                Log.d("checkIDNewUser", "onSuccess: $response")
                // The value is compared with the Boolean true, so only a JSON literal true passes.
                // A string "true" or the number 1 goes to the not-found branch.
                val status = jsonObject.get("status")

                if (status == true) {
                    try {
                        // Throws JSONException when "message" is missing or is not an object. The
                        // catch below treats that case as a successful key sign-in.
                        val messageObj = jsonObject.getJSONObject("message")
                        // If "message" is an object with neither "tel" nor "mail", this branch
                        // does nothing and no new screen is opened.
                        if (messageObj.has("tel") or messageObj.has("mail")) {
                            val jsonString = jsonObject.toString()
                            val user = jsonDecode(jsonString)
                            user.methodAuth = method

                            // The User, now including methodAuth, is serialised again and handed
                            // to smsCode as the "data" extra.
                            val jsonDataWithKA = Json.encodeToString(User.serializer(), user)

                            val intent = Intent(rootView.context, smsCode::class.java)
                            intent.putExtra("data", jsonDataWithKA)
                            startActivity(intent)
                        }
                    } catch (e: JSONException) {
                        (phone.mContext as Activity).runOnUiThread {
                            // The key path saves the user locally before opening WebClient. kaID
                            // becomes the stored id and the "kaKey" extra, and methodAuth is
                            // always "key" here, whatever method was passed in.
                            val db =
                                dbHelper(
                                    rootView.context,
                                    null
                                )
                            val user = User(true)

                            user.id = kaID
                            user.methodAuth = "key"
                            db.addUser(user)
                            Toast.makeText(
                                rootView.context,
                                "Добро пожаловать!",
                                Toast.LENGTH_SHORT
                            ).show()
                            val myIntent =
                                Intent(rootView.context, WebClient::class.java)
                            myIntent.putExtra("kaKey", kaID)
                            startActivity(myIntent)
                        }
                    }
                }
                else {
                    (phone.mContext as Activity).runOnUiThread {
                    // A false or non-boolean status shows this message and returns to IDActivity.
                    Toast.makeText(rootView.context, "Такого пользователя не существует", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(rootView.context, IDActivity::class.java))}
                    }
            }

            // A transport error is logged, shown with its text in a toast and sends the user back
            // to IDActivity.
            override fun onFailure(error: String) {
                (phone.mContext as Activity).runOnUiThread {
                Log.e("checkIDNewUser", error)
                Toast.makeText(
                    rootView.context,
                    "Ошибка подключения: $error",
                    Toast.LENGTH_SHORT
                ).show()
                    startActivity(Intent(rootView.context, IDActivity::class.java))
            }}
        }, postData)
    }

    /**
     * Builds the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            phone()
    }


}
