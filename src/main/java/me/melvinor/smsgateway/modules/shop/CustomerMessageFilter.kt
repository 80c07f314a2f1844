/*
 * Filters incoming messages down to customer traffic: accepts first checks the onboarding and
 * customer-only switches, then screens the sender with isCustomerAddress, and finally compares the
 * message's SIM slot with the configured shop SIM.
 */
package me.melvinor.smsgateway.modules.shop

import android.content.Context
import me.melvinor.smsgateway.helpers.SubscriptionsHelper

/**
 * Decides which incoming messages count as customer activity. Alphanumeric
 * sender ids and short codes are rejected here.
 *
 * NOTE: this works on the sender *address*.
 */
object CustomerMessageFilter {

    /** Minimum digit count for a phone-number-like sender. */
    private const val MIN_DIGITS = 9

    /** True if [address] looks like a customer phone number rather than a brand/service id. */
    fun isCustomerAddress(address: String): Boolean {
        if (address.isBlank()) return false
        // Only digits and the characters + space - ( ) are allowed, so senders such as "MyBank"
        // fail here, and short codes with fewer than nine digits fail on the next line.
        if (!address.all { it.isDigit() || it in "+ -()" }) return false // letters/dots → alphanumeric id → reject
        return address.count { it.isDigit() } >= MIN_DIGITS              // short codes → reject
    }

    /**
     * Whether to ingest a message with this [address] (and [subscriptionId] routing).
     * Always true before onboarding or when the customer-only switch is off.
     */
    fun accepts(context: Context, settings: ShopSettings, address: String, subscriptionId: Int?): Boolean {
        if (!settings.isOnboarded || !settings.customerMessagesOnly) return true
        if (!isCustomerAddress(address)) return false
        // A missing shop SIM number, subscription id or slot lookup accepts the message rather
        // than dropping it.
        val wanted = settings.shopSimNumber ?: return true
        val subscription = subscriptionId ?: return true
        val slot = SubscriptionsHelper.getSimSlotIndex(context, subscription) ?: return true
        // Slots are zero-based while shopSimNumber is one-based, so slot 1 matches a wanted value
        // of 2.
        return slot + 1 == wanted
    }
}
