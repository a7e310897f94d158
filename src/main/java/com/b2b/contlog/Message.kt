/*
 * Serializable text holder. tel and mail are body properties, so they stay outside equals and
 * copy.
 */
package com.b2b.contlog

import kotlinx.serialization.Serializable

@Serializable
data class Message(val text: String) {
    val tel: String = ""
    val mail: String = ""
}
