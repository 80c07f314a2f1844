/*
 * Raised on the event bus each time an outgoing message moves to a new state, after the row is
 * stored; ShopAlerts listens for Failed.
 */
package me.melvinor.smsgateway.modules.messages.events

import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.events.AppEvent

class MessageStateChangedEvent(
    val id: String,
    val state: ProcessingState,
) : AppEvent("MessageStateChangedEvent")
