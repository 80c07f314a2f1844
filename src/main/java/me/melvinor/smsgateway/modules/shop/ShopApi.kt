/*
 * Wraps the shop endpoints of a backend: every call appends a path to baseUrl, sends the token as
 * a Bearer Authorization header and decodes the JSON reply into the declared return type. Decoding
 * and error handling come from the client built by shopHttpClient, so a failed status surfaces as
 * an exception from these suspend calls.
 *
 * Also builds that HTTP client and provides two date helpers. One turns a backend timestamp into
 * epoch millis, and the other gives the current day as a yyyy-MM-dd string.
 */
package me.melvinor.smsgateway.modules.shop

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.gson.gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ShopApi(
    private val baseUrl: String,
    private val token: String,
) {
    /**
     * Each instance owns its own client, so close must be called once the instance is no longer
     * needed.
     */
    private val client: HttpClient = shopHttpClient()

    suspend fun profile(): ShopProfileResponse = client.get("$baseUrl/shop/profile") {
        header(HttpHeaders.Authorization, "Bearer $token")
    }.body()

    suspend fun putProfile(update: ShopProfileUpdate): ShopProfileResponse =
        client.put("$baseUrl/shop/profile") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            // Gson content negotiation serializes the update, and it relies on the JSON content
            // type set above.
            setBody(update)
        }.body()

    suspend fun summary(date: String?): ShopSummary = client.get("$baseUrl/shop/summary") {
        // Ktor skips a null parameter, so a null date sends the request with no date query at all.
        parameter("date", date)
        header(HttpHeaders.Authorization, "Bearer $token")
    }.body()

    suspend fun orders(limit: Int): List<ShopOrder> = client.get("$baseUrl/shop/orders") {
        parameter("limit", limit)
        header(HttpHeaders.Authorization, "Bearer $token")
    }.body()

    fun close() = client.close()
}

internal fun shopHttpClient(): HttpClient = HttpClient(OkHttp) {
    install(UserAgent) { agent = "to-sms/1.3.0" }
    install(HttpTimeout) {
        requestTimeoutMillis = 10_000
        connectTimeoutMillis = 10_000
    }
    install(ContentNegotiation) { gson() }
    // Non-2xx responses throw instead of being decoded, so ShopApi callers see failures as
    // exceptions.
    expectSuccess = true
}

/** Parse a backend timestamp (millis or ISO-8601) into epoch millis, or null if absent/unparseable. */
fun parseTimestamp(value: String?): Long? {
    if (value.isNullOrBlank()) return null
    // A purely numeric string is taken as epoch millis unchanged, so "1700000000000" returns
    // 1700000000000.
    value.toLongOrNull()?.let { return it }
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
    )
    // Patterns are tried in order and the first successful parse wins. Fractional-second forms
    // come first, so values without them fall through to the shorter patterns.
    for (pattern in patterns) {
        val parsed = runCatching {
            // A fresh formatter is built per attempt in UTC, so a literal 'Z' is read as UTC, and
            // runCatching turns parse errors into null.
            SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
        }.getOrNull()
        if (parsed != null) return parsed.time
    }
    return null
}

/**
 * Uses the device's default time zone, unlike parseTimestamp, which reads values in UTC.
 */
fun todayIsoDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
