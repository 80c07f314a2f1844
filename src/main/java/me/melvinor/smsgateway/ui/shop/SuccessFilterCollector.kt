/*
 * Filters values at collection time: each value's runtime type is checked, and only success events
 * are forwarded unchanged, while all others are dropped silently.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.gateway.events.DeviceRegisteredEvent

// Passes only successful registration events on to the downstream collector.
internal class SuccessFilterCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The `is` check works on the runtime type, so `T` may be wider than the event type, and a
        // null value is dropped.
        if (value is DeviceRegisteredEvent.Success) {
            downstream.emit(value)
        }
    }
}
