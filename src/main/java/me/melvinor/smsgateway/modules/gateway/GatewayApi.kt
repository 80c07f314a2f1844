/*
 * Wraps the device endpoints of the gateway server: registration, the queue of messages to send
 * and the report of their states. Every call appends a path to baseUrl; device calls send the
 * device token as a Bearer Authorization header. The client comes from shopHttpClient, so a
 * non-2xx status surfaces as an exception (ClientRequestException for 4xx).
 */
package me.melvinor.smsgateway.modules.gateway

import android.util.Base64
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import me.melvinor.smsgateway.modules.shop.shopHttpClient

class GatewayApi(
    val baseUrl: String,
    val privateToken: String?,
) {
    /** Owned by this instance; close releases it. */
    private val client: HttpClient = shopHttpClient()

    /** `POST {baseUrl}/device`, authenticated as [mode] says. */
    suspend fun deviceRegister(
        request: DeviceRegisterRequest,
        mode: GatewayService.RegistrationMode,
    ): DeviceRegisterResponse = client.post("$baseUrl/device") {
        authorization(mode)?.let { header(HttpHeaders.Authorization, it) }
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    /** `GET {baseUrl}/message`: the messages the server holds for this device. */
    suspend fun getMessages(token: String): List<Message> = client.get("$baseUrl/message") {
        header(HttpHeaders.Authorization, "Bearer $token")
    }.body()

    /** `PATCH {baseUrl}/message`: reports the states of sent messages. */
    suspend fun patchMessages(token: String, states: List<MessageState>) {
        client.patch("$baseUrl/message") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(states)
        }
    }

    fun close() = client.close()

    /** A code or login/password when given; anonymous registration sends the private token if one is set. */
    private fun authorization(mode: GatewayService.RegistrationMode): String? = when (mode) {
        is GatewayService.RegistrationMode.WithCode -> "Code ${mode.code}"
        is GatewayService.RegistrationMode.WithCredentials -> "Basic " + Base64.encodeToString(
            "${mode.login}:${mode.password}".toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP,
        )
        GatewayService.RegistrationMode.Anonymous -> privateToken?.let { "Bearer $it" }
    }

    data class DeviceRegisterRequest(val name: String, val pushToken: String?)

    data class DeviceRegisterResponse(
        val id: String,
        val token: String,
        val login: String?,
        val password: String?,
    )

    data class Message(
        val id: String,
        val phoneNumber: String,
        val text: String,
        val simNumber: Int? = null,
    )

    data class MessageState(val id: String, val state: String, val error: String? = null)
}
