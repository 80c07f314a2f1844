/*
 * The device's side of the gateway server. registerDevice registers the device, stores the
 * returned registration in GatewaySettings and reports the outcome on the EventBus; getMessages
 * and patchMessages use the stored device token. The HTTP client is built on first use from the
 * current server URL and private token, and built again when either has changed since; resetClient
 * drops it so the next call picks up changed settings. start and stop run the foreground service
 * that keeps the live connection.
 */
package me.melvinor.smsgateway.modules.gateway

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import java.util.concurrent.CancellationException
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.events.DeviceRegisteredEvent
import me.melvinor.smsgateway.modules.gateway.services.SSEForegroundService

class GatewayService(
    context: Context,
    private val settings: GatewaySettings,
    private val events: EventBus,
) {
    /** How the device proves its right to register. */
    sealed class RegistrationMode {
        /** A partner's link code, sent as `Authorization: Code <code>`. */
        data class WithCode(val code: String) : RegistrationMode()

        /** Login and password, sent as Basic authorization. */
        data class WithCredentials(val login: String, val password: String) : RegistrationMode()

        /** No credentials; the private token is sent when one is set. */
        object Anonymous : RegistrationMode()
    }

    private var api: GatewayApi? = null

    @Synchronized
    private fun api(): GatewayApi {
        val url = settings.serverUrl
        val token = settings.privateToken
        api?.takeIf { it.baseUrl == url && it.privateToken == token }?.let { return it }
        resetClient()
        return GatewayApi(url, token).also { api = it }
    }

    /** Drops the memoised client; the next call builds one from the current settings. */
    @Synchronized
    fun resetClient() {
        api?.close()
        api = null
    }

    /** True while the gateway's foreground service runs. */
    fun isActiveLiveData(context: Context): LiveData<Boolean> = SSEForegroundService.isActiveLiveData

    /**
     * Registers this device under [name] and stores the registration. Emits
     * DeviceRegisteredEvent.Success, or Failure with the error's message before rethrowing it.
     */
    suspend fun registerDevice(
        context: Context,
        pushToken: String?,
        mode: RegistrationMode,
        name: String,
    ) {
        try {
            val response = api().deviceRegister(GatewayApi.DeviceRegisterRequest(name, pushToken), mode)
            settings.registrationInfo = GatewaySettings.RegistrationInfo(
                id = response.id,
                token = response.token,
                login = response.login,
                password = response.password,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            events.emit(DeviceRegisteredEvent.Failure(e.message ?: e.javaClass.simpleName))
            throw e
        }
        events.emit(DeviceRegisteredEvent.Success())
    }

    /** The messages the server holds for this device. */
    suspend fun getMessages(): List<GatewayApi.Message> = api().getMessages(deviceToken())

    /** Reports message states to the server. */
    suspend fun patchMessages(states: List<GatewayApi.MessageState>) =
        api().patchMessages(deviceToken(), states)

    fun start(context: Context) {
        ContextCompat.startForegroundService(context, Intent(context, SSEForegroundService::class.java))
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, SSEForegroundService::class.java))
    }

    private fun deviceToken(): String =
        settings.registrationInfo?.token ?: throw IllegalStateException("The device is not registered")
}
