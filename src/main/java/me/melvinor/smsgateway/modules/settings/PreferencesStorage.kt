/*
 * KeyValueStorage over SharedPreferences: each key is stored as "prefix.key" and each value as its
 * Gson JSON text, so several settings classes can share one preferences file without clashing.
 * Writing null removes the key, so the reader's default applies again.
 */
package me.melvinor.smsgateway.modules.settings

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

class PreferencesStorage(
    private val preferences: SharedPreferences,
    private val prefix: String,
) : KeyValueStorage {

    override fun <T> get(key: String, type: Type): T? {
        val json = preferences.getString(fullKey(key), null) ?: return null
        return gson.fromJson<T>(json, type)
    }

    override fun <T> set(key: String, value: T) {
        if (value == null) {
            remove(key)
            return
        }
        preferences.edit().putString(fullKey(key), gson.toJson(value)).apply()
    }

    override fun remove(key: String) {
        preferences.edit().remove(fullKey(key)).apply()
    }

    private fun fullKey(key: String) = "$prefix.$key"

    private companion object {
        val gson = Gson()
    }
}
