/*
 * Registers the database, its two DAOs and the outgoing-message classes in a Koin module. All are
 * singletons; MessagesService is built by MessagesServiceFactory, which
 * resolves its nine dependencies from the same scope.
 */
package me.melvinor.smsgateway.data

import androidx.room.Room
import me.melvinor.smsgateway.modules.encryption.EncryptionService
import me.melvinor.smsgateway.modules.logs.LogsService
import me.melvinor.smsgateway.modules.messages.MessageStateService
import me.melvinor.smsgateway.modules.messages.MessagesRepository
import me.melvinor.smsgateway.modules.messages.MessagesServiceFactory
import me.melvinor.smsgateway.modules.messages.MessagesSettings
import me.melvinor.smsgateway.modules.mms.MmsSender
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataModule = module {
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "gateway.db").build() }
    single { get<AppDatabase>().messagesDao() }
    single { get<AppDatabase>().incomingMessagesDao() }

    single { MessagesSettings() }
    single { MessagesRepository(get()) }
    single { MessageStateService(get(), get(), get()) }
    single { EncryptionService() }
    single { LogsService() }
    single { MmsSender() }
    single { MessagesServiceFactory().invoke(this, it) }
}
