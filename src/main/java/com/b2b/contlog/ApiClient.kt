/*
 * Holds one shared ApiService, created lazily on first access.
 */
package com.b2b.contlog

object ApiClient {
    val apiService: ApiService by lazy {
        ApiService()
    }
}
