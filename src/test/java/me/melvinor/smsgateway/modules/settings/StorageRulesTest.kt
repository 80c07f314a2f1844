/*
 * Checks the storage rules and the helpers that read phone state. Settings classes store through
 * PreferencesStorage under a prefix, so new objects over the same file see earlier values and
 * other prefixes do not. ShopPermissions reports missing permissions in the order asked.
 * SubscriptionsHelper numbers SIMs from their slot and returns nothing without READ_PHONE_STATE.
 */
package me.melvinor.smsgateway.modules.settings

import android.Manifest
import android.content.Context
import android.telephony.SubscriptionManager
import androidx.preference.PreferenceManager
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.helpers.SubscriptionsHelper
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.localserver.domain.SimCard
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.ui.common.ShopPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** Rules of the settings storage and the helpers that read the phone's state. */
class StorageRulesTest : AppTest() {

    @Test fun valuesSurviveARestartAndResetRestoresTheDefaults() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // ShopSettings over the default preferences file, with keys under the "shop" prefix.
        val shop = ShopSettings(PreferencesStorage(prefs, "shop"))
        shop.isOnboarded = true
        shop.shopName = "Kofi Shop"
        shop.shopSimNumber = 2
        shop.customerMessagesOnly = false
        koin<GatewaySettings>().registrationInfo = GatewaySettings.RegistrationInfo("dev1", "tok", "login", null)

        // A new process: new objects over the same preferences file.
        val again = ShopSettings(PreferencesStorage(app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE), "shop"))
        assertTrue(again.isOnboarded)
        assertEquals("Kofi Shop", again.shopName)
        assertEquals(2, again.shopSimNumber)
        assertFalse(again.customerMessagesOnly)
        assertEquals(GatewaySettings.RegistrationInfo("dev1", "tok", "login", null),
            GatewaySettings(PreferencesStorage(prefs, "gateway")).registrationInfo)
        // Prefixes keep the classes apart.
        assertNull(ShopSettings(PreferencesStorage(prefs, "other")).shopName)

        // Reset goes through another instance, yet the first one sees the defaults, since both
        // read the same storage.
        again.reset()
        assertFalse(shop.isOnboarded)
        assertNull(shop.shopName)
        assertNull(shop.shopSimNumber)
        // The defaults: not onboarded, no name, no SIM, and customer messages only.
        assertTrue(shop.customerMessagesOnly)
        shop.shopName = "X"
        shop.shopName = null
        // Writing null removes the "shop.name" key rather than storing an empty value.
        assertFalse(prefs.contains("shop.name"))
    }

    @Test fun missingPermissionsInTheirOrder() {
        val perms = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS)
        assertArrayEquals(perms, ShopPermissions.missing(app, perms))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The missing list keeps the asked order, dropping only what was granted.
        assertArrayEquals(arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS), ShopPermissions.missing(app, perms))
        assertFalse(ShopPermissions.granted(app, perms))
        shadowOf(app).grantPermissions(*perms)
        assertTrue(ShopPermissions.granted(app, perms))
    }

    @Test fun simsAreNumberedFromTheirSlotAndNeedThePhonePermission() {
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).setCarrierName("MTN").buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).setCarrierName(" ").setNumber("0241234567").buildSubscriptionInfo(),
        )
        // Without READ_PHONE_STATE, no SIM is listed and no slot is found.
        assertEquals(emptyList<SimCard>(), SubscriptionsHelper.getActiveSimCards(app))
        assertNull(SubscriptionsHelper.getSimSlotIndex(app, 7))

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Listed in the order the platform returns them; slot 1 becomes SIM 2 and slot 0 SIM 1;
        // the blank carrier " " becomes null, as does an unset number.
        assertEquals(listOf(SimCard(2, "MTN", null), SimCard(1, null, "0241234567")), SubscriptionsHelper.getActiveSimCards(app))
        assertEquals(1, SubscriptionsHelper.getSimSlotIndex(app, 7))
        // An unknown subscription id gives null.
        assertNull(SubscriptionsHelper.getSimSlotIndex(app, 99))
    }
}
