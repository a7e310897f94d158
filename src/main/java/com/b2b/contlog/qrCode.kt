/*
 * Reads a key from a scanned QR code and signs in with it, handling the server reply the same way
 * the phone screen does. onViewCreated checks camera permission and either asks for it or builds
 * the CodeScanner right away. The key from a decoded code goes through getKeyJSON to
 * checkIDNewUser, whose callback opens smsCode, WebClient or IDActivity. onResume and onPause
 * start and release the camera preview, but only once the scanner has been built.
 */
package com.b2b.contlog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject

class qrCode : Fragment() {

    /**
     * Stays uninitialised until startScanning runs, which happens only after camera permission is
     * known to be granted.
     */
    private lateinit var codeScanner: CodeScanner
    lateinit var rootView : View
    /**
     * Set in onAttach and cast to Activity in the callbacks below to get onto the UI thread.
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
    ): View  {

        return inflater.inflate(R.layout.fragment_qr_code, container, false)
    }

    /**
     * Mirrors the phone screen's sign-in request but uses the fragment's own context for toasts
     * and intents instead of a view's.
     */
    fun checkIDNewUser(kaID: String, postData: JSONObject, method : String) {

        ApiClient.apiService.makeRequest(object : RequestCallback {

            override fun onSuccess(response: String) {
                val jsonObject = JSONObject(response)
                // Only a JSON boolean true counts as success; any other value takes the not-found
                // branch.
                val status = jsonObject.get("status")

                if (status == true) {
                    try {
                        // A missing or non-object "message" throws JSONException, which this code
                        // handles as a key sign-in in the catch.
                        val messageObj = jsonObject.getJSONObject("message")
                        if (messageObj.has("tel") or messageObj.has("mail")) {
                            val jsonString = jsonObject.toString()
                            val user = jsonDecode(jsonString)

                            user.methodAuth = method

                            val jsonDataWithKA = Json.encodeToString(User.serializer(), user)

                            val intent = Intent(context, smsCode::class.java)
                            intent.putExtra("data", jsonDataWithKA)
                            startActivity(intent)
                        }
                    } catch (e: JSONException) {
                        (mContext as Activity).runOnUiThread {
                            // Saves the key user locally with methodAuth "key", then opens
                            // WebClient with kaID as the "kaKey" extra.
                            val db = dbHelper(mContext, null)
                            val user = User(true)

                            user.id = kaID
                            user.methodAuth = "key"
                            db.addUser(user)
                            Toast.makeText(context, "Добро пожаловать!", Toast.LENGTH_SHORT).show()
                            val myIntent = Intent(context, WebClient::class.java)
                            myIntent.putExtra("kaKey", kaID)
                            startActivity(myIntent)
                        }
                    }
                } else
                {
                    (mContext as Activity).runOnUiThread {
                        Toast.makeText(
                            context,
                            "Такого пользователя не существует",
                            Toast.LENGTH_SHORT
                        ).show()
                        startActivity(Intent(context, IDActivity::class.java))
                    }

                }
            }

            override fun onFailure(error: String) {
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(context, "Ошибка подключения: $error", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(context, IDActivity::class.java))
                }
            }
        }, postData)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scannerView = view.findViewById<CodeScannerView>(R.id.scanner_view)
        val activity = requireActivity()

        // Creating the scanner does not start the camera. The preview starts in onResume or when
        // the user taps the scanner view.
        fun startScanning() {
            scannerView.setOnClickListener {
                codeScanner.startPreview()
            }
            codeScanner = CodeScanner(activity, scannerView)

            //  параметры (callback-и)
            codeScanner.decodeCallback = DecodeCallback {
                activity.runOnUiThread {

                    val fullURL = it.text
                    // Keeps only the text after the last slash, so "a/b/K1" gives "K1". A code
                    // with no slash is used whole.
                    val kaKey = fullURL.substringAfterLast('/')

                    // LoadActivity is shown while the request runs, and the callback then opens
                    // the next screen on top.
                    startActivity(Intent(activity, LoadActivity ::class.java))


                    checkIDNewUser(kaKey, getKeyJSON(kaKey), "key")
                }
            }
        }

        fun startCameraPermissionRequest(
            launcher: ActivityResultLauncher<String>
        ) {
            launcher.launch(Manifest.permission.CAMERA)
        }

        // The launcher is registered on every onViewCreated. If permission is denied, the user is
        // sent back to IDActivity.
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (isGranted) {
                    // Permission granted
                    startScanning()

                } else {
                    // Permission denied
                    Toast.makeText(activity, "Нет доступа к камере", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(activity, IDActivity::class.java))
                }
            }

        val cameraPermission = ContextCompat.checkSelfPermission(activity,
            Manifest.permission.CAMERA
        )
        // With permission already granted, the scanner is built at once; otherwise it is built
        // only from the launcher's result.
        if (cameraPermission == PackageManager.PERMISSION_DENIED) {
            startCameraPermissionRequest(requestPermissionLauncher)
        } else {
            startScanning()
        }
    }

    override fun onResume() {
        super.onResume()
        // the scanner exists only once camera permission is granted
        if (::codeScanner.isInitialized) {
            codeScanner.startPreview()
        }
    }

    override fun onPause() {
        // Frees the camera before the fragment pauses, and is skipped when the scanner was never
        // built.
        if (::codeScanner.isInitialized) {
            codeScanner.releaseResources()
        }
        super.onPause()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            qrCode()
    }
}
