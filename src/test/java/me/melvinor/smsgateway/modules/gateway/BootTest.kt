/*
 * Checks that a boot-completed broadcast starts SSEForegroundService for a linked shop, and starts
 * nothing once autostart is turned off.
 */
package me.melvinor.smsgateway.modules.gateway

import android.content.Intent
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class BootTest : AppTest() {

    private fun boot(): Intent? {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        // Null when nothing was started since the last call, which the second assertion relies on.
        return shadowOf(app).nextStartedService
    }

    @Test fun bootOpensTheShopOnlyWithAutostart() {
        linkShop()
        assertEquals(SSEForegroundService::class.java.name, boot()?.component?.className)

        koin<SettingsHelper>().autostart = false
        assertNull(boot())
    }
}
