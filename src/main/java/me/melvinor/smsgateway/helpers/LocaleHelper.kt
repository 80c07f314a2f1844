/*
 * Applies the language chosen in the technical settings (the default preferences' "language" key,
 * one of R.array.language_values) to an activity's base context. "system" or no choice leaves the
 * context as it is, so the phone's language applies.
 */
package me.melvinor.smsgateway.helpers

import android.content.Context
import android.content.res.Configuration
import androidx.preference.PreferenceManager
import java.util.Locale

object LocaleHelper {
    const val KEY_LANGUAGE = "language"
    private const val SYSTEM = "system"

    /** Called from attachBaseContext; returns [context] itself when no language is chosen. */
    fun onAttach(context: Context): Context {
        val language = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(KEY_LANGUAGE, null)
        if (language == null || language == SYSTEM) return context

        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(language))
        return context.createConfigurationContext(config)
    }
}
