/*
 * Stand-in for the compliance server (the remote service behind the four API jobs, not available
 * here): a small HTTP server on loopback that answers those endpoints from a JSON data file, read
 * anew for each request. Users are found by their X-TAP-Anti-Addiction-Token header; what each one
 * pays is added to the total paid so far, kept in memory while the server runs.
 * Run: ComplianceServerKt <port> <data file>
 */
package compliance.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private const val TOKEN_HEADER = "X-TAP-Anti-Addiction-Token"

private class Answer(val status: Int, val data: JsonElement)

fun startComplianceServer(port: Int, dataFile: File): HttpServer {
    val paidByToken = mutableMapOf<String, Int>()
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { exchange ->
        val answer = try {
            answer(exchange, dataFile, paidByToken)
        } catch (e: Exception) {
            Answer(400, error("bad request: $e"))
        }
        val bytes = buildJsonObject { put("data", answer.data) }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return server
}

private fun answer(exchange: HttpExchange, dataFile: File, paidByToken: MutableMap<String, Int>): Answer {
    val data = runCatching { Json.parseToJsonElement(dataFile.readText()).jsonObject }
        .getOrElse { return Answer(500, error("cannot read the data: $it")) }
    val path = exchange.requestURI.path
    if (path == "/real-name/v1/get-global-config") return Answer(200, data.getValue("real_name_config"))
    val token = exchange.requestHeaders.getFirst(TOKEN_HEADER) ?: ""
    val user = data.getValue("users").jsonObject[token]?.jsonObject
        ?: return Answer(401, error("unknown token"))
    val limit = user.getValue("pay_limit").jsonPrimitive.int
    val paid = paidByToken.getOrPut(token) { user.getValue("paid").jsonPrimitive.int }
    return when (path) {
        "/anti-addiction/v1/get-config-by-token" -> Answer(200, user.getValue("config"))
        "/anti-addiction/v1/payable" -> {
            val amount = query(exchange).getValue("amount").toInt()
            val payable = paid + amount <= limit
            Answer(200, buildJsonObject {
                put("status", payable)
                if (!payable) {
                    put("description", "Paying $amount would pass your limit of $limit: $paid paid so far.")
                }
            })
        }
        "/anti-addiction/v1/payment-submit" -> {
            val body = Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
            val total = paid + body.getValue("amount").jsonPrimitive.int
            paidByToken[token] = total
            Answer(200, buildJsonObject {
                put("user_identifier", body["user_identifier"] ?: JsonNull)
                put("total", total)
            })
        }
        else -> Answer(404, error("no such endpoint: $path"))
    }
}

private fun query(exchange: HttpExchange): Map<String, String> =
    (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

private fun error(message: String) = buildJsonObject { put("error", message) }

fun main(args: Array<String>) {
    val server = startComplianceServer(args[0].toInt(), File(args[1]))
    println("compliance server stand-in on http://localhost:${server.address.port}/ with ${args[1]}")
}
