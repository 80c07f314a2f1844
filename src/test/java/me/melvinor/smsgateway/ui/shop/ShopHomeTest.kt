/*
 * Robolectric tests that drive MainActivity and read the shop home screen through
 * FragmentShopHomeBinding, checking the figures, the recent list, the status lines and the
 * attention cards. Each test links a shop first and may point GatewaySettings' cloud_url at a
 * closed local port or at standIn. It then seeds rows through the DAOs and launches the activity.
 * Data reaches the screen from background loops, so checks go through waitUntil, with a 30 or 60
 * second limit where a slower loop must come round. The top-level helpers are internal, so other
 * test files in the module can call them.
 */
package me.melvinor.smsgateway.ui.shop

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.BuildConfig
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.databinding.FragmentShopHomeBinding
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.gateway.runGateway
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessage
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessageType
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao
import me.melvinor.smsgateway.modules.shop.ShopRepository
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

/** Lets background collectors act on what was just sent, for checks that nothing happened. */
internal fun settle() {
    // A fixed sleep rather than a poll: a check that nothing changed has no condition to wait on,
    // so background work gets a set time first, and idling the main looper then runs whatever it
    // posted.
    Thread.sleep(400)
    ShadowLooper.idleMainLooper()
}

/** A server URL on this machine where nothing listens. */
internal fun deadUrl(): String =
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { "http://127.0.0.1:${it.localPort}/mobile/v1" }

/**
 * Reads from Robolectric's shadow NotificationManager; null when nothing was posted under [id].
 */
internal fun AppTest.notification(id: Int): Notification? =
    shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

/**
 * Null when the notification's extras carry no EXTRA_TITLE.
 */
internal fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

/**
 * launch() must run before home(), which reads the fragment through the controller that launch()
 * sets.
 */
class ShopHomeTest : AppTest() {

    private lateinit var controller: ActivityController<MainActivity>

