package me.melvinor.smsgateway.modules.gateway

import android.content.Intent
import io.ktor.client.plugins.ClientRequestException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.modules.events.AppEvent
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.GatewayService.RegistrationMode
import me.melvinor.smsgateway.modules.gateway.events.DeviceRegisteredEvent
import me.melvinor.smsgateway.modules.gateway.events.MessagesWaitingEvent
import me.melvinor.smsgateway.modules.gateway.events.SettingsUpdatedEvent
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.modules.shop.ShopProfile
import me.melvinor.smsgateway.ui.shop.ShopPauseRequestedEvent
import me.melvinor.smsgateway.ui.shop.ShopResumeRequestedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

/** Everything the bus carries from now until [Recorder.close]. */
internal class Recorder(bus: EventBus) : AutoCloseable {
    /**
     * A copy-on-write list, because events are appended on the emitting thread while the test
     * thread reads them.
     */
    val seen = CopyOnWriteArrayList<AppEvent>()
    /**
     * UNDISPATCHED starts the collection inside the constructor on the calling thread, so the
     * subscription exists before the test emits; Unconfined then runs each append on the emitter's
     * thread.
     */
    private val job: Job = CoroutineScope(Dispatchers.Unconfined)
        .launch(start = CoroutineStart.UNDISPATCHED) { bus.events.collect { seen += it } }

    inline fun <reified T : AppEvent> has() = seen.any { it is T }

    override fun close() = job.cancel()
}

/** Runs the gateway service as Android would, hands it to [block], then destroys it. */
internal fun <T> runGateway(intent: Intent? = null, block: (ServiceController<SSEForegroundService>) -> T): T {
    // Start command with flags 0 and start id 1, as a first start from the system would be.
    val controller = Robolectric.buildService(SSEForegroundService::class.java, intent).create().startCommand(0, 1)
    try {
        return block(controller)
    } finally {
        controller.destroy()
        // Delivers the service's postValue(false), so isActiveLiveData does not stay stuck.
        ShadowLooper.idleMainLooper()
    }
}

class GatewayTest : AppTest() {

    /**
     * Each call links again with the same profile, replacing the stored registration.
     */
    private fun link(mode: RegistrationMode) = runBlocking {
        koin<ShopLinkService>().link(app, mode, ShopProfile("Kofi Shop", "0241234567", 1, "MTN"))
    }

    @Test fun registersWithCodeCredentialsAndPrivateToken() {
        Recorder(koin()).use { events ->
            val settings = koin<GatewaySettings>()
            linkShop()
            assertEquals("Acme Data", standIn.lastDevice().partner.name)
            assertEquals(standIn.lastDevice().token, settings.registrationInfo?.token)

            standIn.addAccount("ama", "secret")
            link(RegistrationMode.WithCredentials("ama", "secret"))
            assertEquals("ama", standIn.lastDevice().login)
            assertEquals(standIn.lastDevice().id, settings.registrationInfo?.id)

            standIn.setPrivateToken("priv-1")
            settings.import(mapOf("private_token" to "priv-1"))
            link(RegistrationMode.Anonymous)
            val device = standIn.lastDevice()
            assertEquals("Kofi Shop", device.name)
            assertEquals(GatewaySettings.RegistrationInfo(device.id, device.token, device.login, device.password), settings.registrationInfo)
            // One success per link call, three in all.
            assertEquals(3, events.seen.count { it is DeviceRegisteredEvent.Success })
        }
    }

    @Test fun refusedRegistrationEmitsFailureAndDescribesIt() {
        standIn.addAccount("ama", "secret")
        Recorder(koin()).use { events ->
            val links = koin<ShopLinkService>()
            val badCode = runCatching { link(RegistrationMode.WithCode("NOPE")) }.exceptionOrNull()
            assertTrue(badCode is ClientRequestException)
            // The same refusal is described with the code message when the last argument is true,
            // and with the credentials message when it is false.
            assertEquals(app.getString(R.string.onb_error_code), links.describeError(app, badCode!!, true))

            // No private token set: the server refuses an anonymous device.
            val anonymous = runCatching { link(RegistrationMode.Anonymous) }.exceptionOrNull()!!
            assertEquals(app.getString(R.string.onb_error_credentials), links.describeError(app, anonymous, false))

            val failures = events.seen.filterIsInstance<DeviceRegisteredEvent.Failure>()
            assertEquals(2, failures.size)
            // Also passes the reason as the assertion message, so a mismatch prints it.
            assertTrue(failures[0].reason, failures[0].reason.contains("401"))
            assertNull(koin<GatewaySettings>().registrationInfo)
            assertTrue(standIn.devices().isEmpty())
        }
    }

    @Test fun serverEventsArriveAsAppEvents() {
        val id = linkShop()
        Recorder(koin()).use { events ->
            runGateway {
                // Waits for the first MessagesWaitingEvent before any pause is pushed.
                waitUntil { events.has<MessagesWaitingEvent>() }
                // The stream is subscribed just after its headers: push until the pause is heard.
                waitUntil { standIn.pause(id, "Stock check"); events.has<ShopPauseRequestedEvent>() }
                // The pause also produces a SettingsUpdatedEvent.
                waitUntil { events.has<SettingsUpdatedEvent>() }
                standIn.resume(id)
                waitUntil { events.has<ShopResumeRequestedEvent>() }
            }
        }
    }

    @Test fun refusedConnectionIsRetriedWhileOpen() {
        // Reading standIn starts it and points cloud_url at it before the service starts, so the
        // first attempt reaches a server that does not know this device.
        standIn
        Recorder(koin()).use { events ->
            runGateway {
                // Not registered yet: the first attempt fails, the next one (5 s later) connects.
                Thread.sleep(300)
                linkShop()
                // Right after linking, no event has come yet, since the retry has not run.
                assertTrue(events.seen.none { it is MessagesWaitingEvent })
                // 8 s covers the 5 s retry delay with margin.
                waitUntil(ms = 8_000) { events.has<MessagesWaitingEvent>() }
            }
        }
    }
}
