/*
 * The app's Room database: the outgoing messages and the incoming customer texts. Version 1 with
 * no exported schema; both tables store their enums by name.
 */
package me.melvinor.smsgateway.data

import androidx.room.Database
import androidx.room.RoomDatabase
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessage
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao

@Database(entities = [Message::class, IncomingMessage::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messagesDao(): MessagesDao

    abstract fun incomingMessagesDao(): IncomingMessagesDao
}