    private fun launch(): MainActivity {
        // setup() takes the activity through create, start and resume; idling afterwards runs
        // whatever was posted to the main looper during that.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    // Binds the current view on every call, so no binding is kept across the pause/resume cycles
    // below; first{} throws if no ShopHomeFragment is attached.
    private fun home(): FragmentShopHomeBinding = FragmentShopHomeBinding.bind(
        controller.get().supportFragmentManager.fragments.first { it is ShopHomeFragment }.requireView()
    )

    private fun text(view: TextView) = view.text.toString()

    // Blocks on Dispatchers.IO until every row is written, so the rows exist before the test goes
    // on; texts are inserted before replies.
    private fun inserts(vararg texts: IncomingMessage, replies: List<Message> = emptyList()) = runBlocking(Dispatchers.IO) {
        texts.forEach { koin<IncomingMessagesDao>().insert(it) }
        replies.forEach { koin<MessagesDao>().insert(it) }
    }

    // Created and updated times are both [at], so a reply falls on the day [at] is in.
    private fun reply(id: String, state: ProcessingState, at: Long) = Message(id, "0241112222", "Done", 1, state, null, at, at)

    private fun sms(id: String, sender: String, at: Long) = IncomingMessage(id, IncomingMessageType.SMS, sender, "5GB please", at)

    // Starts with the server out of reach so only local figures can show, then points cloud_url at
    // standIn and waits for the server's figures to take over.
    @Test fun homeShowsTodaysLocalFiguresThenTheServersOrders() {
        val id = linkShop()
        val gateway = koin<GatewaySettings>()
        // A closed port keeps remote figures from arriving, so the first figures the home shows
        // are local ones.
        gateway.import(mapOf("cloud_url" to deadUrl()))
        launch()
        val today = koin<ShopRepository>().startOfToday()

        // Before any rows exist, the empty state shows and the first figure reads 0.
        waitUntil { home().emptyState.visibility == View.VISIBLE && text(home().stat1Value) == "0" }
        assertEquals(app.getString(R.string.shop_empty_texts_title), text(home().textEmptyTitle))

        // i1 and i2 share a sender, so today's three texts come from two numbers; m1 Sent and m2
        // Delivered count as sent but m3 Failed does not; i0 and m0 sit 60 s before startOfToday.
        inserts(
            sms("i1", "0241110001", today + 1_000), sms("i2", "0241110001", today + 2_000),
            sms("i3", "0201110002", today + 3_000), sms("i0", "0241110003", today - 60_000),
            replies = listOf(reply("m1", ProcessingState.Sent, today + 1_000), reply("m2", ProcessingState.Delivered, today + 2_000),
                reply("m3", ProcessingState.Failed, today + 3_000), reply("m0", ProcessingState.Sent, today - 60_000)),
        )
        // 2 customers and 3 texts today, 2 replies sent; yesterday's rows only show in the list.
        waitUntil { listOf(home().stat1Value, home().stat2Value, home().stat3Value).map(::text) == listOf("2", "3", "2") }
        // The list holds four entries for the eight inserted rows, yesterday's among them.
        waitUntil { home().recyclerRecent.adapter!!.itemCount == 4 }
        assertEquals(app.getString(R.string.shop_stat_customers), text(home().stat1Label))
        assertEquals(app.getString(R.string.shop_recent_messages), text(home().textRecentTitle))
        assertEquals(View.GONE, home().emptyState.visibility)

        // A paid order of 25.0 and a failed one of 10.0, both in GHS.
        standIn.addOrder(id, "5GB bundle", "MTN", "5GB", "0241112222", 25.0, "GHS", "paid")
        standIn.addOrder(id, null, "Telecel", "2GB", "0201112222", 10.0, "GHS", "failed")
        gateway.import(mapOf("cloud_url" to standIn.baseUrl()))
        // The remote loop asks again after 30 s: the server's orders and sales (failed ones not counted) replace the local pair.
        waitUntil(Duration.ofSeconds(30)) { text(home().stat1Label) == app.getString(R.string.shop_stat_orders) }
        // Both orders count for 2, but sales take only the paid 25.0, shown with two decimals.
        assertEquals(listOf("2", "GHS 25.00", "2"), listOf(home().stat1Value, home().stat2Value, home().stat3Value).map(::text))
        assertEquals(app.getString(R.string.shop_recent_orders), text(home().textRecentTitle))
        // The recent list now holds the two orders in place of the local texts.
        waitUntil { home().recyclerRecent.adapter!!.itemCount == 2 }
    }

    // Sets up one condition per card (a newer update, a pause, a failed reply today), then presses
    // every card's button and each menu item.
    @Test fun attentionCardsShowForTheirConditionsAndTheirButtonsAndMenuAct() {
        val id = linkShop()
        // A version code one above the running build, so the update counts as newer.
        standIn.publishUpdate(BuildConfig.VERSION_CODE + 1, "9.9", "Faster", 1, byteArrayOf(1, 2, 3))
        standIn.pause(id, "Stock check")
        val today = koin<ShopRepository>().startOfToday()
        // The only reply seeded is one failed today; the failing card is awaited below.
        inserts(replies = listOf(reply("m1", ProcessingState.Failed, today + 1_000)))
        val main = launch()
        val started = shadowOf(app)

        waitUntil { home().attentionUpdate.card.isVisible && home().attentionPaused.card.isVisible && home().attentionFailing.card.isVisible }
        val b = home()
        // The SMS, battery and notification cards need no setup here: nothing has been granted and
        // battery optimisation is not ignored.
        assertTrue(b.attentionSms.card.isVisible && b.attentionBattery.card.isVisible && b.attentionNotifications.card.isVisible)
        assertFalse(b.attentionUnlinked.card.isVisible)
        assertEquals("Stock check", text(b.attentionPaused.body))

        b.attentionSms.buttonFix.performClick()
        // The SMS card's button asks for permissions at runtime instead of opening a screen.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.SEND_SMS))
        // Empties the started-activity queue, so each later check reads only what the next click
        // started.
        started.clearNextStartedActivities()
        b.attentionBattery.buttonFix.performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.nextStartedActivity.action)
        b.attentionPaused.buttonFix.performClick()
        // The paused card's button opens a web address as the intent's data.
        assertEquals("https://acme.example", started.nextStartedActivity.dataString)
        b.attentionUpdate.buttonFix.performClick()
        // The update card's button shows a dialog; the looper is idled before checking it.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        val pager = main.findViewById<ViewPager2>(R.id.viewPager)
        b.attentionFailing.buttonFix.performClick()
        ShadowLooper.idleMainLooper()
        // The failing card's button moves the pager to tab 1.
        assertEquals(1, pager.currentItem)
        // Back to tab 0 before the next checks.
        main.selectTab(0)
        ShadowLooper.idleMainLooper()

        // Granted permissions and an unrestricted battery hide their cards on the next resume.
        started.grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric's PowerManager now reports that this package ignores battery optimisation,
        // which hides the battery card.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // The cards are re-checked on resume, so without pause().resume() the grants would not
        // hide them.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertFalse(home().attentionSms.card.isVisible || home().attentionBattery.card.isVisible || home().attentionNotifications.card.isVisible)

        // Menu: help sheet, share, settings tab.
        fun menu(item: Int) {
            // Opens the popup, then calls its item listener directly with the item found by id in
            // its menu.
            home().buttonMenu.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            ShadowLooper.idleMainLooper()
        }
        menu(1)
        assertTrue(ShadowDialog.getLatestDialog() is com.google.android.material.bottomsheet.BottomSheetDialog)
        ShadowDialog.getLatestDialog().dismiss()
        menu(2)
        // Sharing goes through a chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, started.nextStartedActivity.action)
        menu(3)
        // The settings item moves the pager to tab 2.
        assertEquals(2, pager.currentItem)
        main.selectTab(0)

        // Unlinked by the website: its card replaces the failing one, and its button leads to linking again.
        koin<ShopSettings>().unlinkedByWebsite = true
        // The flag is read on resume, as with the permissions above.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(home().attentionUnlinked.card.isVisible)
        assertFalse(home().attentionFailing.card.isVisible)
        home().attentionUnlinked.buttonFix.performClick()
        assertEquals(OnboardingActivity::class.java.name, started.nextStartedActivity.component?.className)
        // Going back to onboarding finishes MainActivity and clears the onboarded flag.
        assertTrue(main.isFinishing)
        assertFalse(koin<ShopSettings>().isOnboarded)
    }

