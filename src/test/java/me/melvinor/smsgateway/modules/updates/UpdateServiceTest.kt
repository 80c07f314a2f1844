/*
 * Checks UpdateService's throttle, which compares UpdateSettings.lastCheckAt with the current
 * time, and which published build check() reports as available. Both tests read service.current,
 * the update found by the last answered check, to tell whether the server was asked.
 */
package me.melvinor.smsgateway.modules.updates

import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.BuildConfig
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** UpdateService's rules: which published update counts, and when a throttled check asks. */
class UpdateServiceTest : AppTest() {

    private val hour = 60 * 60_000L

    @Test fun checkIfOlderThanAsksOnlyWhenTheLastAnsweredCheckIsOlder() = runBlocking {
        val service = koin<UpdateService>()
        val settings = koin<UpdateSettings>()
        standIn.publishUpdate(5, "1.4.0", null, 24, byteArrayOf(1))

        // Ten minutes is under the one-hour limit, so checkIfOlderThan returns null without a
        // request.
        settings.lastCheckAt = System.currentTimeMillis() - 10 * 60_000L
        assertNull(service.checkIfOlderThan(hour))
        assertNull(service.current) // the server was not asked

        // A lastCheckAt ahead of now still counts as old, so a clock change cannot block checks
        // until the clock catches up.
        settings.lastCheckAt = System.currentTimeMillis() + hour // the clock went back
        assertEquals(UpdateCheck.Available, service.checkIfOlderThan(hour))
        assertEquals(5, service.current?.versionCode)

        // A check the server does not answer is not recorded: the next one asks again.
        settings.lastCheckAt = System.currentTimeMillis() - 2 * hour
        val before = settings.lastCheckAt
        // Port 1 on the local host refuses the connection, which gives Failed.
        koin<GatewaySettings>().import(mapOf("cloud_url" to "http://127.0.0.1:1/mobile/v1"))
        assertEquals(UpdateCheck.Failed, service.checkIfOlderThan(hour))
        assertEquals(before, settings.lastCheckAt)
        koin<GatewaySettings>().import(mapOf("cloud_url" to standIn.baseUrl()))
        // lastCheckAt is still two hours old, so the restored server is asked at once.
        assertEquals(UpdateCheck.Available, service.checkIfOlderThan(hour))
    }

    @Test fun onlyANewerBuildThatFitsTheDeviceIsAvailable() = runBlocking {
        val service = koin<UpdateService>()
        // A published build with the app's own version code is not newer, so the check reports
        // UpToDate.
        standIn.publishUpdate(BuildConfig.VERSION_CODE, "1.3.0", null, 24, byteArrayOf(1))
        assertEquals(UpdateCheck.UpToDate, service.check())
        standIn.publishUpdate(BuildConfig.VERSION_CODE + 1, "1.4.0", null, 99, byteArrayOf(1))
        assertEquals(UpdateCheck.UpToDate, service.check())
        assertNull(service.current)
    }
}
