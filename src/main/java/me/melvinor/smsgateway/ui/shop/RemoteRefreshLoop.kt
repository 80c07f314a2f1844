/*
 * Polls remote data into the fragment's `remote` field, then redraws stats and recent items after
 * each fetch.
 */
package me.melvinor.smsgateway.ui.shop

import kotlinx.coroutines.delay

// Reloads the remote shop data every 30 seconds while it is available.
internal suspend fun ShopHomeFragment.refreshRemoteLoop() {
    while (true) {
        // Checked on each pass, so the loop stops once remote data becomes unavailable.
        if (!repository.isRemoteAvailable()) {
            return
        }
        remote = repository.fetchRemote()
        renderStats()
        renderRecent()
        delay(ShopHomeFragment.REMOTE_REFRESH_MS)
    }
}
