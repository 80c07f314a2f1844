/*
 * Pins the outputs of GhanaPhone, MobileNetwork and CustomerMessageFilter for chosen inputs. The
 * filter test changes ShopSettings and the shadowed SubscriptionManager step by step, so each
 * assertion there reads the settings left by the lines before it.
 */
package me.melvinor.smsgateway.modules.shop

import android.Manifest
import android.telephony.SubscriptionManager
import me.melvinor.smsgateway.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** The rules of GhanaPhone, MobileNetwork and CustomerMessageFilter, branch by branch. */
class ShopRulesTest : AppTest() {

    @Test fun ghanaPhoneNormalisesFormatsAndValidates() {
        // The country code, spaces and dashes are reduced to the ten-digit local form, and nine
        // bare digits gain the leading 0, while ten digits that do not start with 0 give null.
        assertEquals("0241234567", GhanaPhone.toLocal("+233 24 123 4567"))
        assertEquals("0241234567", GhanaPhone.toLocal("024-123-4567"))
        assertEquals("0241234567", GhanaPhone.toLocal("241234567"))
        assertNull(GhanaPhone.toLocal("1241234567"))
        assertNull(GhanaPhone.toLocal(null))

        assertEquals("024 123 4567", GhanaPhone.format("233241234567"))
        // A number that does not read as a Ghana number comes back only trimmed, and a blank one
        // comes back empty.
        assertEquals("+44 20 7946", GhanaPhone.format(" +44 20 7946 "))
        assertEquals("", GhanaPhone.format(" "))
        assertEquals("233241234567", GhanaPhone.toInternational("024 123 4567"))
        assertNull(GhanaPhone.toInternational("12345"))

        // Foreign numbers pass isValid: the 12 digits here pass, while 8 and 16 digits fail.
        assertTrue(GhanaPhone.isValid("+44 20 7946 0958"))
        assertFalse(GhanaPhone.isValid("12-345-678"))
        assertFalse(GhanaPhone.isValid("1234567890123456"))
        assertFalse(GhanaPhone.isValid(null))
    }

    @Test fun mobileNetworkFromCarrierNameAndNumber() {
        // 'Data Net' holds the letters 'at' yet maps to OTHER, so the AT match cannot be a bare
        // substring test, while 'AT' and 'at Ghana' show that case is ignored.
        val carriers = listOf("MTN GH", "Vodafone GH", "Telecel", "AirtelTigo", "AT", "at Ghana", "Data Net", null)
        assertEquals(
            listOf(MobileNetwork.MTN, MobileNetwork.TELECEL, MobileNetwork.TELECEL, MobileNetwork.AT, MobileNetwork.AT,
                MobileNetwork.AT, MobileNetwork.OTHER, MobileNetwork.OTHER),
            carriers.map(MobileNetwork::fromCarrier),
        )
        assertEquals(
            listOf(MobileNetwork.TELECEL, MobileNetwork.AT, MobileNetwork.MTN, MobileNetwork.OTHER),
            listOf("vod", "ATL", " mtn ", "glo").map(MobileNetwork::fromName),
        )
        // The '+233 50' number is recognised in international form, and a string as short as '123'
        // falls to OTHER.
        assertEquals(
            listOf(MobileNetwork.MTN, MobileNetwork.TELECEL, MobileNetwork.AT, MobileNetwork.OTHER, MobileNetwork.OTHER),
            listOf("0541234567", "+233 50 123 4567", "0271234567", "0301234567", "123").map(MobileNetwork::fromNumber),
        )
        // Badges follow the enum's declared order, with OTHER showing SMS.
        assertEquals(listOf("MTN", "TEL", "AT", "SMS"), MobileNetwork.values().map { it.badge })
    }

    @Test fun customerFilterDropsBrandsAndShortCodesAndOtherSims() {
        assertFalse(CustomerMessageFilter.isCustomerAddress("MyBank"))
        assertFalse(CustomerMessageFilter.isCustomerAddress("1234"))
        assertFalse(CustomerMessageFilter.isCustomerAddress(" "))
        assertTrue(CustomerMessageFilter.isCustomerAddress("+233 (24) 123-4567"))

        val settings = koin<ShopSettings>()
        fun accepts(address: String, subscription: Int?) = CustomerMessageFilter.accepts(app, settings, address, subscription)
        assertTrue(accepts("MyBank", null)) // not onboarded yet
        settings.isOnboarded = true
        assertFalse(accepts("MyBank", null))
        settings.customerMessagesOnly = false
        assertTrue(accepts("MyBank", null))
        settings.customerMessagesOnly = true

        // Reading the active subscriptions needs READ_PHONE_STATE, so it is granted before the two
        // SIMs are set in the shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(10).setSimSlotIndex(0).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(1).buildSubscriptionInfo(),
        )
        // shopSimNumber counts from 1, so value 2 matches the SIM in slot index 1, which is
        // subscription 11, and only texts on subscription 10 are dropped.
        settings.shopSimNumber = 2
        val customer = "0241234567"
        assertTrue(accepts(customer, 11))
        assertFalse(accepts(customer, 10))
        // A subscription the filter cannot match, or none at all, lets the text through rather
        // than dropping it.
        assertTrue(accepts(customer, 99)) // unknown subscription
        assertTrue(accepts(customer, null))
        settings.shopSimNumber = null
        assertTrue(accepts(customer, 10))
    }
}
