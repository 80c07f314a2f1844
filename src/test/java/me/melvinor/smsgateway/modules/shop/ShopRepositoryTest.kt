/*
 * Runs one linked shop through every ProfileSync outcome of ShopRepository.refreshProfile, by
 * repointing GatewaySettings' cloud_url and changing the link at standIn, then checks which
 * strings parseTimestamp accepts. The steps of refreshProfileOutcomes share state, because the
 * pause set by the first Ok and the availability flags set by Unsupported carry into later steps,
 * so their order matters.
 */
package me.melvinor.smsgateway.modules.shop

import java.time.Instant
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.ui.shop.deadUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ShopRepositoryTest : AppTest() {

    @Test fun refreshProfileOutcomes() {
        val id = linkShop()
        val repository = koin<ShopRepository>()
        val gateway = koin<GatewaySettings>()
        val shop = koin<ShopSettings>()
        // Blocks the test thread on the suspend call so that each outcome can be asserted in line.
        fun refresh() = runBlocking { repository.refreshProfile() }

        // Ok stores the partner's details and the pause.
        standIn.pause(id, "Audit")
        assertEquals(ProfileSync.Ok, refresh())
        assertEquals(PauseState(true, "Audit"), repository.pause.value)
        assertEquals(listOf("Acme Data", "acme.example", "0201234567", "help@acme.example"),
            listOf(shop.partnerName, shop.partnerWebsite, shop.supportPhone, shop.supportEmail))
        assertTrue(shop.pausedByWebsite)

        // A base path where the shop endpoints answer 404: Unsupported, and the remote figures are off too.
        gateway.import(mapOf("cloud_url" to standIn.baseUrl() + "/link-codes"))
        assertEquals(ProfileSync.Unsupported, refresh())
        assertFalse(repository.isProfileAvailable())
        // While the endpoints answer 404, fetchRemote returns null here rather than throwing.
        assertNull(runBlocking { repository.fetchRemote() })
        assertFalse(repository.isRemoteAvailable())

        // Nothing listening: Failed, the pause kept.
        gateway.import(mapOf("cloud_url" to deadUrl()))
        assertEquals(ProfileSync.Failed, refresh())
        assertTrue(repository.pause.value.paused)

        // The real server again: the endpoints count as available once more.
        gateway.import(mapOf("cloud_url" to standIn.baseUrl()))
        standIn.resume(id)
        assertEquals(ProfileSync.Ok, refresh())
        // One Ok after an Unsupported turns isProfileAvailable back on, so the flag is not sticky.
        assertTrue(repository.isProfileAvailable())
        assertEquals(PauseState(false, null), repository.pause.value)

        // Unlinked at the website, or no registration at all.
        standIn.unlink(id)
        assertEquals(ProfileSync.Unlinked, refresh())
        gateway.registrationInfo = null
        assertEquals(ProfileSync.Unlinked, refresh())
    }

    @Test fun parseTimestampReadsMillisAndIsoForms() {
        val ten = Instant.parse("2024-05-01T10:00:00Z").toEpochMilli()
        // A string of digits alone is taken as epoch milliseconds as it stands.
        assertEquals(1_700_000_000_000L, parseTimestamp("1700000000000"))
        assertEquals(ten, parseTimestamp("2024-05-01T10:00:00Z"))
        assertEquals(ten + 250, parseTimestamp("2024-05-01T10:00:00.250Z"))
        // Offsets are folded into UTC: 12:00+02:00 and 07:00-03:00 both land on 10:00Z, and the
        // latter keeps its 500 ms.
        assertEquals(ten, parseTimestamp("2024-05-01T12:00:00+02:00"))
        assertEquals(ten + 500, parseTimestamp("2024-05-01T07:00:00.500-03:00"))
        // Each bad input is also the assertion message, so a failure names it; a date with no time
        // of day counts as bad.
        for (bad in listOf(null, "", "  ", "yesterday", "2024-05-01")) assertNull(bad, parseTimestamp(bad))
    }
}
