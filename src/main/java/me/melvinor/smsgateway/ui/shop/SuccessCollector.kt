/*
 * Handles a successful registration by clearing the fragment's stored server error and then
 * redrawing, so any earlier failure message disappears.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.events.AppEvent

internal class SuccessCollector(private val fragment: ShopHomeFragment) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        // Only values filtered through `SuccessFlow` reach this collector.
        fragment.serverError = null
        fragment.renderState()
    }
}
