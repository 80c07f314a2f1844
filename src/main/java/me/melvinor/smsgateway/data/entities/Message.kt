/*
 * Room entity of one outgoing message, a row of the messages table keyed by the server's message
 * id. It keeps the recipient, the text, the SIM it goes out on (null for the default SIM), the
 * current state with the last error, and when the row was created and last changed.
 */
package me.melvinor.smsgateway.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import me.melvinor.smsgateway.domain.ProcessingState

@Entity(tableName = "messages")
data class Message(
    @PrimaryKey val id: String,
    val phoneNumber: String,
    val text: String,
    val simNumber: Int?,
    val state: ProcessingState,
    val error: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
