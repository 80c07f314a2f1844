/*
 * Stores the update feature's bookkeeping in a KeyValueStorage, one key per property, as
 * ShopSettings does: which version was last notified and when, when the last answered check ran,
 * and whether the shop should reopen after an update installs. Missing entries read as 0.
 */
package me.melvinor.smsgateway.modules.updates

import com.google.gson.reflect.TypeToken
import me.melvinor.smsgateway.modules.settings.KeyValueStorage

class UpdateSettings(private val storage: KeyValueStorage) {
    /** Version code of the last update notification. */
    var notifiedVersion: Int
        get() = storage.get(NOTIFIED_VERSION, object : TypeToken<Int>() {}.type) ?: 0
        set(value) = storage.set(NOTIFIED_VERSION, value)

    /** Epoch millis of the last update notification. */
    var notifiedAt: Long
        get() = storage.get(NOTIFIED_AT, object : TypeToken<Long>() {}.type) ?: 0L
        set(value) = storage.set(NOTIFIED_AT, value)

    /**
     * Epoch millis at which an update was started while the shop was open, or 0 when the shop
     * should stay as it is after the update.
     */
    var reopenShopAfter: Long
        get() = storage.get(REOPEN_SHOP_AFTER, object : TypeToken<Long>() {}.type) ?: 0L
        set(value) = storage.set(REOPEN_SHOP_AFTER, value)

    /** Epoch millis of the last check the server answered. */
    var lastCheckAt: Long
        get() = storage.get(LAST_CHECK_AT, object : TypeToken<Long>() {}.type) ?: 0L
        set(value) = storage.set(LAST_CHECK_AT, value)

    companion object {
        private const val NOTIFIED_VERSION = "notified_version"
        private const val NOTIFIED_AT = "notified_at"
        private const val REOPEN_SHOP_AFTER = "reopen_shop_after"
        private const val LAST_CHECK_AT = "last_check_at"
    }
}
