/*
 * Wraps the shop endpoints of a backend: every call appends a path to baseUrl, sends the token as
 * a Bearer Authorization header and decodes the JSON reply into the declared return type. Decoding
 * and error handling come from the client built by shopHttpClient, so a failed status surfaces as
 * an exception from these suspend calls.
 */
package me.melvinor.smsgateway.modules.shop

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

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
