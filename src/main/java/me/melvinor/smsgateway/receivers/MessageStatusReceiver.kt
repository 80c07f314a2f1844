/*
 * Receives the radio's reports on an outgoing text, through the PendingIntents MessagesService
 * attaches to its last part. A sent report with RESULT_OK makes the message Sent and a delivery
 * report makes it Delivered, unless the status report inside says the network still tries (no
 * change) or gave up (Failed); any other result code makes it Failed with a text naming the
 * error. The state is set through MessageStateService on an IO coroutine while goAsync keeps the
 * broadcast alive.
 */
package me.melvinor.smsgateway.receivers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager
import android.telephony.SmsMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.messages.MessageStateService
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MessageStatusReceiver : BroadcastReceiver(), KoinComponent {

    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(EXTRA_ID) ?: return
        val (state, error) = when {
            resultCode != Activity.RESULT_OK -> ProcessingState.Failed to errorText(resultCode)
            intent.action == ACTION_SENT -> ProcessingState.Sent to null
            intent.action == ACTION_DELIVERED -> {
                // TP-Status: below 0x20 delivered, 0x20-0x3F still trying, 0x40 and up failed.
                val status = deliveryStatus(intent)
                when {
                    status == null || status < 0x20 -> ProcessingState.Delivered to null
                    status < 0x40 -> return
                    else -> ProcessingState.Failed to "Not delivered (status $status)"
                }
            }
            else -> return
        }
        val result = goAsync()
        val stateService = get<MessageStateService>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                stateService.setState(id, state, error)
            } finally {
                result?.finish()
            }
        }
    }

    /** The status of a 3GPP status report carried by a delivery intent; null when there is none. */
    private fun deliveryStatus(intent: Intent): Int? {
        val pdu = intent.getByteArrayExtra("pdu") ?: return null
        val format = intent.getStringExtra("format")
        if (format != SmsMessage.FORMAT_3GPP) return null
        return SmsMessage.createFromPdu(pdu, format)?.status
    }

    private fun errorText(code: Int): String = when (code) {
        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "Generic failure"
        SmsManager.RESULT_ERROR_RADIO_OFF -> "Radio off"
        SmsManager.RESULT_ERROR_NULL_PDU -> "No PDU"
        SmsManager.RESULT_ERROR_NO_SERVICE -> "No service"
        else -> "SMS error $code"
    }

    companion object {
        const val ACTION_SENT = "me.melvinor.smsgateway.MESSAGE_SENT"
        const val ACTION_DELIVERED = "me.melvinor.smsgateway.MESSAGE_DELIVERED"
        const val EXTRA_ID = "id"
    }
}
