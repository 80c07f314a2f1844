/*
 * A data-free app event: the server holds messages for this device to send. It is also emitted
 * on every connect, so messages queued while offline are fetched.
 */
package me.melvinor.smsgateway.modules.gateway.events

import me.melvinor.smsgateway.modules.events.AppEvent

class MessagesWaitingEvent : AppEvent("MessagesWaitingEvent")
