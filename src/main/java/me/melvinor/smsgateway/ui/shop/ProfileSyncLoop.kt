/*
 * Polls the repository for profile updates on the caller's coroutine, redrawing header, attention
 * and state after each refresh until an exit condition is met.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.delay

import me.melvinor.smsgateway.modules.shop.ProfileSync

// Refreshes the profile every minute until it is unavailable, unsupported or unlinked.
internal suspend fun ShopHomeFragment.syncProfileLoop() {
    while (true) {
        if (!repository.isProfileAvailable()) {
            return
        }
        when (repository.refreshProfile()) {
            // Here the loop keeps going, so the screen still renders once before the unlinked
            // check below.
            ProfileSync.Unlinked -> linkService.onUnlinkedByWebsite(requireContext().applicationContext)
            ProfileSync.Unsupported -> return
            else -> Unit
        }
        renderHeader()
        renderAttention()
        renderState()
        // This check comes after rendering, so the unlinked state is shown before the loop stops.
        if (shopSettings.unlinkedByWebsite) {
            return
        }
        // Cancelling the coroutine during this wait ends the loop.
        delay(ShopHomeFragment.PROFILE_REFRESH_MS)
    }
}
