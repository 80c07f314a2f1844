/*
 * Walks OnboardingActivity's screens against standIn: welcome, link code or password, permissions,
 * shop phone and done. Each step binds the fragment now in onboardingContainer and clicks, then
 * either idles the main looper or polls with waitFor while requests run off the main thread.
 * OnboardingActivity.state carries the auth choice and the previewed partner from screen to
 * screen, and tests skip ahead with go() after setting it. Server outcomes are chosen by creating
 * link codes or accounts at standIn, or by useDeadServer.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentOnbCodeBinding
import me.melvinor.smsgateway.databinding.FragmentOnbDoneBinding
import me.melvinor.smsgateway.databinding.FragmentOnbPasswordBinding
import me.melvinor.smsgateway.databinding.FragmentOnbPermissionsBinding
import me.melvinor.smsgateway.databinding.FragmentOnbShopPhoneBinding
import me.melvinor.smsgateway.databinding.FragmentOnbWelcomeBinding
import me.melvinor.smsgateway.databinding.ItemSimOptionBinding
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.ui.common.ShopPermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import stubs.GatewayStandIn

/** The onboarding screens driven inside OnboardingActivity against the stand-in. */
class OnboardingTest : AppTest() {

    @Test fun linkCodeIsPreviewedAtTheServer() {
        standIn.createLinkCode("123456", "Acme Data", "acme.example", "0201234567", "help@acme.example", "Ama", "Kofi Shop")
        val activity = onboarding()
        FragmentOnbWelcomeBinding.bind(activity.screenView()).buttonLinkCode.performClick()
        idle()
        var code = FragmentOnbCodeBinding.bind(activity.screenView())
        code.buttonContinue.performClick()
        assertEquals(text(R.string.onb_code_required), code.codeLayout.error)

        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("code", " 654321 "))
        // Paste trims the clipboard text down to the six digits.
        code.buttonPaste.performClick()
        assertEquals("654321", code.editCode.text.toString())
        code.buttonContinue.performClick()
        // Continue is disabled while the preview request runs, so its return to enabled marks the
        // answer.
        waitFor { code.buttonContinue.isEnabled }
        assertEquals(text(R.string.onb_code_invalid), code.codeLayout.error)
        assertTrue(activity.screen() is LinkCodeFragment)

        // The space is dropped, so the state records Code("123456").
        code.editCode.setText("123 456")
        code.buttonContinue.performClick()
        waitFor { activity.screen() is PermissionsFragment }
        with(activity.state) {
            assertEquals(listOf("Acme Data", "Ama", "Kofi Shop"), listOf(partnerName, agentName, shopName))
            assertEquals(OnboardingState.Auth.Code("123456"), auth)
        }

