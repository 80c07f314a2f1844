/*
 * Links the device to a shop through the gateway server, and undoes that link. preview looks up a
 * link code anonymously and turns every failure except cancellation into a LinkPreview result.
 * link moves from the local server to the gateway, registers, then writes the shop profile and
 * syncs the repository. onUnlinkedByWebsite pauses the shop but keeps its credentials, while
 * unlink wipes them. describeError turns a failure from link into a localized message, and all
 * methods write the same shared settings objects, so the order of writes in each one matters.
 */
package me.melvinor.smsgateway.modules.shop

import android.content.Context
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.localserver.LocalServerSettings
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import java.util.concurrent.CancellationException

class ShopLinkService(
    private val gatewayService: GatewayService,
    private val gatewaySettings: GatewaySettings,
    private val localServerSettings: LocalServerSettings,
    private val shopSettings: ShopSettings,
    private val settingsHelper: SettingsHelper,
    private val orchestratorService: OrchestratorService,
    private val repository: ShopRepository,
) {

    /** Peek a link code on the server (anonymous). Failures map to a LinkPreview; only cancellation is rethrown. */
    suspend fun preview(code: String): LinkPreview = withContext(Dispatchers.IO) {
        try {
            // A new LinkCodeApi is built from the current serverUrl on every call, so a changed
            // server URL takes effect on the next preview.
            val info = LinkCodeApi(gatewaySettings.serverUrl).peek(code)
            // Blank names become null, so a partner name of " " reaches the caller as absent
            // rather than as empty text.
            LinkPreview.Found(
                partnerName = info.partner?.name?.takeIf { it.isNotBlank() },
                agentName = info.agentName?.takeIf { it.isNotBlank() },
                shopName = info.shopName?.takeIf { it.isNotBlank() },
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine stops the preview instead of being
            // reported as Unknown by the catch-all below.
            throw e
        } catch (e: ClientRequestException) {
            // Only a 404 carrying invalid_link_code maps to Invalid; everything else is Unknown.
            val body = runCatching { e.response.bodyAsText() }.getOrDefault("")
            // If reading the body fails it counts as empty, which gives Unknown. A 404 whose body
            // lacks the marker, or a 403, is also Unknown.
            if (e.response.status == HttpStatusCode.NotFound && body.contains("invalid_link_code")
            ) LinkPreview.Invalid else LinkPreview.Unknown
        } catch (e: Exception) {
            LinkPreview.Unknown
        }
    }

    /**
     * Register the device with [mode], enable the gateway and persist the shop profile.
     * Marks the shop as customer-messages-only and onboarded. Throws on registration failure.
     *
     * Order: disable local + reset stale state + reset the API client FIRST, register,
     * then set the shop fields.
     */
    suspend fun link(
        context: Context,
        mode: GatewayService.RegistrationMode,
        profile: ShopProfile,
    ) {
        localServerSettings.enabled = false
        gatewaySettings.enabled = true
        // Previous credentials and the cached client are dropped before registerDevice, so
        // registration starts with no stored identity. If registerDevice throws, the lines below
        // never run: the shop fields stay unchanged while the local server stays disabled and the
        // gateway enabled.
        gatewaySettings.registrationInfo = null // clear any previous credentials
        gatewayService.resetClient()      // drop any memoized client
        gatewayService.registerDevice(context.applicationContext, null, mode, profile.name)
        // Shop fields are written only after registration has returned without throwing.
        shopSettings.shopName = profile.name
        shopSettings.shopNumber = profile.number
        shopSettings.shopSimNumber = profile.simNumber
        shopSettings.shopCarrier = profile.carrier
        shopSettings.customerMessagesOnly = true
        shopSettings.unlinkedByWebsite = false
        shopSettings.isOnboarded = true
        settingsHelper.autostart = true
        repository.syncAfterLink()
    }

    /**
     * The shop was unlinked from the dashboard: mark it **paused** but keep the credentials and
     * onboarded state. Disables the gateway + autostart and stops the orchestrator. Full wipe is
     * only via [unlink].
     */
    fun onUnlinkedByWebsite(context: Context) {
        shopSettings.unlinkedByWebsite = true   // credentials are kept
        settingsHelper.autostart = false        // don't start on boot
        gatewaySettings.enabled = false
        orchestratorService.stop(context)
    }

    /** Forget the linked shop and its credentials and stop the gateway. */
    fun unlink(context: Context) {
        // Stop the Orchestrator service first, before wiping the settings.
        orchestratorService.stop(context)
        gatewaySettings.registrationInfo = null
        gatewaySettings.enabled = false
        shopSettings.reset()
        repository.forgetPause()
        settingsHelper.autostart = false
    }

    /** Map a registration failure to a short user-facing message. */
    fun describeError(context: Context, error: Throwable, usedCode: Boolean): String {
        // Walks the cause chain from the outer error inward, so an HTTP or network failure wrapped
        // in another exception is still recognised.
        val causes = generateSequence(error) { it.cause }.toList()
        val response = causes.filterIsInstance<ClientRequestException>().firstOrNull()
        // The HTTP status is checked before any network cause. A 404 with usedCode true gives
        // onb_error_code, with usedCode false onb_error_credentials, and any other status falls
        // through to the checks below.
        if (response != null) {
            val code = response.response.status
            if (code == HttpStatusCode.Unauthorized || code == HttpStatusCode.Forbidden ||
                code == HttpStatusCode.BadRequest || code == HttpStatusCode.NotFound
            ) {
                return context.getString(
                    if (usedCode) R.string.onb_error_code else R.string.onb_error_credentials
                )
            }
        }
        // Any IOException in the chain counts, not only the subclasses listed.
        val network = causes.any {
            it is UnknownHostException || it is ConnectException ||
                it is SocketTimeoutException || it is SSLException ||
                it is HttpRequestTimeoutException || it is IOException
        }
        if (network) return context.getString(R.string.onb_error_network)
        // Used when nothing else matched: the detail is the exception's message or, if it has
        // none, its class name.
        val detail = error.localizedMessage ?: error.javaClass.simpleName
        return context.getString(R.string.onb_error_generic, detail)
    }
}
