/*
 * Wraps platform constructors and a call that need a newer API level: a NotificationChannel, a
 * KeyGenParameterSpec.Builder and stopForeground with flags. Each is annotated with its minimum
 * level, so callers must check the SDK version before calling.
 */
package me.melvinor.smsgateway.ui.shop

import android.app.NotificationChannel
import android.os.Build
import android.security.keystore.KeyGenParameterSpec

import androidx.annotation.RequiresApi

import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService

/** Calls into newer platform APIs, kept apart from their callers. */
object NewerPlatformApis {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun notificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun keyGenParameterSpecBuilder(keystoreAlias: String, purposes: Int): KeyGenParameterSpec.Builder {
        return KeyGenParameterSpec.Builder(keystoreAlias, purposes)
    }

    @JvmStatic
    fun m() {
    }

    /**
     * Uses the stopForeground overload that takes flag bits rather than a boolean.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.N)
    fun stopForeground(service: SSEForegroundService, flags: Int) {
        service.stopForeground(flags)
    }

    @JvmStatic
    fun `m$1`() {
    }
}
