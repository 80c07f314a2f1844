/*
 * The foreground service that keeps the device's live connection to the gateway server while the
 * shop is open. It holds GET {serverUrl}/events open with the device token and reads the
 * server-sent events line by line; each named event becomes its AppEvent on the EventBus. Every
 * successful connect tells ShopAlerts and UpdateAlerts and emits MessagesWaitingEvent, so messages
 * queued while offline are fetched. A dropped or refused connection is retried after a short
 * delay until the service is destroyed, which cancels the loop and closes the open call.
 */
package me.melvinor.smsgateway.modules.gateway.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.modules.events.AppEvent
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.gateway.events.MessagesWaitingEvent
import me.melvinor.smsgateway.modules.gateway.events.SettingsUpdatedEvent
import me.melvinor.smsgateway.modules.shop.ShopAlerts
import me.melvinor.smsgateway.modules.updates.AppUpdatePublishedEvent
import me.melvinor.smsgateway.modules.updates.UpdateAlerts
import me.melvinor.smsgateway.ui.shop.ShopPauseRequestedEvent
import me.melvinor.smsgateway.ui.shop.ShopResumeRequestedEvent
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class SSEForegroundService : Service(), KoinComponent {
    private val settings: GatewaySettings by inject()
    private val events: EventBus by inject()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** No read timeout: the stream stays silent between events. */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    /** The open events call, cancelled in onDestroy to unblock the reading thread. */
    @Volatile
    private var call: Call? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startInForeground()
        active.postValue(true)
        scope.launch {
            while (isActive) {
                try {
                    listen()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "Events connection failed", e)
                }
                delay(RECONNECT_DELAY_MS)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        call?.cancel()
        active.postValue(false)
        super.onDestroy()
    }

    /** Opens the events stream and dispatches its events until the server closes it. */
    private suspend fun listen() {
        val token = settings.registrationInfo?.token
            ?: throw IllegalStateException("The device is not registered")
        val request = Request.Builder()
            .url("${settings.serverUrl}/events")
            .header("Authorization", "Bearer $token")
            .header("Accept", "text/event-stream")
            .build()
        val open = client.newCall(request).also { this.call = it }
        // A stop that came before the call was stored did not cancel it.
        currentCoroutineContext().ensureActive()
        open.execute().use { response ->
            if (!response.isSuccessful) throw IOException("Events refused: HTTP ${response.code}")
            onConnected()
            val source = response.body?.source() ?: return
            // An event ends at a blank line; its data lines carry nothing the app reads.
            var name: String? = null
            while (true) {
                val line = source.readUtf8Line() ?: break
                when {
                    line.isEmpty() -> {
                        name?.let { toAppEvent(it) }?.let { events.emit(it) }
                        name = null
                    }
                    line.startsWith("event:") -> name = line.substringAfter(':').trim()
                }
            }
        }
    }

    private suspend fun onConnected() {
        get<ShopAlerts>().onConnected()
        get<UpdateAlerts>().onConnected()
        events.emit(MessagesWaitingEvent())
    }

    private fun toAppEvent(name: String): AppEvent? = when (name) {
        "MessagesWaiting" -> MessagesWaitingEvent()
        "SettingsUpdated" -> SettingsUpdatedEvent()
        "AppUpdatePublished" -> AppUpdatePublishedEvent()
        "ShopPauseRequested" -> ShopPauseRequestedEvent()
        "ShopResumeRequested" -> ShopResumeRequestedEvent()
        else -> null
    }

    private fun startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.kasa_notification_channel),
                        NotificationManager.IMPORTANCE_LOW,
                    )
                )
            }
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.notif_realtime_events)
            .setContentTitle(getString(R.string.sms_gateway))
            .setContentText(getString(R.string.listening_to_the_server_events))
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val TAG = "SSEForegroundService"
        private const val CHANNEL_ID = "gateway-events"
        private const val NOTIFICATION_ID = 40
        private const val RECONNECT_DELAY_MS = 5_000L

        private val active = MutableLiveData(false)

        /** True from the service's creation until its destruction. */
        val isActiveLiveData: LiveData<Boolean> get() = active
    }
}
