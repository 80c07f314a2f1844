/*
 * Builds raw SMS-DELIVER PDUs by hand, broadcasts them as SMS_RECEIVED in 3gpp format, and reads
 * back what was stored through IncomingMessagesDao. pack() supplies the 7-bit packing for both an
 * alphanumeric sender and the body, and pdu() wraps them with the address header, fixed bytes and
 * a timestamp.
 */
package me.melvinor.smsgateway.receivers

import android.content.Intent
import android.provider.Telephony
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessageType
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.junit.Assert.assertEquals
import org.junit.Test

/** Received texts pass CustomerMessageFilter into incoming_messages. */
class SmsReceiverTest : AppTest() {

    /** GSM 7-bit packing of plain ASCII letters, digits and spaces (same codes in the GSM alphabet). */
    private fun pack(text: String): ByteArray {
        // Rounds the bit count up to whole bytes: "Hello" is 35 bits, and (35 + 7) / 8 = 5 bytes.
        val out = ByteArray((text.length * 7 + 7) / 8)
        text.forEachIndexed { i, c ->
            val bit = i * 7
            // Each 7-bit code is ORed in at its bit offset, and toByte drops the bits above the
            // byte; from offset 2 up those bits spill into the next byte, so index 1 at bit 7 puts
            // its low bit in byte 0 and its other six bits in byte 1.
            out[bit / 8] = (out[bit / 8].toInt() or (c.code shl (bit % 8))).toByte()
            if (bit % 8 > 1) out[bit / 8 + 1] = (out[bit / 8 + 1].toInt() or (c.code shr (8 - bit % 8))).toByte()
        }
        return out
    }

    /** A real SMS-DELIVER PDU from [sender] (digits, or an alphanumeric brand id) carrying [text]. */
    private fun pdu(sender: String, text: String): ByteArray {
        val address = if (sender.all { it.isDigit() }) {
            // An odd digit count is padded with F and each pair is nibble-swapped, so "0247654321"
            // becomes 0x20, 0x74, 0x56, 0x34, 0x12.
            val digits = (if (sender.length % 2 == 1) sender + "F" else sender)
            val swapped = digits.chunked(2).map { "${it[1]}${it[0]}".toInt(16).toByte() }
            byteArrayOf(sender.length.toByte(), 0x81.toByte()) + swapped
        } else {
            val packed = pack(sender)
            // The length is the packed bit count over 4, rounded up: "MyBank" is 42 bits, and (42
            // + 3) / 4 = 11.
            byteArrayOf(((sender.length * 7 + 3) / 4).toByte(), 0xD0.toByte()) + packed
        }
        val timestamp = byteArrayOf(0x52, 0x10, 0x51, 0x01, 0x03, 0x00, 0x00)
        // The body length byte is the character count, not the packed byte count.
        return byteArrayOf(0x00, 0x04) + address + byteArrayOf(0x00, 0x00) + timestamp +
            byteArrayOf(text.length.toByte()) + pack(text)
    }

    private fun receive(sender: String, text: String) = app.sendBroadcast(
        Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu(sender, text)))
            .putExtra("format", "3gpp")
    )

    private fun stored() = runBlocking(Dispatchers.IO) {
        koin<IncomingMessagesDao>().select(IncomingMessageType.SMS, 0, Long.MAX_VALUE, 10, 0)
    }

    @Test fun customerTextsAreKeptAndBrandIdsOrShortCodesOnlyWhenCustomerOnlyIsOff() {
        val settings = koin<ShopSettings>()
        settings.isOnboarded = true
        receive("MyBank", "Your balance is low")
        receive("1234", "Win a prize")
        receive("0247654321", "Do you have 5GB bundles")
        waitUntil { stored().isNotEmpty() }
        // With the settings left at their defaults after onboarding, only the customer number is
        // kept, and the brand id and the four-digit short code are dropped.
        assertEquals(listOf("0247654321" to "Do you have 5GB bundles"), stored().map { it.sender to it.contentPreview })

        settings.customerMessagesOnly = false
        receive("MyBank", "Your balance is low")
        waitUntil { stored().size == 2 }
        // Compared as a set, so the assertion does not depend on the stored order.
        assertEquals(setOf("0247654321", "MyBank"), stored().map { it.sender }.toSet())
    }
}
