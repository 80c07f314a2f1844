/*
 * Builds a MessagesService for Koin by resolving each dependency from the given scope. The params
 * holder is never read, so every instance depends only on definitions registered in that scope.
 */
package me.melvinor.smsgateway.modules.messages

import android.content.Context

import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.modules.encryption.EncryptionService
import me.melvinor.smsgateway.modules.logs.LogsService
import me.melvinor.smsgateway.modules.mms.MmsSender
import me.melvinor.smsgateway.modules.shop.ShopSettings

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика для MessagesService
 */
class MessagesServiceFactory: Function2<Scope, ParametersHolder, MessagesService> {
    /**
     * Each scope.get throws if its type has no definition, so all nine dependencies must be
     * registered before this is invoked.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MessagesService {
        // Arguments are passed by name, so their order need not follow the constructor's parameter
        // order.
        return MessagesService(
            context = scope.get(Context::class),
            settings = scope.get(MessagesSettings::class),
            messagesDao = scope.get(MessagesDao::class),
            messagesRepository = scope.get(MessagesRepository::class),
            encryptionService = scope.get(EncryptionService::class),
            messageStateService = scope.get(MessageStateService::class),
            logsService = scope.get(LogsService::class),
            mmsSender = scope.get(MmsSender::class),
            shopSettings = scope.get(ShopSettings::class),
        )
    }
}
