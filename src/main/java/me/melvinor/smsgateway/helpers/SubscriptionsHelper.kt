/*
 * Reads the phone's active SIM subscriptions through SubscriptionManager. SIMs are numbered from 1
 * (slot index + 1). Every lookup needs the phone-state permission and answers empty or null
 * without it.
 */
package me.melvinor.smsgateway.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import me.melvinor.smsgateway.modules.localserver.domain.SimCard

object SubscriptionsHelper {

    /** The active SIMs; a blank carrier or number reads as unknown (null). */
    @Suppress("DEPRECATION") // SubscriptionInfo.number, the only source below API 33
    fun getActiveSimCards(context: Context): List<SimCard> {
        val manager = subscriptionManager(context) ?: return emptyList()
        return manager.activeSubscriptionInfoList.orEmpty().map { info ->
            SimCard(
                simNumber = info.simSlotIndex + 1,
                carrierName = info.carrierName?.toString()?.takeIf(String::isNotBlank),
                phoneNumber = info.number?.takeIf(String::isNotBlank),
            )
        }
    }

    /** The 0-based slot of the active subscription [subscriptionId], or null when unknown. */
    fun getSimSlotIndex(context: Context, subscriptionId: Int): Int? =
        subscriptionManager(context)?.getActiveSubscriptionInfo(subscriptionId)?.simSlotIndex

    /** The subscription id of SIM [simNumber] (slot simNumber - 1), or null when that slot is empty. */
    fun getSubscriptionId(context: Context, simNumber: Int): Int? =
        subscriptionManager(context)?.getActiveSubscriptionInfoForSimSlotIndex(simNumber - 1)
            ?.subscriptionId

    /** The manager, or null without the permission its active-subscription queries require. */
    private fun subscriptionManager(context: Context): SubscriptionManager? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return null
        return context.getSystemService(SubscriptionManager::class.java)
    }
}
