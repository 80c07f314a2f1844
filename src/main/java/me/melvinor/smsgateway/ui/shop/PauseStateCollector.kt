/*
 * Redraws the fragment's state and attention area on every pause value, without reading the
 * emitted value itself.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.FlowCollector

import me.melvinor.smsgateway.modules.shop.PauseState

internal class PauseStateCollector(private val fragment: ShopHomeFragment) : FlowCollector<PauseState> {
    override suspend fun emit(value: PauseState) {
        fragment.renderState()
        fragment.renderAttention()
    }
}
