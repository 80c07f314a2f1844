/*
 * Ties the fragment's rendering to the repository's pause `StateFlow` through
 * `PauseStateCollector`.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.flow.StateFlow

import me.melvinor.smsgateway.modules.shop.PauseState

// Re-renders on every pause state change; never returns on its own.
internal suspend fun ShopHomeFragment.observePauseState() {
    val pause: StateFlow<PauseState> = repository.pause
    // A `StateFlow` emits its current value first, so rendering happens once at start, and only
    // cancelling the caller stops it.
    pause.collect(PauseStateCollector(this))
}
