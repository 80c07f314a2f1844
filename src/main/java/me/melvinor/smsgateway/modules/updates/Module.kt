/*
 * Registers the update components with Koin, which resolves each get() argument by type from the
 * container.
 */
package me.melvinor.smsgateway.modules.updates

import org.koin.dsl.module

import me.melvinor.smsgateway.modules.settings.PreferencesStorage

val updatesModule = module {
    // Declared as a factory, so every request builds a fresh wrapper over the "updates"
    // preferences store.
    factory { UpdateSettings(PreferencesStorage(get(), "updates")) }
    // A single instance, so every component that asks for UpdateService gets the same one.
    single { UpdateService(get(), get(), get()) }
    single { UpdateAlerts(get(), get(), get(), get()) }
}
