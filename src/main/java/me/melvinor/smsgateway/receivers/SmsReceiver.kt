/*
 * Receives SMS_RECEIVED and keeps the customer texts: the parts of the received message are
 * joined, CustomerMessageFilter decides on its sender and the SIM it came in on (the intent's
 * "subscription" extra, -1 when absent), and an accepted text is inserted into incoming_messages
 * as SMS with a new id and the time the text was sent. The insert runs on an IO coroutine while
 * goAsync keeps the broadcast alive.
 */
package me.melvinor.smsgateway.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessage
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessageType
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao
import me.melvinor.smsgateway.modules.shop.CustomerMessageFilter
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SmsReceiver : BroadcastReceiver(), KoinComponent {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)?.filterNotNull().orEmpty()
        val first = parts.firstOrNull() ?: return
        val sender = first.originatingAddress ?: return
        val subscriptionId = intent.getIntExtra("subscription", -1).takeIf { it != -1 }
        if (!CustomerMessageFilter.accepts(context, get<ShopSettings>(), sender, subscriptionId)) return

        val message = IncomingMessage(
            id = UUID.randomUUID().toString(),
            type = IncomingMessageType.SMS,
            sender = sender,
            contentPreview = parts.joinToString("") { it.messageBody.orEmpty() },
            createdAt = first.timestampMillis,
        )
        val result = goAsync()
        val dao = get<IncomingMessagesDao>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                dao.insert(message)
            } finally {
                result?.finish()
            }
        }
    }
}
