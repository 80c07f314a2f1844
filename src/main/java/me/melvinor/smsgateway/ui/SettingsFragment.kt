/*
 * The technical settings (R.xml.root_preferences): the app's language, which LocaleHelper applies
 * once the activity is recreated, and the cloud server, edited in ServerSettingsDialog with the
 * current URL as the row's summary.
 */
package me.melvinor.smsgateway.ui

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.helpers.LocaleHelper
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.ui.onboarding.ServerSettingsDialog
import org.koin.android.ext.android.inject

class SettingsFragment : PreferenceFragmentCompat() {

    private val gatewaySettings by inject<GatewaySettings>()

    /**
     * GatewaySettings lives in the same default preferences, so a save or reset in the server
     * dialog lands here and refreshes the summary. Held in a field: SharedPreferences keeps
     * listeners only weakly.
     */
    private val preferencesListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> renderServer() }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        findPreference<Preference>(LocaleHelper.KEY_LANGUAGE)?.setOnPreferenceChangeListener { _, _ ->
            // Posted, so the new value is stored before the activity attaches its context again.
            view?.post { activity?.recreate() }
            true
        }
        findPreference<Preference>(KEY_CLOUD_SERVER)?.setOnPreferenceClickListener {
            ServerSettingsDialog.show(requireContext())
            true
        }
    }

    override fun onResume() {
        super.onResume()
        renderServer()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(preferencesListener)
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(preferencesListener)
    }

    private fun renderServer() {
        findPreference<Preference>(KEY_CLOUD_SERVER)?.summary = gatewaySettings.serverUrl
    }

    companion object {
        private const val KEY_CLOUD_SERVER = "cloud_server"

        fun newInstance() = SettingsFragment()
    }
}
