/*
 * Settings of the connection to the cloud gateway: whether it is enabled, the server URL and
 * private token (edited in the server settings dialog), and the device registration the server
 * returned. Every property reads and writes its key in a KeyValueStorage, with nothing cached.
 */
package me.melvinor.smsgateway.modules.gateway

import com.google.gson.reflect.TypeToken
import me.melvinor.smsgateway.BuildConfig
import me.melvinor.smsgateway.modules.settings.KeyValueStorage

class GatewaySettings(private val storage: KeyValueStorage) {

    /** The device's identity at the server: its id, bearer token and the login/password issued with it. */
    data class RegistrationInfo(
        val id: String,
        val token: String,
        val login: String?,
        val password: String?,
    )

    var enabled: Boolean
        get() = storage.get(ENABLED, object : TypeToken<Boolean>() {}.type) ?: false
        set(value) = storage.set(ENABLED, value)

    /** The stored cloud URL, else the build's default, without a trailing '/'. */
    val serverUrl: String
        get() = (storage.get<String>(CLOUD_URL, object : TypeToken<String>() {}.type)
            ?: BuildConfig.DEFAULT_SERVER_URL).trimEnd('/')

    val privateToken: String?
        get() = storage.get(PRIVATE_TOKEN, object : TypeToken<String?>() {}.type)

    /** Null while the device is not registered. */
    var registrationInfo: RegistrationInfo?
        get() = storage.get(REGISTRATION_INFO, object : TypeToken<RegistrationInfo?>() {}.type)
        set(value) = storage.set(REGISTRATION_INFO, value)

    /**
     * Takes the keys cloud_url and private_token from [data]; a null value clears its key, so the
     * default applies again. Other keys are ignored.
     */
    fun import(data: Map<String, String?>) {
        data.forEach { (key, value) ->
            if (key == CLOUD_URL || key == PRIVATE_TOKEN) storage.set(key, value)
        }
    }

    private companion object {
        const val ENABLED = "enabled"
        const val CLOUD_URL = "cloud_url"
        const val PRIVATE_TOKEN = "private_token"
        const val REGISTRATION_INFO = "registration_info"
    }
}
