package com.b2b.contlog

/**
 * Callback pair for a request: onSuccess receives the response string, and onFailure receives an
 * error text.
 */
interface RequestCallback {
    fun onSuccess(response: String)
    fun onFailure(error: String)
}
