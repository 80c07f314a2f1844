/*
 * Ties the fragment's rendering to the repository's pause `StateFlow` through
 * `PauseStateCollector`.
 */
package me.melvinor.smsgateway.ui.shop

// Re-renders on every pause state change; never returns on its own.
internal suspend fun ShopHomeFragment.observePauseState() {
    // A `StateFlow` emits its current value first, so rendering happens once at start, and only
    // cancelling the caller stops it.
    repository.pause.collect(PauseStateCollector(this))
}
