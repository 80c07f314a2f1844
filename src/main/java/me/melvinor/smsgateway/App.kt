/*
 * The application: starts Koin with every module of the app, then the event receivers that turn the
 * gateway's events into alerts and sent texts, and reopens the shop when an update was installed
 * while it was open.
 */
package me.melvinor.smsgateway

import android.app.Application
import me.melvinor.smsgateway.data.dataModule
import me.melvinor.smsgateway.modules.gateway.gatewayModule
import me.melvinor.smsgateway.modules.messages.MessagesService
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import me.melvinor.smsgateway.modules.settings.settingsModule
import me.melvinor.smsgateway.modules.shop.ShopAlerts
import me.melvinor.smsgateway.modules.shop.shopModule
import me.melvinor.smsgateway.modules.updates.UpdateAlerts
import me.melvinor.smsgateway.modules.updates.UpdateSettings
import me.melvinor.smsgateway.modules.updates.updatesModule
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(settingsModule, gatewayModule, dataModule, shopModule, updatesModule)
        }
        get<ShopAlerts>().start()
        get<UpdateAlerts>().start()
        get<MessagesService>().start()

        // UpdateFlow records when the shop was open as the update was handed to the installer: read
        // it once at the next start, then clear it.
        val updates = get<UpdateSettings>()
        if (updates.reopenShopAfter > 0) {
            updates.reopenShopAfter = 0
            get<OrchestratorService>().start(this, false)
        }
    }
}
