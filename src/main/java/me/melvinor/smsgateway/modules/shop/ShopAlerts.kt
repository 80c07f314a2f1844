/*
 * Turns the gateway's event bus and the repository's pause flow into local notifications and shop
 * profile refreshes. collect runs three sibling collectors in one coroutineScope: failed message
 * states go to onReplyFailed, settings updates go to checkProfile, and pause transitions go to
 * onPauseChanged. onConnected launches checkProfile on the class's own IO scope instead, so
 * lastAlertAt and lastProfileCheckAt are read and written from different threads. Both
 * notification paths create the channel on demand before posting, and each posts under its own
 * fixed id.
 */
package me.melvinor.smsgateway.modules.shop

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.events.EventsReceiver
import me.melvinor.smsgateway.modules.gateway.events.SettingsUpdatedEvent
import me.melvinor.smsgateway.modules.messages.events.MessageStateChangedEvent

/**
 * Local alerts driven by the gateway's own event bus.
 *
 *  - A `Failed` message-state event raises a reply-failed notification, throttled
 *    so an outage does not spam.
 *  - A change of the shop pause state raises or clears a pause/resume notification.
 *  - A settings update or a connect triggers a profile recheck.
 */
class ShopAlerts(
    private val context: Context,
    private val shopSettings: ShopSettings,
    private val repository: ShopRepository,
) : EventsReceiver() {

    /**
     * Separate from the collect scope, with a SupervisorJob so one failed onConnected launch does
     * not cancel later ones.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Starts at 0, so the first failure always passes the 30-minute throttle.
     */
    @Volatile
    private var lastAlertAt: Long = 0

    /**
     * Set only once checkProfile passes its onboarding check, so a connect while not onboarded
     * does not start the one-minute window.
     */
    @Volatile
    private var lastProfileCheckAt: Long = 0

    override suspend fun collect(eventBus: EventBus) {
        // Returns only after all three child collectors have ended.
        coroutineScope {
            // Each collector guards its own block so one bad event never stops the
            // subscription or cancels the sibling collectors.
            launch {
                eventBus.events.collect { event ->
                    if (event is MessageStateChangedEvent) {
                        guarded("MessageStateChangedEvent") {
                            // Other states, and failures while the shop is not onboarded, raise
                            // nothing.
                            if (event.state == ProcessingState.Failed && shopSettings.isOnboarded) {
                                onReplyFailed()
                            }
                        }
                    }
                }
            }
            launch {
                eventBus.events.collect { event ->
                    if (event is SettingsUpdatedEvent) {
                        guarded("SettingsUpdatedEvent") { checkProfile() }
                    }
                }
            }
            launch {
                // Seeded with the current state, so an emission equal to it at subscription raises
                // no notification and only later transitions do.
                var lastPaused = repository.pause.value
                repository.pause.collect { state ->
                    guarded("pause") {
                        // Compares whole states, so any difference passes, not only a flip of the
                        // paused flag.
                        if (state != lastPaused) {
                            val wasPaused = lastPaused.paused
                            lastPaused = state
                            onPauseChanged(state, wasPaused)
                        }
                    }
                }
            }
        }
    }

    /** Rechecks the shop profile, at most once per [RECHECK_MS]. */
    fun onConnected() {
        // Example: if the last check ran at t, a call at t+30s returns here and a call at t+61s
        // refreshes.
        if (System.currentTimeMillis() - lastProfileCheckAt < RECHECK_MS) return
        scope.launch {
            guarded("onConnected") { checkProfile() }
        }
    }

    private suspend fun checkProfile() {
        if (!shopSettings.isOnboarded) return
        lastProfileCheckAt = System.currentTimeMillis()
        repository.refreshProfile()
    }

    /** Runs [block], logging any failure except cancellation, which is rethrown. */
    private inline fun guarded(what: String, block: () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "$what failed", e)
        }
    }

    private fun onReplyFailed() {
        val now = System.currentTimeMillis()
        // The throttle runs before the permission check, and lastAlertAt is set only after
        // permission passes, so a denied permission does not use up the window. Example: a failure
        // 20 minutes after the last alert is dropped, and one 31 minutes after it is posted.
        if (now - lastAlertAt < THROTTLE_MS) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        lastAlertAt = now
        ensureChannel()
        // Using the notification id as the request code keeps this PendingIntent apart from the
        // pause one. FLAG_UPDATE_CURRENT refreshes the extras of an existing intent.
        val open = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            MainActivity.starter(context, 1),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.notif_send)
            .setContentTitle(context.getString(R.string.alert_reply_failed_title))
            .setContentText(context.getString(R.string.alert_reply_failed_body))
            .setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(R.string.alert_reply_failed_body)))
            .setColor(ContextCompat.getColor(context, R.color.kasa_brand))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        // Reuses the same id, so a new alert replaces the previous one rather than stacking.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun onPauseChanged(state: PauseState, wasPaused: Boolean) {
        val manager = NotificationManagerCompat.from(context)
        // Notify while paused, or on a resume after a pause while the shop is still
        // onboarded and linked; otherwise clear any standing notice.
        val meaningful = state.paused || (wasPaused && !shopSettings.unlinkedByWebsite && shopSettings.isOnboarded)
        if (!meaningful) {
            manager.cancel(PAUSE_NOTIFICATION_ID)
            return
        }
        // Clearing above needs no permission, but posting does. The onboarding check also applies
        // to the paused case, which the meaningful test let through without it.
        if (!shopSettings.isOnboarded || !canNotify()) return
        ensureChannel()
        val title = context.getString(if (state.paused) R.string.alert_paused_title else R.string.alert_resumed_title)
        val text = if (state.paused) {
            // The repository's reason takes precedence, and a null reason falls back to the
            // generic paused text.
            state.reason ?: context.getString(R.string.shop_attention_paused_body)
        } else {
            context.getString(R.string.alert_resumed_body)
        }
        val open = PendingIntent.getActivity(
            context,
            PAUSE_NOTIFICATION_ID,
            MainActivity.starter(context, 0),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (state.paused) R.drawable.ic_kasa_warning else R.drawable.ic_kasa_check_circle)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setColor(ContextCompat.getColor(context, R.color.kasa_brand))
            .setPriority(if (state.paused) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        manager.notify(PAUSE_NOTIFICATION_ID, notification)
    }

    private fun canNotify(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        // Also false when the user has turned off the app's notifications, on any API level.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun ensureChannel() {
        // Channels exist only from Android O, and older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // An existing channel is left as it is, so a changed name or importance does not reach a
        // channel that has already been created.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.alert_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply { description = context.getString(R.string.alert_channel_description) }
        manager.createNotificationChannel(channel)
    }

    companion object {
        private const val CHANNEL_ID = "shop-alerts"
        private const val NOTIFICATION_ID = 41
        private const val PAUSE_NOTIFICATION_ID = 43
        private const val TAG = "ShopAlerts"
        /**
         * 30 minutes between reply-failed alerts, and at least one minute between profile rechecks
         * started from onConnected.
         */
        private const val THROTTLE_MS = 30 * 60 * 1000L
        private const val RECHECK_MS = 60 * 1000L
    }
}
