/*
 * Stores shop onboarding state, shop identity, partner support contacts and website-driven link
 * and pause flags in a KeyValueStorage, one key per property. Each getter reads its key with a
 * Gson TypeToken for the stored type, and each setter writes straight through. Nothing is cached,
 * so every read reflects the latest write. Boolean properties turn a missing entry into a fixed
 * default, while nullable ones return null. reset deletes every key, so all properties fall back
 * to those defaults.
 */
package me.melvinor.smsgateway.modules.shop

import com.google.gson.reflect.TypeToken
import me.melvinor.smsgateway.modules.settings.KeyValueStorage

class ShopSettings(private val storage: KeyValueStorage) {
    /**
     * A missing entry reads as false, so a new or reset install starts as not onboarded.
     */
    var isOnboarded: Boolean
        get() = storage.get(ONBOARDED, object : TypeToken<Boolean>() {}.type) ?: false
        set(value) = storage.set(ONBOARDED, value)

    var shopName: String?
        get() = storage.get(SHOP_NAME, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(SHOP_NAME, value)

    var shopNumber: String?
        get() = storage.get(SHOP_NUMBER, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(SHOP_NUMBER, value)

    var shopSimNumber: Int?
        get() = storage.get(SHOP_SIM_NUMBER, object : TypeToken<Int?>() {}.type)
        set(value) = storage.set(SHOP_SIM_NUMBER, value)

    var shopCarrier: String?
        get() = storage.get(SHOP_CARRIER, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(SHOP_CARRIER, value)

    /**
     * Unlike the other flags, a missing entry reads as true, so after reset this mode stays on
     * until it is set to false.
     */
    var customerMessagesOnly: Boolean
        get() = storage.get(CUSTOMER_ONLY, object : TypeToken<Boolean>() {}.type) ?: true
        set(value) = storage.set(CUSTOMER_ONLY, value)

    var partnerName: String?
        get() = storage.get(PARTNER_NAME, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(PARTNER_NAME, value)

    var partnerWebsite: String?
        get() = storage.get(PARTNER_WEBSITE, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(PARTNER_WEBSITE, value)

    var supportPhone: String?
        get() = storage.get(SUPPORT_PHONE, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(SUPPORT_PHONE, value)

    var supportEmail: String?
        get() = storage.get(SUPPORT_EMAIL, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(SUPPORT_EMAIL, value)

    /**
     * Reads false when absent, as pausedByWebsite does below; each setter writes only its own key,
     * so pauseReason is not cleared when the pause flag changes.
     */
    var unlinkedByWebsite: Boolean
        get() = storage.get(UNLINKED_BY_WEBSITE, object : TypeToken<Boolean>() {}.type) ?: false
        set(value) = storage.set(UNLINKED_BY_WEBSITE, value)

    var pausedByWebsite: Boolean
        get() = storage.get(PAUSED_BY_WEBSITE, object : TypeToken<Boolean>() {}.type) ?: false
        set(value) = storage.set(PAUSED_BY_WEBSITE, value)

    var pauseReason: String?
        get() = storage.get(PAUSE_REASON, object : TypeToken<String?>() {}.type)
        set(value) = storage.set(PAUSE_REASON, value)

    /**
     * True when at least one of phone, email or website has non-whitespace text; for example,
     * phone "" and email " " with a null website gives false, and adding a website makes it true.
     */
    val hasSupportContact: Boolean
        get() = listOf(supportPhone, supportEmail, partnerWebsite).any { !it.isNullOrBlank() }

    /**
     * Removes every key listed in the companion object; a new property must also be added here, or
     * its value survives reset.
     */
    fun reset() {
        listOf(
            ONBOARDED,
            SHOP_NAME,
            SHOP_NUMBER,
            SHOP_SIM_NUMBER,
            SHOP_CARRIER,
            CUSTOMER_ONLY,
            PARTNER_NAME,
            PARTNER_WEBSITE,
            SUPPORT_PHONE,
            SUPPORT_EMAIL,
            UNLINKED_BY_WEBSITE,
            PAUSED_BY_WEBSITE,
            PAUSE_REASON,
        ).forEach { storage.remove(it) }
    }

    companion object {
        private const val ONBOARDED = "onboarded"
        private const val SHOP_NAME = "name"
        private const val SHOP_NUMBER = "number"
        private const val SHOP_SIM_NUMBER = "sim_number"
        private const val SHOP_CARRIER = "carrier"
        private const val CUSTOMER_ONLY = "customer_only"
        private const val PARTNER_NAME = "partner_name"
        private const val PARTNER_WEBSITE = "partner_website"
        private const val SUPPORT_PHONE = "support_phone"
        private const val SUPPORT_EMAIL = "support_email"
        private const val UNLINKED_BY_WEBSITE = "unlinked_by_website"
        private const val PAUSED_BY_WEBSITE = "paused_by_website"
        private const val PAUSE_REASON = "pause_reason"
    }
}
