/*
 * The server's side of the outgoing messages: waiting fetches the messages queued for this device
 * and not yet reported (GET /message), report sends one message's state back (PATCH /message).
 * Both go through GatewayService with the device token and throw on network or server errors.
 */
package me.melvinor.smsgateway.modules.messages

import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.gateway.GatewayApi
import me.melvinor.smsgateway.modules.gateway.GatewayService

class MessagesRepository(private val gatewayService: GatewayService) {
    suspend fun waiting(): List<GatewayApi.Message> = gatewayService.getMessages()

    suspend fun report(id: String, state: ProcessingState, error: String?) {
        gatewayService.patchMessages(listOf(GatewayApi.MessageState(id, state.name, error)))
    }
}
