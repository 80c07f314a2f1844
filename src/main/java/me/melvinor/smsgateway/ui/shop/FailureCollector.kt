/*
 * Copies a failed registration's reason onto the fragment and then redraws, so the rendered state
 * shows the error.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.events.AppEvent
import me.melvinor.smsgateway.modules.gateway.events.DeviceRegisteredEvent

internal class FailureCollector(private val fragment: ShopHomeFragment) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        // The cast throws for any other event, so this collector must only receive values filtered
        // through `FailureFlow`.
        fragment.serverError = (value as DeviceRegisteredEvent.Failure).reason
        fragment.renderState()
    }
}
