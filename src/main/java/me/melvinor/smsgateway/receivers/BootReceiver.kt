/*
 * Opens the shop after the device boots, when the shop owner turned autostart on.
 * MY_PACKAGE_REPLACED reaches it only so that the app's process starts after an update (App then
 * reopens a shop that was open); it is ignored here.
 */
package me.melvinor.smsgateway.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BootReceiver : BroadcastReceiver(), KoinComponent {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!get<SettingsHelper>().autostart) return
        get<OrchestratorService>().start(context, true)
    }
}
