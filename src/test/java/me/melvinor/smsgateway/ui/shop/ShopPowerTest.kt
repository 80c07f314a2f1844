/*
 * Robolectric tests of the home screen's power button. With permissions granted, a linked shop's
 * button starts SSEForegroundService; pressing it again asks first and stops the service only on
 * the dialog's positive button. Without permissions, or after a website unlink, it starts nothing
 * and asks for permissions or sends the user to onboarding. openMain reports an online network
 * before building MainActivity, and power() clicks and idles the main looper, so dialogs and state
 * texts are in place before each check.
 */
package me.melvinor.smsgateway.ui.shop

import android.Manifest
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.modules.gateway.Recorder
import me.melvinor.smsgateway.modules.gateway.events.MessagesWaitingEvent
import me.melvinor.smsgateway.modules.gateway.runGateway
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

class ShopPowerTest : AppTest() {

    /**
     * The SMS and phone permissions granted before the gateway may start; only the first test adds
     * POST_NOTIFICATIONS.
     */
    private val required = arrayOf(
        Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
    )

    private fun openMain(): MainActivity {
        // The device is online: the default network offers internet.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // A capabilities object with INTERNET set on the active network, so the app sees the
        // device as online.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.power() {
        findViewById<android.view.View>(R.id.buttonPower).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Opens the shop, waits for the connection, then closes it through the confirm dialog.
     */
    @Test fun openStartsTheGatewayAndCloseAsksThenStopsIt() {
        linkShop()
        shadowOf(app).grantPermissions(*required, Manifest.permission.POST_NOTIFICATIONS)
        val main = openMain()
        assertEquals(app.getString(R.string.shop_closed), main.text(R.id.textShopState))

        main.power()
        // The queue of started services is read once, after the press.
        val started = shadowOf(app).nextStartedService
        assertEquals(SSEForegroundService::class.java.name, started.component?.className)

        // Recorder gathers events until use{} closes it at the block's end.
        Recorder(koin()).use { events ->
            runGateway(started) {
                // The connection is made when the service announces waiting messages, which it does on connect.
                waitUntil { events.has<MessagesWaitingEvent>() }
                assertEquals(app.getString(R.string.shop_open), main.text(R.id.textShopState))
                assertEquals(app.getString(R.string.shop_status_online), main.text(R.id.textStatus))

                main.power()
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                // The second press only shows the dialog; nothing is stopped yet.
                assertNull(shadowOf(app).nextStoppedService)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                ShadowLooper.idleMainLooper()
                assertEquals(SSEForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
            }
        }
        // After runGateway returns, the state reads closed again.
        assertEquals(app.getString(R.string.shop_closed), main.text(R.id.textShopState))
    }

    @Test fun closedShopAsksPermissionsOrGoesToOnboarding() {
        linkShop()
        val main = openMain()
        main.power()
        // Without permissions the button asks for them and starts no service.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.SEND_SMS))
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(*required)
        // The permissions are in place now; the website unlink alone sends the next press to
        // onboarding.
        koin<ShopLinkService>().onUnlinkedByWebsite(app)
        main.power()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
        assertNull(shadowOf(app).nextStartedService)
    }
}
