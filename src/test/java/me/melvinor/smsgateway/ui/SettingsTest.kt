/*
 * Covers three settings paths: the server dialog opened from OnboardingActivity, the server and
 * language preferences in AdvancedSettingsActivity's SettingsFragment, and LocaleHelper.onAttach
 * with no stored choice or with a system choice. Dialogs are fetched as the latest one shown, and
 * the main looper is idled after clicks so that posted UI work has run before each assertion.
 */
package me.melvinor.smsgateway.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog as CompatDialog
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.net.ConnectException
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.BuildConfig
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.helpers.LocaleHelper
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity
import me.melvinor.smsgateway.ui.shop.AdvancedSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Server settings from the welcome screen, the technical settings, and LocaleHelper's choice. */
class SettingsTest : AppTest() {

    /**
     * Cast to the AppCompat dialog, imported under an alias, to reach its buttons and custom
     * views.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as CompatDialog

    @Test fun serverDialogSavesHttpsRefusesHttpAndResets() {
        val settings = koin<GatewaySettings>()
        // Kept to prove that a refused URL leaves serverUrl unchanged.
        val before = settings.serverUrl
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.buttonServer).performClick()
        ShadowLooper.idleMainLooper()

        var dialog = latestDialog()
        dialog.findViewById<TextInputEditText>(R.id.editUrl)!!.setText("http://gw.example/api")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog stays open after the positive click, so the URL is checked before the dialog
        // dismisses, and plain http is refused with the layout's error.
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.server_dialog_invalid),
            dialog.findViewById<TextInputLayout>(R.id.urlLayout)!!.error)
        assertEquals(before, settings.serverUrl)

        dialog.findViewById<TextInputEditText>(R.id.editUrl)!!.setText("https://gw.example/api/")
        dialog.findViewById<TextInputEditText>(R.id.editToken)!!.setText(" secret ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // The trailing slash of the URL and the spaces around the token are trimmed before saving.
        assertEquals("https://gw.example/api", settings.serverUrl)
        assertEquals("secret", settings.privateToken)

        activity.findViewById<android.view.View>(R.id.buttonServer).performClick()
        ShadowLooper.idleMainLooper()
        dialog = latestDialog()
        // Reopening the dialog fills the field with the saved URL.
        assertEquals("https://gw.example/api", dialog.findViewById<TextInputEditText>(R.id.editUrl)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        // The neutral button resets to the default URL with its trailing slash dropped, and it
        // clears the private token.
        assertEquals(BuildConfig.DEFAULT_SERVER_URL.trimEnd('/'), settings.serverUrl)
        assertNull(settings.privateToken)
    }

    @Test fun technicalSettingsServerAndLanguageTakeEffect() {
        linkShop()
        val gateway = koin<GatewayService>()
        // A first successful call on the same GatewayService, so the ConnectException below shows
        // that an existing instance follows the new URL without being rebuilt.
        runBlocking { gateway.getMessages() }
        val controller = Robolectric.buildActivity(AdvancedSettingsActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.settingsContainer) as SettingsFragment
        val server = fragment.findPreference<androidx.preference.Preference>("cloud_server")!!
        assertEquals(koin<GatewaySettings>().serverUrl, server.summary)

        // A new server takes effect at once: the gateway's next call goes there, where nothing listens.
        server.performClick()
        ShadowLooper.idleMainLooper()
        latestDialog().findViewById<TextInputEditText>(R.id.editUrl)!!.setText("https://127.0.0.1:1/mobile/v1")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("https://127.0.0.1:1/mobile/v1", server.summary)
        // Port 1 refuses the connection before any TLS begins, so the error is ConnectException.
        assertTrue(runCatching { runBlocking { gateway.getMessages() } }.exceptionOrNull() is ConnectException)

        // Only languages the app has strings for are offered.
        val language = fragment.findPreference<ListPreference>(LocaleHelper.KEY_LANGUAGE)!!
        assertEquals(listOf("system", "en"), language.entryValues.map(CharSequence::toString))
        // As the list dialog does on a choice.
        if (language.callChangeListener("en")) language.value = "en"
        ShadowLooper.idleMainLooper()
        // After idling, the activity's configuration is in English, and onAttach applies the same
        // stored choice to a fresh context.
        assertEquals("en", controller.get().resources.configuration.locales[0].toLanguageTag())
        assertEquals("en", LocaleHelper.onAttach(app).resources.configuration.locales[0].toLanguageTag())
    }

    @Test fun localeHelperLeavesSystemAndUnsetAlone() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // With nothing stored, and again with "system", onAttach returns the very context it was
        // given rather than a wrapped one.
        assertSame(app, LocaleHelper.onAttach(app))
        prefs.edit().putString(LocaleHelper.KEY_LANGUAGE, "system").commit()
        assertSame(app, LocaleHelper.onAttach(app))
    }
}
