/*
 * Opens a JavaScript-enabled WebView on the server address, with the intent's kaKey extra added as
 * the ka query parameter. For example, kaKey AB123 gives the base URL followed by ?ka=AB123.
 */
package com.b2b.contlog

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class WebClient : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main)

        val webView = findViewById<WebView>(R.id.contlogWebView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(
            Uri.parse(serverUrl()).buildUpon()
                .appendQueryParameter("ka", intent.getStringExtra("kaKey"))
                .build().toString()
        )
    }
}
