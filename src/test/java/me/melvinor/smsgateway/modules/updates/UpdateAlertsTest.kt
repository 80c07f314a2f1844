/*
 * Checks when UpdateAlerts posts its update notification: on connect through SSEForegroundService,
 * on the server's push, and on direct notifyUpdate calls. The posted notification is read back by
 * ID from the shadowed NotificationManager and cancelled before each check, so an earlier one
 * cannot count. The throttle test writes UpdateSettings.notifiedVersion and notifiedAt before each
 * call to place the last notice at a chosen age.
 */
package me.melvinor.smsgateway.modules.updates

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The update notification on connect and on the server's push, and its remind throttle. */
class UpdateAlertsTest : AppTest() {

    private val manager get() = app.getSystemService(NotificationManager::class.java)
    private val shown get() = shadowOf(manager).getNotification(ID)

    @Test fun connectAndPushShowTheUpdateNotification() {
        linkShop()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        standIn.publishUpdate(5, "1.4.0", "Faster sends", 24, byteArrayOf(1, 2, 3))
        // Creating the service opens the connection, and its connect starts the first update check
        // that the await below waits on.
        val shop = Robolectric.buildService(SSEForegroundService::class.java).create()
        try {
            val first = await { shown }
            assertEquals(app.getString(R.string.update_notification_title, "1.4.0"), first.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("Faster sends", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

            // Another connect within the hour neither asks again nor notifies again.
            manager.cancel(ID)
            koin<UpdateAlerts>().onConnected()
            // The sleep and the idle give a background check time to post, so the null that
            // follows means nothing was shown.
            Thread.sleep(300)
            ShadowLooper.idleMainLooper()
            assertNull(shown)

            // The server's push shows it again at once, although this version was just notified.
            standIn.publishUpdate(5, "1.4.0", "Faster sends", 24, byteArrayOf(1, 2, 3))
            await { shown }
        } finally {
            // Destroying in finally stops the connection even when an assertion fails, and the
            // idle runs any work then queued on the main looper.
            shop.destroy()
            ShadowLooper.idleMainLooper()
        }
    }

    @Test fun sameVersionIsNotifiedOncePerThreeDaysAndOnlyToAnOnboardedShopWithPermission() {
        linkShop()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        standIn.publishUpdate(5, "1.4.0", null, 24, byteArrayOf(1))
        runBlocking { koin<UpdateService>().check() }
        val alerts = koin<UpdateAlerts>()
        val settings = koin<UpdateSettings>()
        val day = 24 * 60 * 60_000L
        // Cancels any notice, places the last notice of notifiedVersion ago milliseconds back,
        // calls notifyUpdate and reports whether a notification is up.
        fun notifies(notifiedVersion: Int, ago: Long, remind: Boolean = false): Boolean {
            manager.cancel(ID)
            settings.notifiedVersion = notifiedVersion
            settings.notifiedAt = System.currentTimeMillis() - ago
            alerts.notifyUpdate(remind)
            return shown != null
        }
        // Version 5 notified a day ago stays silent, while remind forces a notice and writes a
        // fresh notifiedAt; past three days, or after an older version, the notice shows again.
        assertFalse(notifies(5, day))
        assertTrue(notifies(5, day, remind = true))
        assertEquals(5, settings.notifiedVersion)
        assertTrue(System.currentTimeMillis() - settings.notifiedAt < day)
        assertTrue(notifies(5, 3 * day + 60_000))
        assertTrue(notifies(5, -day)) // the clock went back
        assertTrue(notifies(4, day))

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With notifications denied, even a remind shows nothing.
        assertFalse(notifies(0, 0, remind = true))
        assertEquals(0, settings.notifiedVersion) // not recorded, so a later check notifies
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        koin<ShopSettings>().isOnboarded = false
        assertFalse(notifies(0, 0, remind = true))
    }


    private companion object {
        /**
         * Must equal the id that UpdateAlerts posts under, or shown stays null.
         */
        const val ID = 42
    }
}
