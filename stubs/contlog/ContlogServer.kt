/*
 * Stand-in for the Contlog B2B server, which can't be had here: answers the app's POSTs
 * (class "Авторизация") from its own accounts and codes. Sending a code by SMS or e-mail
 * stands in for a device and a mail service: the code is written to the server's output.
 */
package contlog

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.io.PrintStream
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class Account(val id: String, val name: String, val phone: String, val mail: String)

// One account a line: identifier;name;phone;e-mail
fun readAccounts(file: File): List<Account> = file.readLines().filter { it.isNotBlank() }.map {
    val (id, name, phone, mail) = it.split(';')
    Account(id, name, phone, mail)
}

class ContlogServer(port: Int, private val accounts: List<Account>, private val out: PrintStream = System.out) {
    private val codes = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val request = kotlinx.serialization.json.Json.parseToJsonElement(
            exchange.requestBody.readBytes().decodeToString()
        ).jsonObject
        fun field(name: String) = request[name]?.jsonPrimitive?.content.orEmpty()
        val tel = field("Телефон")
        val mail = field("Почта")
        val byPhone = accounts.find { it.phone.takeLast(10) == tel.takeLast(10) }
        val byMail = accounts.find { it.mail.equals(mail, ignoreCase = true) }
        val message: JsonElement? = when (field("method")) {
            "ПроверитьИдентификатор" -> accounts.find { it.id == field("id") }?.let { JsonPrimitive(it.name) }
            "АвторизацияSMS" -> byPhone?.let { sendCode("SMS", tel, "tel", "Код отправлен в SMS на номер $tel") }
            "ПроверитьКодSMS" -> byPhone?.takeIf { codes["SMS $tel"] == field("КодSMS") }?.let { idMessage(it) }
            "АвторизацияEmail" -> byMail?.let { sendCode("Email", mail, "mail", "Код отправлен на почту $mail") }
            "ПроверитьКодEmail" -> byMail?.takeIf { codes["Email $mail"] == field("КодEmail") }?.let { idMessage(it) }
            else -> null
        }
        val body = buildJsonObject {
            put("status", message != null)
            put("message", message ?: JsonPrimitive("Пользователь не найден или код неверен"))
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun sendCode(channel: String, to: String, key: String, text: String): JsonElement {
        val code = "%04d".format(Random.nextInt(10000))
        codes["$channel $to"] = code
        out.println("$channel $to: $code")
        return buildJsonObject {
            put("text", text)
            put(key, to)
        }
    }

    private fun idMessage(account: Account) = buildJsonObject { put("text", account.id) }
}

fun main(args: Array<String>) {
    val server = ContlogServer(args[0].toInt(), readAccounts(File(args[1])))
    server.start()
    println("Contlog server stand-in on http://127.0.0.1:${server.port}/")
}
