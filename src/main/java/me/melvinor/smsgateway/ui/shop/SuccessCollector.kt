/*
 * Handles a successful registration by clearing the fragment's stored server error and then
 * redrawing, so any earlier failure message disappears.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.events.AppEvent
import me.melvinor.smsgateway.modules.gateway.events.DeviceRegisteredEvent

internal class SuccessCollector(private val fragment: ShopHomeFragment) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        // This cast throws `ClassCastException` for any other event, so this collector must only
        // receive values filtered through `SuccessFlow`.
        value as DeviceRegisteredEvent.Success
        fragment.serverError = null
        fragment.renderState()
    }
}
