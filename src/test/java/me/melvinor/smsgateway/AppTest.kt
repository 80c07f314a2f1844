package me.melvinor.smsgateway

import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.modules.shop.ShopProfile
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.GatewayStandIn

/** Base of the tests: the app as Robolectric starts it, pointed at an in-process server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    private var server: GatewayStandIn? = null

    /** The stand-in, started on first use, with GatewaySettings' cloud URL pointing at it. */
    val standIn: GatewayStandIn
        get() = server ?: GatewayStandIn(0).start().also {
            server = it
            koin<GatewaySettings>().import(mapOf("cloud_url" to it.baseUrl()))
        }

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** No test reaches the build's fixed server: until the stand-in is used, a closed local port stands in. */
    @Before
    fun pointAtThisMachine() {
        koin<GatewaySettings>().import(mapOf("cloud_url" to "http://127.0.0.1:1/mobile/v1"))
    }

    /** Waits up to [ms] for [cond], idling the main looper and, with [step], moving its clock on by [step] each ~0.5 s. */
    fun waitUntil(step: Duration? = null, ms: Long = 5_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        var polls = 0
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "Condition not met within $ms ms" }
            ShadowLooper.idleMainLooper()
            if (step != null && ++polls % 25 == 0) ShadowLooper.idleMainLooper(step.toMillis(), TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Waits, as [waitUntil] does, until [get] gives a value, and returns it. */
    fun <T : Any> await(get: () -> T?): T {
        var value: T? = null
        waitUntil { get().also { value = it } != null }
        return value!!
    }

    /** Links the shop through ShopLinkService with a fresh code of the stand-in, as onboarding does. */
    fun linkShop(name: String = "Kofi Shop", number: String = "0241234567", sim: Int? = 1): String {
        standIn.createLinkCode("CODE1", "Acme Data", "acme.example", "0201234567", "help@acme.example", "Ama", null)
        runBlocking {
            koin<ShopLinkService>().link(app, GatewayService.RegistrationMode.WithCode("CODE1"), ShopProfile(name, number, sim, "MTN"))
        }
        return standIn.lastDevice().id
    }

    @After
    fun stopAppAndServer() {
        stopKoin()
        server?.stop()
    }
}
