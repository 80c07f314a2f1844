/*
 * Sends the server's texts by SMS. collect waits for MessagesWaitingEvent (the server's push, and
 * the gateway's own on connect) and then sendWaiting fetches the queue, skips messages already
 * stored, stores each new one as Pending and sends it on the shop's SIM: the message's own SIM,
 * else ShopSettings.shopSimNumber, through SubscriptionsHelper, else the default SmsManager. Long
 * texts go in parts. The state becomes Processed just before the text is handed over, so the
 * radio's later Sent, Delivered or Failed (MessageStatusReceiver) always comes after it; an error
 * while handing over makes it Failed. Events are handled one at a time, so a message queued twice
 * is sent once.
 */
package me.melvinor.smsgateway.modules.messages

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.filterIsInstance
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.helpers.SubscriptionsHelper
import me.melvinor.smsgateway.modules.encryption.EncryptionService
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.events.EventsReceiver
import me.melvinor.smsgateway.modules.gateway.events.MessagesWaitingEvent
import me.melvinor.smsgateway.modules.logs.LogsService
import me.melvinor.smsgateway.modules.mms.MmsSender
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.receivers.MessageStatusReceiver

class MessagesService(
    private val context: Context,
    settings: MessagesSettings,
    private val messagesDao: MessagesDao,
    private val messagesRepository: MessagesRepository,
    encryptionService: EncryptionService,
    private val messageStateService: MessageStateService,
    logsService: LogsService,
    mmsSender: MmsSender,
    private val shopSettings: ShopSettings,
) : EventsReceiver() {

    override suspend fun collect(eventBus: EventBus) {
        eventBus.events.filterIsInstance<MessagesWaitingEvent>().collect {
            try {
                sendWaiting()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Fetching waiting messages failed", e)
            }
        }
    }

    /** Fetches the server's queue and sends each message not stored yet. */
    suspend fun sendWaiting() {
        for (waiting in messagesRepository.waiting()) {
            if (messagesDao.get(waiting.id) != null) continue
            val now = System.currentTimeMillis()
            val message = Message(
                id = waiting.id,
                phoneNumber = waiting.phoneNumber,
                text = waiting.text,
                simNumber = waiting.simNumber ?: shopSettings.shopSimNumber,
                state = ProcessingState.Pending,
                error = null,
                createdAt = now,
                updatedAt = now,
            )
            messagesDao.insert(message)
            send(message)
        }
    }

    private suspend fun send(message: Message) {
        try {
            val smsManager = smsManager(message.simNumber)
            val parts = smsManager.divideMessage(message.text)
            // Only the last part carries the reports, so one report stands for the whole text.
            val sent = ArrayList<PendingIntent?>(List(parts.size) { null })
            val delivered = ArrayList<PendingIntent?>(List(parts.size) { null })
            sent[parts.lastIndex] = statusIntent(message.id, MessageStatusReceiver.ACTION_SENT)
            delivered[parts.lastIndex] = statusIntent(message.id, MessageStatusReceiver.ACTION_DELIVERED)
            messageStateService.setState(message.id, ProcessingState.Processed)
            smsManager.sendMultipartTextMessage(message.phoneNumber, null, parts, sent, delivered)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Sending ${message.id} failed", e)
            messageStateService.setState(message.id, ProcessingState.Failed, e.message ?: e.toString())
        }
    }

    /** The SmsManager of [simNumber]'s subscription, or the default one when it has none. */
    @Suppress("DEPRECATION")
    private fun smsManager(simNumber: Int?): SmsManager {
        val subscriptionId = simNumber?.let { SubscriptionsHelper.getSubscriptionId(context, it) }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = checkNotNull(context.getSystemService(SmsManager::class.java)) { "No SMS service" }
            if (subscriptionId != null) manager.createForSubscriptionId(subscriptionId) else manager
        } else if (subscriptionId != null) {
            SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
        } else {
            SmsManager.getDefault()
        }
    }

    /**
     * A report intent unique to the message and [action]: the data URI keeps PendingIntents of
     * different messages apart, as extras alone would not.
     */
    private fun statusIntent(id: String, action: String): PendingIntent {
        val intent = Intent(action, Uri.fromParts("message", id, null), context, MessageStatusReceiver::class.java)
            .putExtra(MessageStatusReceiver.EXTRA_ID, id)
        return PendingIntent.getBroadcast(context, (action + id).hashCode(), intent, PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        private const val TAG = "MessagesService"
    }
}
