/*
 * Decodes the server's status-and-message JSON answer; id and methodAuth are mutable fields the
 * app fills in.
 */
package com.b2b.contlog

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class User(val status: Boolean, val message: Message? = null) {
    var id: String = ""
    var methodAuth: String = ""
}

fun jsonDecode(json: String): User = Json.decodeFromString(User.serializer(), json)
