/*
 * Shows an available update in a dialog, gets the permission to install from unknown sources when
 * it is missing, downloads the package behind a progress dialog that cannot be dismissed by
 * tapping outside, and then starts the install intent. Control runs from show to begin, then
 * either straight to startDownload or through the permission dialog, the system settings screen
 * and the allowInstalls callback back to startDownload. A failed download leads to failed, whose
 * retry button calls startDownload again. One dialog field holds whichever dialog is current, and
 * the download job stops a second download from starting while one runs. The object must be built
 * before the activity is STARTED, because it registers an activity result launcher when it is
 * constructed.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.DialogUpdateProgressBinding
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.updates.AppUpdate
import me.melvinor.smsgateway.modules.updates.DamagedUpdateException
import me.melvinor.smsgateway.modules.updates.UpdateAlerts
import me.melvinor.smsgateway.modules.updates.UpdateCheck
import me.melvinor.smsgateway.modules.updates.UpdateService
import me.melvinor.smsgateway.modules.updates.UpdateSettings

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Drives the download-and-install flow of an update, with the UI the user sees:
 * the release notes, the install permission prompt, and the download progress.
 */
class UpdateFlow(private val activity: AppCompatActivity) : KoinComponent, DefaultLifecycleObserver {

    private val service: UpdateService by inject()
    private val settings: UpdateSettings by inject()
    private val alerts: UpdateAlerts by inject()
    private val gatewayService: GatewayService by inject()

    /**
     * Each new dialog replaces this reference, so onDestroy and the download coroutine only
     * dismiss the latest one.
     */
    private var dialog: AlertDialog? = null
    private var download: Job? = null
    /**
     * Mirrors the gateway's active state, and stays false until the LiveData first delivers a
     * value.
     */
    private var shopIsOpen = false

    private val allowInstalls =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Runs when the user comes back from settings, whatever the result code. The
            // permission is checked again here, and nothing happens if it is still denied or no
            // update is known.
            service.current?.takeIf { canInstall() }?.let(::startDownload)
        }

    init {
        activity.lifecycle.addObserver(this)
        gatewayService.isActiveLiveData(activity).observe(activity) { shopIsOpen = it }
    }

    /**
     * Dismissing here keeps a dialog from outliving its destroyed activity.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        dialog?.dismiss()
    }

    /** Shows the dialog for the update already known, or nothing when there is none. */
    fun show() {
        val update = service.current ?: return
        // Any dialog that is already showing blocks this one, including the progress dialog and
        // the failure dialog.
        if (dialog?.isShowing == true) return

        alerts.dismiss()

        // Notes are trimmed and dropped when blank, so the message is either the size line alone
        // or the notes, a blank line, then the size line.
        val message = listOfNotNull(
            update.notes?.trim()?.takeIf(String::isNotEmpty),
            activity.getString(R.string.update_body, update.size.megabytes()),
        ).joinToString("\n\n")

        dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(activity.getString(R.string.update_title, update.versionName))
            .setMessage(message)
            .setPositiveButton(R.string.update_cta) { _, _ -> begin(update) }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }

    /** Checks for an update now and reports the result. */
    fun checkNow(onDone: () -> Unit) {
        activity.lifecycleScope.launch {
            when (service.check()) {
                UpdateCheck.Available -> show()
                UpdateCheck.UpToDate -> toast(R.string.update_none)
                UpdateCheck.Failed -> toast(R.string.update_check_failed)
            }
            // The callback runs after every result from check, including the ones that give no
            // feedback.
            onDone()
        }
    }

    private fun begin(update: AppUpdate) {
        if (canInstall()) {
            startDownload(update)
            return
        }

        dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_allow_title)
            .setMessage(R.string.update_allow_body)
            .setPositiveButton(R.string.update_allow_cta) { _, _ -> openInstallPermission() }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    /**
     * Below API 26 there is no per-app install permission to query, so installing counts as
     * allowed.
     */
    private fun canInstall(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            activity.packageManager.canRequestPackageInstalls()

    private fun openInstallPermission() {
        // The per-app settings action only exists from API 26, and below that canInstall already
        // returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        try {
            allowInstalls.launch(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")),
            )
        } catch (e: ActivityNotFoundException) {
            toast(R.string.settings_no_app)
        }
    }

    private fun startDownload(update: AppUpdate) {
        // A call made while a download is active does nothing, so starting twice cannot run two
        // downloads.
        if (download?.isActive == true) return

        val progressBinding = DialogUpdateProgressBinding.inflate(activity.layoutInflater)
        progressBinding.progressText.text = activity.getString(R.string.update_progress, 0)

        dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(activity.getString(R.string.update_downloading, update.versionName))
            .setView(progressBinding.root)
            .setCancelable(false)
            .setNegativeButton(R.string.settings_cancel) { _, _ -> download?.cancel() }
            .show()

        // The job belongs to the activity's lifecycleScope, so it is cancelled when the activity
        // is destroyed.
        download = activity.lifecycleScope.launch {
            try {
                val file = service.download(update) { percent ->
                    // Posted to the view so the progress is shown on the main thread.
                    progressBinding.root.post {
                        progressBinding.progressBar.setProgress(percent)
                        progressBinding.progressText.text = activity.getString(R.string.update_progress, percent)
                    }
                }

                dialog?.dismiss()

                // Remembers whether the shop was open, so it can be reopened after installing.
                settings.reopenShopAfter = if (shopIsOpen) System.currentTimeMillis() else 0L

                // The progress dialog is already dismissed here, so if no app handles the intent,
                // only the toast is shown.
                activity.startActivity(service.installIntent(file))
            } catch (e: CancellationException) {
                // Rethrowing lets the Cancel button or destruction of the activity end the job
                // without the failure dialog.
                throw e
            } catch (_: ActivityNotFoundException) {
                // No app can handle the install intent.
                toast(R.string.settings_no_app)
            } catch (e: Exception) {
                dialog?.dismiss()
                failed(update, e)
            }
        }
    }

    /**
     * DamagedUpdateException gets its own message, and every other error is reported as a network
     * failure. Retry calls startDownload directly and does not check the permission again.
     */
    private fun failed(update: AppUpdate, error: Exception) {
        dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_failed_title)
            .setMessage(
                if (error is DamagedUpdateException) R.string.update_failed_damaged
                else R.string.update_failed_network,
            )
            .setPositiveButton(R.string.update_retry) { _, _ -> startDownload(update) }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }

    /**
     * For example, 15_728_640 bytes divided by 1_048_576 gives "15.0 MB". The format uses the
     * default locale, so the decimal separator may be a comma.
     */
    private fun Long.megabytes() = "%.1f MB".format(this / 1_048_576.0)

    private fun toast(text: Int) = Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
}
