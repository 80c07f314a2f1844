/*
 * Checks ShopAlerts' notifications: 41 for a failed reply and 43 for a website pause or resume.
 * Alerts are driven by events emitted on the bus, or by calling onConnected directly. ShopAlerts
 * keeps time marks that throttle the reply alert to once per 30 minutes and profile checks to once
 * per minute. backdate moves those marks back by reflection, so the tests need not wait.
 */
package me.melvinor.smsgateway.modules.shop

import android.Manifest
import android.app.NotificationManager
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.events.AppEvent
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.events.SettingsUpdatedEvent
import me.melvinor.smsgateway.modules.messages.events.MessageStateChangedEvent
import me.melvinor.smsgateway.ui.shop.notification
import me.melvinor.smsgateway.ui.shop.settle
import me.melvinor.smsgateway.ui.shop.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShopAlertsTest : AppTest() {

    private fun emit(event: AppEvent) = runBlocking { koin<EventBus>().emit(event) }

    private fun failed() = emit(MessageStateChangedEvent("m1", ProcessingState.Failed))

    /** Moves one of ShopAlerts' throttle marks back by [ms], as if that much time had passed. */
    private fun ShopAlerts.backdate(field: String, ms: Long) {
        // Reflection by field name: renaming lastAlertAt or lastProfileCheckAt in ShopAlerts
        // breaks these tests.
        val f = ShopAlerts::class.java.getDeclaredField(field).apply { isAccessible = true }
        f.setLong(this, f.getLong(this) - ms)
    }

    @Test fun failedRepliesAndWebsitePausesRaiseNotifications() {
        val id = linkShop()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        failed()
        waitUntil { notification(41)?.title() == app.getString(R.string.alert_reply_failed_title) }

        // A settings update rechecks the profile; the pause it brings raises the pause notification.
        standIn.pause(id, "Closed for stock-taking")
        emit(SettingsUpdatedEvent())
        waitUntil { notification(43)?.title() == app.getString(R.string.alert_paused_title) }
        // "android.text" is the notification's body text extra, here the pause reason.
        assertEquals("Closed for stock-taking", notification(43)!!.extras.getCharSequence("android.text").toString())

        standIn.resume(id)
        emit(SettingsUpdatedEvent())
        waitUntil { notification(43)?.title() == app.getString(R.string.alert_resumed_title) }
    }

    @Test fun replyFailedAlertIsThrottledFor30MinutesAndADeniedPermissionKeepsTheWindow() {
        linkShop()
        val alerts = koin<ShopAlerts>()
        val manager = app.getSystemService(NotificationManager::class.java)

        failed()
        settle()
        // Without POST_NOTIFICATIONS nothing is posted.
        assertNull(notification(41))

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        failed()
        // Once granted, the next failure posts, so the denied attempt did not start the 30-minute
        // window.
        waitUntil { notification(41) != null }

        manager.cancelAll()
        failed()
        settle()
        // Within the window a new failure posts nothing, even after the shade was cleared.
        assertNull(notification(41))

        // Moved 31 minutes back, past the 30-minute window, so the next failure posts again.
        alerts.backdate("lastAlertAt", 31 * 60_000L)
        failed()
        waitUntil { notification(41) != null }
    }

    @Test fun onConnectedRechecksTheProfileAtMostOncePerMinute() {
        val id = linkShop()
        val alerts = koin<ShopAlerts>()
        val repository = koin<ShopRepository>()

        standIn.pause(id, "Audit")
        alerts.onConnected()
        waitUntil { repository.pause.value.paused }

        standIn.resume(id)
        alerts.onConnected()
        settle()
        assertTrue(repository.pause.value.paused)

        // Moved 61 s back, past the one-minute limit, so the next onConnected rechecks.
        alerts.backdate("lastProfileCheckAt", 61_000L)
        alerts.onConnected()
        waitUntil { !repository.pause.value.paused }
    }
}