        // Unknown (server unreachable) still continues, without the earlier partner.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        code = FragmentOnbCodeBinding.bind(activity.screenView())
        useDeadServer()
        code.buttonContinue.performClick()
        waitFor { activity.screen() is PermissionsFragment }
        assertNull(activity.state.partnerName)
    }

    @Test fun permissionsStepAsksForTheMissingOnesThenGoesOn() {
        val activity = onboarding()
        activity.go(PermissionsFragment())
        idle()
        val perms = FragmentOnbPermissionsBinding.bind(activity.screenView())
        assertEquals(text(R.string.onb_perm_required), perms.rowSms.badge.text)
        assertEquals(text(R.string.onb_perm_recommended), perms.rowNotifications.badge.text)
        assertTrue(perms.textRequiredHint.isVisible)
        assertEquals(text(R.string.onb_perm_allow_and_continue), perms.buttonContinue.text)

        perms.buttonContinue.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // A single request covers the required permissions followed by the notification ones.
        assertEquals((ShopPermissions.required + ShopPermissions.notifications).toList(), request.requestedPermissions.toList())
        // The grant goes into the shadow and the result is delivered by hand, so the fragment
        // rechecks against permissions that are now granted.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
        idle()
        // Once all are granted, the hint hides and the button becomes a plain continue, which
        // moves on without asking again.
        assertEquals(text(R.string.onb_perm_allowed), perms.rowPhone.badge.text)
        assertTrue(perms.rowSms.imageAllowed.isVisible)
        assertFalse(perms.textRequiredHint.isVisible)
        assertEquals(text(R.string.onb_continue), perms.buttonContinue.text)
        perms.buttonContinue.performClick()
        idle()
        assertTrue(activity.screen() is ShopPhoneFragment)
    }

    @Test fun registerListsSimsAndLinksTheShop() {
        standIn.devices() // the cloud URL now points at the stand-in
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The SIMs are set in reverse slot order, and only the slot-0 SIM carries a number.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            sim(11, 1, "Telecel", null),
            sim(10, 0, "MTN", "+233241234567"),
        )
        val activity = onboarding()
        // Sets the link-code auth that the code screen would otherwise have left in state.
        activity.state.auth = OnboardingState.Auth.Code("123456")
        activity.go(ShopPhoneFragment())
        idle()
        val phone = FragmentOnbShopPhoneBinding.bind(activity.screenView())
        val rows = (0 until phone.simContainer.childCount).map { ItemSimOptionBinding.bind(phone.simContainer.getChildAt(it)) }
        // Rows come out in slot order and the numberless SIM shows the unknown-number text; the
        // first row is preselected, and its +233 number fills editNumber in local form.
        assertEquals(listOf("MTN", "TEL"), rows.map { it.textNetworkBadge.text.toString() })
        assertEquals(listOf("024 123 4567", text(R.string.onb_sim_number_unknown)), rows.map { it.textSimNumber.text.toString() })
        assertEquals(listOf(true, false), rows.map { it.radioSim.isChecked })
        assertEquals("0241234567", phone.editNumber.text.toString())

        phone.editNumber.setText("12345")
        // One click reports both the bad number and the empty name.
        phone.buttonRegister.performClick()
        assertEquals(text(R.string.onb_phone_number_invalid), phone.numberLayout.error)
        assertEquals(text(R.string.onb_field_required), phone.nameLayout.error)

        phone.editNumber.setText("024 123 4567")
        phone.editName.setText("Kofi Shop")
        phone.buttonRegister.performClick() // no such code at the server yet
        waitFor { phone.textError.isVisible }
        assertEquals(text(R.string.onb_error_code), phone.textError.text)

        useDeadServer()
        phone.buttonRegister.performClick()
        waitFor { phone.textError.isVisible }
        // An unreachable server gives the network error rather than the code error.
        assertEquals(text(R.string.onb_error_network), phone.textError.text)

        koin<GatewaySettings>().import(mapOf("cloud_url" to standIn.baseUrl()))
        // Creating the code now lets the same Register click succeed, and the shop name in the
        // profile comes from the form rather than from the code.
        standIn.createLinkCode("123456", "Acme Data", "acme.example", "0201234567", "help@acme.example", "Ama", null)
        phone.buttonRegister.performClick()
        waitFor { activity.screen() is DoneFragment }
        val device = standIn.lastDevice()
        assertEquals("Acme Data", device.partner.name)
        with(standIn.profile(device.id)) {
            // The profile stores the local number and simNumber 1 for the SIM in slot index 0.
            assertEquals(listOf("Kofi Shop", "0241234567", 1, "MTN"), listOf(shopName, shopNumber, simNumber, carrier))
        }
        val done = FragmentOnbDoneBinding.bind(activity.screenView())
        assertEquals("Acme Data", done.textPartner.text.toString())
        assertEquals("024 123 4567", done.textShopNumber.text.toString())
        // The done screen shows the slot counting from 1, with the carrier after it.
        assertEquals(text(R.string.onb_sim_slot, 1) + " · MTN", done.textShopSim.text.toString())
        done.buttonDone.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun passwordPathRegistersWithCredentials() {
        standIn.addAccount("kofi", "secret")
        // Granting everything up front lets the permissions screen continue with one click.
        shadowOf(app).grantPermissions(*ShopPermissions.required, *ShopPermissions.notifications)
        val activity = onboarding()
        // The welcome screen hides the password button, so the test goes to PasswordFragment
        // directly.
        assertFalse(FragmentOnbWelcomeBinding.bind(activity.screenView()).buttonPassword.isVisible)
        activity.go(PasswordFragment())
        idle()
        val password = FragmentOnbPasswordBinding.bind(activity.screenView())
        password.buttonContinue.performClick()
        assertEquals(text(R.string.onb_field_required), password.usernameLayout.error)
        assertEquals(text(R.string.onb_field_required), password.passwordLayout.error)

        // The username is trimmed, which the login recorded by standIn confirms below.
        password.editUsername.setText(" kofi ")
        password.editPassword.setText("secret")
        password.buttonContinue.performClick()
        idle()
        FragmentOnbPermissionsBinding.bind(activity.screenView()).buttonContinue.performClick()
        idle()
        val phone = FragmentOnbShopPhoneBinding.bind(activity.screenView())
        // No subscriptions are set, so the no-SIM notice shows and the number is typed in.
        assertTrue(phone.noSimCard.isVisible)
        phone.editNumber.setText("0241234567")
        phone.editName.setText("Kofi Shop")
        phone.buttonRegister.performClick()
        waitFor { activity.screen() is DoneFragment }
        assertEquals("kofi", standIn.lastDevice().login)
        // The password path links no partner.
        assertNull(standIn.lastDevice().partner)
    }

    private fun onboarding(): OnboardingActivity =
        Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()

    /**
     * The fragment currently in the container, or null before one is added.
     */
    private fun OnboardingActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.onboardingContainer)

    /**
     * requireView throws if the screen has no view yet.
     */
    private fun OnboardingActivity.screenView(): View = screen()!!.requireView()

    private fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Waits (at most 5 s) for [done], idling the main looper while IO threads work. */
    private fun waitFor(done: () -> Boolean) {
        // Idles before each check so that main-looper callbacks of finished background work have
        // run, and past the deadline check throws IllegalStateException.
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Points the cloud URL at a port where nothing listens any more. */
    private fun useDeadServer() {
        // Port 0 lets the system choose a free port; the URL is read and then that server is
        // stopped, so the port it names is closed.
        val dead = GatewayStandIn(0).start().let { it.baseUrl().also { _ -> it.stop() } }
        koin<GatewaySettings>().import(mapOf("cloud_url" to dead))
    }

    private fun sim(id: Int, slot: Int, carrier: String, number: String?) = SubscriptionInfoBuilder.newBuilder()
        .setId(id).setSimSlotIndex(slot).setCarrierName(carrier).apply { number?.let(::setNumber) }.buildSubscriptionInfo()
}
