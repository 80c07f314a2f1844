/*
 * Filters values at collection time: each value's runtime type is checked, and only failure events
 * are forwarded unchanged, while all others are dropped silently.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.gateway.events.DeviceRegisteredEvent

// Passes only failed registration events on to the downstream collector.
internal class FailureFilterCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The `is` check works on the runtime type, so `T` may be wider than the event type, and a
        // null value is dropped.
        if (value is DeviceRegisteredEvent.Failure) {
            downstream.emit(value)
        }
    }
}
