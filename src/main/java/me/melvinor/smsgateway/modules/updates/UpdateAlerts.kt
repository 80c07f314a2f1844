/*
 * Decides when to show the single "update available" notification, and shows it. The on-connect
 * path runs checkAndNotify on a background scope, and the event path runs a fresh check. Both end
 * in notifyUpdate, which reads its target from UpdateService.current, so a check has to run first
 * for there to be anything to show. UpdateSettings holds the last notified version code and time.
 * They are written only after the notification is posted, and the re-alert throttle compares
 * against them.
 */
package me.melvinor.smsgateway.modules.updates

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.events.EventsReceiver
import me.melvinor.smsgateway.modules.shop.ShopSettings

/**
 * The "there's a new version" notification.
 *
 * Two triggers:
 *  1. On-connect check — whenever the gateway comes online we ask [UpdateService]
 *     for a check that is skipped if the last one is younger than [ON_CONNECT_AGE_MS].
 *     If it reports a newer version we notify, at most once per [REMIND_EVERY_MS]
 *     for the same version.
 *  2. Server push — an [AppUpdatePublishedEvent] triggers a fresh check; if an
 *     update is available we notify regardless of when we last did.
 *
 * Nothing is shown before onboarding or without notification permission.
 */
class UpdateAlerts(
    private val context: Context,
    private val service: UpdateService,
    private val settings: UpdateSettings,
    private val shopSettings: ShopSettings,
) : EventsReceiver() {

    /**
     * SupervisorJob keeps one failing launched check from cancelling the scope, so later
     * onConnected calls still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun onConnected() {
        // Throttled, so frequent reconnects fetch at most once per ON_CONNECT_AGE_MS.
        scope.launch { checkAndNotify(ON_CONNECT_AGE_MS) }
    }

    /**
     * Refresh (bounded by [maxAgeMs]) and, if a newer version exists, notify.
     * Returns true unless the check failed (a skipped check counts as success).
     */
    suspend fun checkAndNotify(maxAgeMs: Long = 0): Boolean {
        val result = service.checkIfOlderThan(maxAgeMs) ?: return true // skipped, no new info
        if (result == UpdateCheck.Available) notifyUpdate(false)
        // Available and UpToDate both return true; only Failed returns false.
        return result != UpdateCheck.Failed
    }

    /**
     * Post the "update available" notification for the target the update service
     * currently reports. Unless [remind] is set, a version already notified within
     * [REMIND_EVERY_MS] is not notified again.
     */
    fun notifyUpdate(remind: Boolean) {
        val target = service.current ?: return
        val now = System.currentTimeMillis()
        // Example: notified at T and checked again at T plus one day gives 86,400,000 ms, which is
        // inside 0 until 259,200,000, so it counts as recent. If the clock went backwards, the
        // difference is negative and the version is treated as not recent.
        val recentlyNotified = settings.notifiedVersion == target.versionCode &&
            now - settings.notifiedAt in 0 until REMIND_EVERY_MS
        // remind bypasses only the throttle; the onboarding and permission checks below still
        // apply.
        if (recentlyNotified && !remind) return
        // These early returns come before the settings are written, so a suppressed version is
        // notified on a later check.
        if (!shopSettings.isOnboarded) return // no point nagging before setup
        if (!canNotify()) return

        // On API 26+ a notification posted to a channel that doesn't exist isn't shown. Creating
        // the channel before every post guarantees it exists.
        ensureChannel()
        // The same PendingIntent serves both the tap and the action button. FLAG_UPDATE_CURRENT
        // refreshes any existing intent with this request code.
        val launch = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            MainActivity.updateStarter(context),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Notes that are null, empty or whitespace only fall back to the generic body string.
        val body = target.notes?.trim()?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.update_notification_body)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_kasa_download)
            .setContentTitle(context.getString(R.string.update_notification_title, target.versionName))
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setColor(ContextCompat.getColor(context, R.color.kasa_brand))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(launch)
            .addAction(0, context.getString(R.string.update_cta), launch)
            .build()

        // The fixed ID makes a new post replace the previous update notification rather than stack
        // beside it; dismiss cancels by the same ID.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        settings.notifiedVersion = target.versionCode
        settings.notifiedAt = now
    }

    /** Cancel the update notification. */
    fun dismiss() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    private fun canNotify(): Boolean {
        // POST_NOTIFICATIONS is a runtime grant from Android 13; on 12- it's implicit.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        // Both the runtime grant and the user's per-app notification switch must allow posting.
        return granted && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun ensureChannel() {
        // Channels don't exist below API 26; there the builder ignores the channel ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.update_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply { description = context.getString(R.string.update_channel_description) }
        manager.createNotificationChannel(channel)
    }

    /**
     * check is run without an age bound, and notifyUpdate(true) skips the throttle. UpToDate and
     * Failed results are ignored.
     */
    override suspend fun collect(eventBus: EventBus) {
        eventBus.events.collect { event ->
            when (event) {
                is AppUpdatePublishedEvent -> {
                    // Re-check the version endpoint and alert if an update is available.
                    val result = service.check()
                    if (result == UpdateCheck.Available) notifyUpdate(true)
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Used both as the notification ID and as the PendingIntent request code.
         */
        private const val NOTIFICATION_ID = 42
        private const val CHANNEL_ID = "app-updates"
        /** Maximum age of the last check before an on-connect check fetches again. */
        private const val ON_CONNECT_AGE_MS = 60 * 60_000L
        /** Re-alert for the same version no more often than this. */
        private const val REMIND_EVERY_MS = 3 * 24 * 60 * 60_000L
    }
}
