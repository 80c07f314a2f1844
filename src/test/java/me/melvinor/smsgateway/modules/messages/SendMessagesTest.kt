package me.melvinor.smsgateway.modules.messages

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Looper
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.events.MessagesWaitingEvent
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** The server's queued texts go out on the shop's SIM and their reports reach the server. */
class SendMessagesTest : AppTest() {

    /**
     * Subscription 7 sits in slot 0, which shop SIM number 1 refers to, as SIMs are numbered from
     * their slot plus one.
     */
    private val subscriptionId = 7

    @Test fun queuedTextIsSentOnShopSimAndItsReportsReachTheServer() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
            Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(subscriptionId).setSimSlotIndex(0).buildSubscriptionInfo())
        val deviceId = linkShop()
        koin<ShopSettings>().shopSimNumber = 1
        // The shadow of subscription 7's manager, so only sends made on the shop's SIM are seen.
        val sms = shadowOf(app.getSystemService(SmsManager::class.java).createForSubscriptionId(subscriptionId))

        /** Queues a text at the stand-in, lets the gateway fetch it, and returns its id and sent report. */
        fun sendOne(text: String): Pair<String, PendingIntent> {
            val id = standIn.queueMessage(deviceId, "0247654321", text)
            var sent: PendingIntent? = null
            waitUntil {
                // Emits MessagesWaitingEvent on every poll, so the gateway fetches again until the
                // send shows up.
                runBlocking { koin<EventBus>().emit(MessagesWaitingEvent()) }
                val multi = sms.lastSentMultipartTextMessageParams
                val single = sms.lastSentTextMessageParams
                // A multipart send reports through its last part's intent; a single send has just
                // one.
                sent = multi?.sentIntents?.last() ?: single?.sentIntent
                if (multi != null) assertEquals(text, multi.parts.joinToString(""))
                if (single != null) assertEquals(text, single.text)
                (multi?.destinationAddress ?: single?.destinationAddress)?.let { assertEquals("0247654321", it) }
                sent != null
            }
            // Cleared so the next call cannot mistake this send for its own.
            sms.clearLastSentMultipartTextMessageParams()
            sms.clearLastSentTextMessageParams()
            return id to sent!!
        }

        val (okId, okReport) = sendOne("Your order is on its way")
        waitUntil { standIn.messageState(okId).state == "Processed" }
        okReport.send(app, Activity.RESULT_OK, null)
        waitUntil { standIn.messageState(okId).state == "Sent" }

        // 200 characters exceed the 160 of one GSM-7 text.
        val (failId, failReport) = sendOne("x".repeat(200))
        failReport.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null)
        waitUntil { standIn.messageState(failId).state == "Failed" }
        assertEquals("Generic failure", standIn.messageState(failId).error)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notification 41 is the reply-failed alert.
        waitUntil { notifications.getNotification(41) != null }
        assertNotNull(notifications.getNotification(41))
    }
}
