package me.melvinor.smsgateway.modules.shop

import io.ktor.client.call.body
import io.ktor.client.request.get
import java.net.URLEncoder

/**
 * `GET {baseUrl}/link-codes/{code}` — peeks at a partner-link code without
 * resolving it.
 */
class LinkCodeApi(private val baseUrl: String) {

    /** @throws Exception on network failure. */
    suspend fun peek(code: String): LinkCodePreview = shopHttpClient().use { client ->
        client.get("$baseUrl/link-codes/${URLEncoder.encode(code, "UTF-8")}").body()
    }
}
