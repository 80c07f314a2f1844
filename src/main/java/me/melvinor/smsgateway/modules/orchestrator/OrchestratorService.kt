/*
 * Opens and closes the shop: start runs the gateway when it is enabled in GatewaySettings (a linked
 * shop), stop ends it. Used by the shop screen, linking and the boot receiver.
 */
package me.melvinor.smsgateway.modules.orchestrator

import android.content.Context
import android.util.Log
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings

class OrchestratorService(
    private val gatewayService: GatewayService,
    private val gatewaySettings: GatewaySettings,
) {
    /** Starts the gateway if it is enabled; [autostart] is true when no user asked (start on boot). */
    fun start(context: Context, autostart: Boolean) {
        if (!gatewaySettings.enabled) {
            Log.i(TAG, "Gateway disabled, not started (autostart=$autostart)")
            return
        }
        gatewayService.start(context)
    }

    fun stop(context: Context) {
        gatewayService.stop(context)
    }

    private companion object {
        const val TAG = "OrchestratorService"
    }
}
