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
object `UpdateFlow$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun m(s: String, sequence: CharSequence, i: Int): NotificationChannel {
        return NotificationChannel(s, sequence, i)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun m(s: String, i: Int): KeyGenParameterSpec.Builder {
        return KeyGenParameterSpec.Builder(s, i)
    }

    @JvmStatic
    fun m() {
    }

    /**
     * This overload takes flag bits rather than a boolean.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.N)
    fun m(service: SSEForegroundService, i: Int) {
        service.stopForeground(i)
    }

    @JvmStatic
    fun `m$1`() {
    }
}
