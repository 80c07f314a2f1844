/*
 * Registers the app's SharedPreferences (the default preferences file, which the technical settings
 * screen also writes) and the settings objects built on it, each under its own key prefix.
 */
package me.melvinor.smsgateway.modules.settings

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.localserver.LocalServerSettings
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val settingsModule = module {
    single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
    single { GatewaySettings(PreferencesStorage(get(), "gateway")) }
    single { LocalServerSettings(PreferencesStorage(get(), "localserver")) }
    single { SettingsHelper(PreferencesStorage(get(), "settings")) }
}
