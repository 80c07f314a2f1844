/*
 * Robolectric tests of the app update flow, from the Settings row and from the home card. Each
 * test publishes an update on standIn and presses through the dialogs: offer, allow-install,
 * progress, failure. Each checks the downloaded file in the cache and the ACTION_VIEW install
 * intent. The first test also restarts App with Koin stopped to show that a shop open before the
 * update is reopened once. The helpers below find fragments and dialogs and wait on toasts and
 * started activities.
 */
package me.melvinor.smsgateway.ui.shop

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File
import me.melvinor.smsgateway.App
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentShopHomeBinding
import me.melvinor.smsgateway.databinding.FragmentShopSettingsBinding
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import me.melvinor.smsgateway.modules.updates.UpdateSettings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The settings' update row, the update card, the dialog, download, check and install. */
class UpdateFlowTest : AppTest() {

    /**
     * 300,000 bytes cycling through 0..250, compared byte for byte with the downloaded file.
     */
    private val apk = ByteArray(300_000) { (it % 251).toByte() }

    /** Robolectric keeps these between tests; FileProvider's roots point into the last test's data dir. */
    @Before fun forgetStaticState() {
        // Starting with installs not allowed makes the first test go through the allow dialog.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @Test fun settingsRowFindsDownloadsAndInstallsAnUpdateAndTheShopReopens() {
        linkShop()
        // A created SSEForegroundService is what marks the shop as open for the update.
        val shop = Robolectric.buildService(SSEForegroundService::class.java).create() // the shop is open
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.starter(app, 2)).setup()
        val row = FragmentShopSettingsBinding.bind(fragment<ShopSettingsFragment>(main).requireView()).rowUpdate.row

        row.performClick()
        // With nothing published yet, the check ends with the no-update toast.
        awaitToast(R.string.update_none)

        val settings = koin<GatewaySettings>()
        settings.import(mapOf("cloud_url" to "http://127.0.0.1:1/mobile/v1")) // server down
        row.performClick()
        awaitToast(R.string.update_check_failed)
        settings.import(mapOf("cloud_url" to standIn.baseUrl()))

        standIn.publishUpdate(5, "1.4.0", "Faster sends", 24, apk)
        row.performClick()
        // Waits for the dialog whose texts include the title with version 1.4.0.
        val offer = await { latestAlert()?.takeIf { app.getString(R.string.update_title, "1.4.0") in texts(it) } }
        assertTrue(texts(offer).any { it.startsWith("Faster sends") })
        press(offer)

        // Installing from this source is not allowed yet: the allow dialog leads to the system screen.
        val allow = latestAlert()!!
        assertTrue(app.getString(R.string.update_allow_title) in texts(allow))
        press(allow)
        // Allowing starts the system screen for a result; granting, then sending RESULT_OK back,
        // lets the download go on.
        val ask = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(main.get()).receiveResult(ask.intent, Activity.RESULT_OK, null)

        val progress = latestAlert()!!
        val install = awaitInstall(main)
        ShadowLooper.idleMainLooper()
        // The progress dialog reads 100 once the install intent has been started.
        assertEquals(app.getString(R.string.update_progress, 100), progress.findViewById<TextView>(R.id.progressText)!!.text)
        assertEquals("content", install.data!!.scheme)
        assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The download is kept under cacheDir at updates/update-<version code>.apk.
        assertArrayEquals(apk, File(app.cacheDir, "updates/update-5.apk").readBytes())

        // The shop was open: the next start of the app, which the installed update brings about, opens it again, once.
        assertTrue(koin<UpdateSettings>().reopenShopAfter > 0)
        val replaced = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        // A receiver for MY_PACKAGE_REPLACED is registered in the app.
        assertTrue(app.packageManager.queryBroadcastReceivers(replaced, 0).isNotEmpty())
        shop.destroy()
        ShadowLooper.idleMainLooper()
        main.pause().stop().destroy()
        // Drains the started-service queue, so the check after onCreate sees only what the restart
        // started.
        while (shadowOf(app).nextStartedService != null) Unit
        stopKoin()
        (app as App).onCreate()
        assertEquals(SSEForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The flag is back to 0, so a later start will not reopen the shop.
        assertEquals(0L, koin<UpdateSettings>().reopenShopAfter)
    }

    @Test fun homeCardOffersTheUpdateAndADamagedDownloadCanBeRetried() {
        linkShop()
        standIn.publishUpdate(5, "1.4.0", null, 24, apk)
        // standIn serves a damaged package at first.
        standIn.corruptUpdate()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.starter(app, 0)).setup()
        val home = FragmentShopHomeBinding.bind(fragment<ShopHomeFragment>(main).requireView())
        await { home.attentionUpdate.card.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(app.getString(R.string.update_card_body, "1.4.0"), home.attentionUpdate.body.text.toString())

        home.attentionUpdate.buttonFix.performClick()
        press(latestAlert()!!)
        val failed = await { latestAlert()?.takeIf { app.getString(R.string.update_failed_title) in texts(it) } }
        assertTrue(app.getString(R.string.update_failed_damaged) in texts(failed))
        // The damaged file is removed from the cache.
        assertTrue(!File(app.cacheDir, "updates/update-5.apk").exists())

        standIn.publishUpdate(5, "1.4.0", null, 24, apk) // the website mends the package
        // The failure dialog's positive button retries the download.
        press(failed)
        assertEquals(Intent.ACTION_VIEW, awaitInstall(main).action)
    }

    private inline fun <reified T> fragment(main: ActivityController<MainActivity>): T {
        ShadowLooper.idleMainLooper()
        // Idles first, so the fragments are attached before the list is read.
        return main.get().supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /**
     * Skips started activities whose action is not ACTION_VIEW until an install intent appears.
     */
    private fun awaitInstall(main: ActivityController<MainActivity>): Intent =
        await { shadowOf(main.get()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }

    private fun awaitToast(res: Int) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(res) } }

    /** Presses the dialog's positive button; AlertDialog delivers the click through the main looper. */
    private fun press(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Null when the latest dialog is not an AlertDialog or is no longer showing.
     */
    private fun latestAlert(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** Every text shown in [dialog]. */
    private fun texts(dialog: Dialog): List<String> {
        // Collects every TextView's text, depth first, through all nested ViewGroups.
        fun walk(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(dialog.window!!.decorView)
    }
}
