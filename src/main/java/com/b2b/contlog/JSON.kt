/*
 * Builds the JSON request bodies for authorization calls. Each function returns a new object whose
 * "class" is Авторизация, whose "method" names the server operation, and which carries the given
 * phone, mail or key value. The SMS and email builders come in pairs: one sends only the phone or
 * mail value, and the other adds the received code.
 */
package com.b2b.contlog

import org.json.JSONObject

fun getKeyJSON(id: String) : JSONObject{
    val json = JSONObject()
    json.put("id", id)
    json.put("method", "ПроверитьИдентификатор")
    json.put("class", "Авторизация")
    return json
}

fun getPhoneJSON(id: String) : JSONObject{
    val json = JSONObject()
    json.put("Телефон", id)
    json.put("method", "АвторизацияSMS")
    json.put("class", "Авторизация")
    return json
}

fun getPhoneSmsJSON(id: String, sms: String) : JSONObject{
    val json = JSONObject()
    json.put("Телефон", id)
    json.put("КодSMS", sms)
    json.put("method", "ПроверитьКодSMS")
    json.put("class", "Авторизация")
    return json
}

fun getMailJSON(id: String) : JSONObject{
    val json = JSONObject()
    json.put("Почта", id)
    json.put("method", "АвторизацияEmail")
    json.put("class", "Авторизация")
    return json
}

fun getMailSmsJSON(id: String, sms: String) : JSONObject{
    val json = JSONObject()
    json.put("Почта", id)
    // The sms argument is stored under the КодEmail key here.
    json.put("КодEmail", sms)
    json.put("method", "ПроверитьКодEmail")
    json.put("class", "Авторизация")
    return json
}
