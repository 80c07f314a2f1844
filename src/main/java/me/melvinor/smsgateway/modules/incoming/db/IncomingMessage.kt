/*
 * Room entity of one received text kept as customer activity, a row of incoming_messages. The id
 * is stored as message_id and the time the text was sent as sent_at, the columns
 * IncomingMessagesDao filters and orders by; the type is stored by name.
 */
package me.melvinor.smsgateway.modules.incoming.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "incoming_messages")
data class IncomingMessage(
    @PrimaryKey @ColumnInfo(name = "message_id") val id: String,
    val type: IncomingMessageType,
    val sender: String,
    @ColumnInfo(name = "content_preview") val contentPreview: String,
    @ColumnInfo(name = "sent_at") val createdAt: Long,
)
