/*
 * Wraps an upstream event flow so that collecting it yields only successful registration events,
 * with filtering done by a wrapping collector.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.events.AppEvent

internal class SuccessFlow(private val upstream: Flow<AppEvent>) : Flow<AppEvent> {
    override suspend fun collect(collector: FlowCollector<AppEvent>) {
        // Nothing runs until `collect` is called, and each call collects the upstream anew.
        upstream.collect(SuccessFilterCollector(collector))
    }
}
