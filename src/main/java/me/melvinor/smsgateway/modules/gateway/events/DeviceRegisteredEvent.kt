/*
 * The outcome of registering the device at the server: Success once the registration is stored,
 * Failure with the error's message otherwise.
 */
package me.melvinor.smsgateway.modules.gateway.events

import me.melvinor.smsgateway.modules.events.AppEvent

sealed class DeviceRegisteredEvent : AppEvent("DeviceRegisteredEvent") {
    class Success : DeviceRegisteredEvent()

    class Failure(val reason: String) : DeviceRegisteredEvent()
}
