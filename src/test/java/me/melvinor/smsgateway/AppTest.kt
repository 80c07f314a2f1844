package me.melvinor.smsgateway

import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.modules.shop.ShopProfile
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
