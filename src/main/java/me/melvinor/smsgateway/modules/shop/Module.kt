/*
 * Registers the shop feature's objects in a Koin module so they can be resolved with get().
 * ShopRepository, ShopLinkService and ShopAlerts are singletons, and the last two receive the same
 * ShopRepository instance. ShopSettings is the only factory binding. Koin resolves the
 * dependencies lazily, so the order of declarations here does not matter.
 */
package me.melvinor.smsgateway.modules.shop

import android.content.SharedPreferences
import android.content.Context
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao
import me.melvinor.smsgateway.modules.localserver.LocalServerSettings
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import me.melvinor.smsgateway.modules.settings.PreferencesStorage
import org.koin.dsl.module

val shopModule = module {
    // A factory builds a new ShopSettings on each resolution. Each one wraps the resolved
    // SharedPreferences under the "shop" key.
    factory {
        ShopSettings(PreferencesStorage(get<SharedPreferences>(), "shop"))
    }
    single {
        // messagesDao takes IncomingMessagesDao, while logMessagesDao takes MessagesDao.
        ShopRepository(
            messagesDao = get<IncomingMessagesDao>(),
            logMessagesDao = get<MessagesDao>(),
            gatewaySettings = get<GatewaySettings>(),
            shopSettings = get<ShopSettings>(),
            eventBus = get<EventBus>(),
        )
    }
    single {
        ShopLinkService(
            gatewayService = get<GatewayService>(),
            gatewaySettings = get<GatewaySettings>(),
            localServerSettings = get<LocalServerSettings>(),
            shopSettings = get<ShopSettings>(),
            settingsHelper = get<SettingsHelper>(),
            orchestratorService = get<OrchestratorService>(),
            repository = get<ShopRepository>(),
        )
    }
    single {
        ShopAlerts(
            context = get<Context>(),
            shopSettings = get<ShopSettings>(),
            repository = get<ShopRepository>(),
        )
    }
}
