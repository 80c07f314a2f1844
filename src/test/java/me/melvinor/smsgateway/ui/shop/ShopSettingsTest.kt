/*
 * A Robolectric test of the Settings tab of a linked shop. MainActivity opens on tab 2, and the
 * rows are driven through FragmentShopSettingsBinding. edit() clicks a row, types into its dialog
 * and presses Save; the dialog stays open with an error when input is refused. The test then
 * checks the switches and the unlink dialog, which clears the shop and gateway settings and moves
 * to onboarding.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentShopSettingsBinding
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The Settings tab of a linked shop. */
class ShopSettingsTest : AppTest() {

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper each turn; the last assertTrue fails
     * the test on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Opens the edit dialog of [row], types [text] and presses Save; returns the dialog. */
    private fun edit(row: android.view.View, text: String): AlertDialog {
        // The dialog is read as the latest one Robolectric saw, so the row click must show it
        // first.
        row.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextInputEditText>(R.id.editValue)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        return dialog
    }

    @Test fun editsSwitchesAndUnlink() {
        val deviceId = linkShop()
        val shop = koin<ShopSettings>()
        assertTrue(shop.isOnboarded)
        // Tab 2 opens with the Settings fragment on screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.starter(app, 2)).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<ShopSettingsFragment>().single()
        val binding = FragmentShopSettingsBinding.bind(fragment.requireView())

        // A name of spaces only is refused as empty, so input is trimmed before the required
        // check.
        var dialog = edit(binding.rowShopName.row, "   ")
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.onb_field_required), dialog.findViewById<TextInputLayout>(R.id.valueLayout)!!.error)
        // A number refused by the check is not saved, so the shop's stored number is unchanged.
        dialog = edit(binding.rowShopNumber.row, "12345")
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.onb_phone_number_invalid), dialog.findViewById<TextInputLayout>(R.id.valueLayout)!!.error)
        assertEquals("0241234567", shop.shopNumber)
        dialog.dismiss()

        // The surrounding spaces are trimmed before saving, and the profile header shows the new
        // name at once.
        dialog = edit(binding.rowShopName.row, " Ama Store ")
        assertFalse(dialog.isShowing)
        assertEquals("Ama Store", shop.shopName)
        assertEquals("Ama Store", binding.textProfileName.text.toString())
        // The new name reaches the server in the background, so it is polled for.
        waitFor { standIn.profile(deviceId).shopName == "Ama Store" }

        // Both switches start on; one click each turns them off.
        binding.rowCustomerOnly.row.performClick()
        binding.rowAutostart.row.performClick()
        assertFalse(shop.customerMessagesOnly)
        assertFalse(koin<SettingsHelper>().autostart)

        // The first press only asks for confirmation; nothing is cleared until the positive
        // button.
        binding.rowUnlink.row.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shop.isOnboarded) // only asked so far
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(shop.isOnboarded)
        assertNull(shop.shopName)
        // The unlink also clears the gateway's registration, not just the shop's settings.
        assertNull(koin<GatewaySettings>().registrationInfo)
        assertEquals(OnboardingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }
}
