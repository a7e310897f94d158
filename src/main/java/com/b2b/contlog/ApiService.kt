/*
 * Posts a JSON object to the server address and reports the result asynchronously through a
 * RequestCallback. OkHttp runs the call on its own threads, so both callbacks arrive off the main
 * thread and callers must switch threads before touching views.
 */
package com.b2b.contlog

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

// The Contlog server's address: the system property contlog.url, read at each use.
fun serverUrl(): String = System.getProperty("contlog.url", "http://localhost:8080/")

class ApiService {
    private val client = OkHttpClient()

    fun makeRequest(callback: RequestCallback, postData: JSONObject) {
        val request = Request.Builder()
            .url(serverUrl())
            .post(postData.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e.message.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response whether the callback returns or throws.
                response.use {
                    try {
                        // Only a 2xx answer reaches onSuccess, and any other code becomes a
                        // message such as "HTTP 500". A JSONException thrown inside onSuccess,
                        // such as a missing "status" key, is reported through onFailure with its
                        // message.
                        if (it.isSuccessful) callback.onSuccess(it.body!!.string())
                        else callback.onFailure("HTTP ${it.code}")
                    } catch (e: JSONException) {
                        callback.onFailure(e.message.toString())
                    }
                }
            }
        })
    }
}