    // Walks the website's pause, resume and unlink through the profile loop and checks that each
    // shows on the home screen, in a notification and in the gateway's service state.
    @Test fun websitePauseResumeAndUnlinkReachTheHome() {
        val id = linkShop()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        // One full round of the profile loop, which asks about once a minute, so each website
        // change gets that long to show.
        val minute = Duration.ofSeconds(60)

        // The profile loop asks every minute: the pause shows on the card, the status and in a notification.
        standIn.pause(id, "Closed for stock-taking")
        waitUntil(minute) { home().attentionPaused.card.isVisible }
        assertEquals("Closed for stock-taking", text(home().attentionPaused.body))
        assertEquals(app.getString(R.string.shop_status_paused), text(home().textStatus))
        // The pause notification is posted under id 43, which the resume check below reads as
        // well.
        waitUntil { notification(43)?.title() == app.getString(R.string.alert_paused_title) }

        // The website's pause request stops the gateway.
        runBlocking { koin<EventBus>().emit(ShopPauseRequestedEvent()) }
        ShadowLooper.idleMainLooper()
        // The pause request stops SSEForegroundService and starts nothing in its place.
        assertEquals(SSEForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertNull(shadowOf(app).nextStartedService)

        // The website's resume reaches the closed shop through the profile loop, which opens it again.
        standIn.resume(id)
        waitUntil(minute) { !home().attentionPaused.card.isVisible }
        waitUntil { notification(43)?.title() == app.getString(R.string.alert_resumed_title) }
        // The resume reopens the shop, so a service start is awaited rather than read at once.
        val started = await { shadowOf(app).nextStartedService }
        assertEquals(SSEForegroundService::class.java.name, started.component?.className)
        // While runGateway runs the started service, the home's shop state turns to open.
        runGateway(started) { waitUntil { text(home().textShopState) == app.getString(R.string.shop_open) } }

        // Unlinked at the website: the loop pauses the shop and shows the unlinked card.
        standIn.unlink(id)
        // An unlink is picked up on the next profile round, like the pause.
        waitUntil(minute) { home().attentionUnlinked.card.isVisible }
        assertTrue(koin<ShopSettings>().unlinkedByWebsite)
        // The unlink also turns the gateway off.
        assertFalse(koin<GatewaySettings>().enabled)
        assertEquals(app.getString(R.string.shop_status_unlinked), text(home().textStatus))
    }
}
