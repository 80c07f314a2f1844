/*
 * Drives the real app end to end instead of asserting anything. It first points the gateway at the
 * chosen server, grants the phone permissions and adds one SIM, all before any screen is built. It
 * then follows each activity the launcher starts, clicking through the onboarding steps and
 * waiting on each screen's views, since linking goes over the network. Finally it runs the
 * foreground service by hand and loops until the deadline, idling the main looper and answering
 * every queued send with a successful sent report. The click, next and waitFor helpers all move
 * the same main looper on, so posted UI work runs between steps.
 */
package me.melvinor.smsgateway

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.telephony.SmsManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.widget.EditText
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSmsManager
import org.robolectric.shadows.ShadowSubscriptionManager
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Not a test: the README's way to start the app from its launcher under Robolectric against a running
 * server stand-in (`mvn test -Dtest=LauncherRun -Dserver=...`). It links the shop with `-Dcode=` through
 * the onboarding screens, opens it and keeps it open for `-Dseconds=`, acting as the phone's radio for
 * the texts the server queues. Surefire leaves it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LauncherRun.Radio::class])
class LauncherRun {
    /** Robolectric's SmsManager keeps only the last send; this one also queues each for the radio loop. */
    @Implements(SmsManager::class)
    class Radio : ShadowSmsManager() {
        /**
         * A concurrent queue, because sends are added by whichever thread the app sends from while
         * run's loop polls them; poll gives null once it is empty, which ends each drain.
         */
        val sends = ConcurrentLinkedQueue<TextMultipartParams>()

        @Implementation
        override fun sendMultipartTextMessage(
            destinationAddress: String?, scAddress: String?, parts: ArrayList<String>?,
            sentIntents: ArrayList<PendingIntent>?, deliveryIntents: ArrayList<PendingIntent>?,
        ) {
            // The super call must come first: it stores the send as
            // lastSentMultipartTextMessageParams, which the next line queues.
            super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents)
            sends.add(lastSentMultipartTextMessageParams)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After fun stop() = stopKoin()

    @Test fun run() {
        // Set before MainActivity is built, so the code check and registration during onboarding
        // go to the -Dserver address, or to the local default when it is absent.
        GlobalContext.get().get<GatewaySettings>()
            .import(mapOf("cloud_url" to System.getProperty("server", "http://127.0.0.1:8080/mobile/v1")))
        // Granted up front so the app's own checks for these permissions pass during onboarding
        // and sending.
        shadowOf(app).grantPermissions(
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS,
        )
        // Subscription id 1 in slot 0; the radio below is taken from createForSubscriptionId(1),
        // so the id must match for the app's sends to reach it.
        val sim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
            .setId(1).setSimSlotIndex(0).setCarrierName("MTN").setNumber(System.getProperty("number", "0241234567"))
            .buildSubscriptionInfo()
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(sim)

        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The launcher only starts another activity, so the run follows that intent to the first
        // real screen.
        activity = next(activity)
        println("Launcher opened ${activity.javaClass.simpleName}")
        activity.click(R.id.buttonLinkCode)
        activity.findViewById<EditText>(R.id.editCode).setText(System.getProperty("code", "ABC123"))
        activity.click(R.id.buttonContinue)
        // The entered code is checked over the network, so a fixed wait is not enough: the loop
        // waits until the next screen's view exists.
        waitFor { activity.findViewById<android.view.View>(R.id.rowSms) != null }
        activity.click(R.id.buttonContinue)
        waitFor { activity.findViewById<android.view.View>(R.id.buttonRegister) != null }
        // Keeps any name the screen already filled in and only supplies one when the field is
        // blank.
        activity.findViewById<EditText>(R.id.editName).apply { if (text.isBlank()) setText("My shop") }
        activity.click(R.id.buttonRegister)
        waitFor { activity.findViewById<android.view.View>(R.id.buttonDone) != null }
        println("Linked: ${activity.findViewById<android.widget.TextView>(R.id.textShopName).text}")
        activity.click(R.id.buttonDone)
        activity = next(activity)
        activity.click(R.id.buttonPower)
        // Robolectric records the service start but does not run it, so the service is built from
        // that intent and driven through create and one start command (flags 0, start id 1).
        val started = shadowOf(app).nextStartedService
        println("Shop opened: ${started?.component?.className}")
        val service = Robolectric.buildService(SSEForegroundService::class.java, started).create().startCommand(0, 1)

        // Shadow.extract finds a Radio here only because @Config installs Radio as the SmsManager
        // shadow.
        val radio = Shadow.extract<Radio>(app.getSystemService(SmsManager::class.java).createForSubscriptionId(1))
        // Seconds come from -Dseconds, 60 by default, so the loop runs for 60,000 ms of wall time.
        val until = System.currentTimeMillis() + 1000L * (System.getProperty("seconds", "60").toLong())
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                // Drains every send queued since the last round before sleeping again.
                val sent = radio.sends.poll() ?: break
                println("SMS to ${sent.destinationAddress}: ${sent.parts.joinToString("")}")
                // Only the last part's sent intent is fired, with RESULT_OK, standing for the
                // whole multipart text.
                sent.sentIntents.last()?.send(Activity.RESULT_OK)
            }
            Thread.sleep(200)
        }
        // Destroying the service ends its work before Koin is stopped in the @After.
        service.destroy()
    }

    private fun Activity.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        // Moves looper time on by one second after each click, so work the click posted with a
        // short delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    private fun next(from: Activity): Activity {
        // The intent must name an explicit component; the !! fails the run if the last activity
        // started none.
        val intent: Intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Gives a screen up to 15 s of wall time; each round advances the main looper by 500 ms of its
     * own clock, then sleeps 50 ms so network threads can progress.
     */
    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "The screen did not move on" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            Thread.sleep(50)
        }
    }
}
