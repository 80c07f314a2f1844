/*
 * Builds a dialog, on each call, that edits the cloud URL and private token in GatewaySettings,
 * with both fields prefilled from current values. Save checks the URL and writes both keys through
 * settings.import. Reset writes null for both keys, and Cancel changes nothing.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.DialogServerSettingsBinding
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Modal for editing the cloud server URL and the private token.
 * Only `https://` URLs are accepted.
 */
object ServerSettingsDialog : KoinComponent {

    fun show(context: Context) {
        // Resolved from Koin on every call rather than cached in the object.
        val settings: GatewaySettings = get()
        val binding = DialogServerSettingsBinding.inflate(LayoutInflater.from(context))
        binding.editUrl.setText(settings.serverUrl)
        // A null token is shown as an empty field.
        binding.editToken.setText(settings.privateToken ?: "")

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.server_dialog_title)
            .setView(binding.root)
            .setPositiveButton(R.string.server_dialog_save, null)
            .setNeutralButton(R.string.server_dialog_reset) { _, _ ->
                settings.import(mapOf("cloud_url" to null, "private_token" to null))
                Toast.makeText(context, R.string.settings_saved, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.settings_cancel, null)
            .create()

        // The positive button is rebound so an invalid URL keeps the dialog open.
        dialog.setOnShowListener {
            // getButton returns the button only after the dialog is shown, hence this listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val url = binding.editUrl.text?.toString()?.trim().orEmpty().trimEnd('/')
                if (!url.startsWith("https://")) {
                    binding.urlLayout.error = context.getString(R.string.server_dialog_invalid)
                    return@setOnClickListener
                }
                val token = binding.editToken.text?.toString()?.trim()
                settings.import(
                    mapOf(
                        "cloud_url" to url,
                        "private_token" to token?.takeIf { it.isNotEmpty() },
                    ),
                )
                Toast.makeText(context, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                // Reached only after a valid URL has been saved.
                dialog.dismiss()
            }
        }

        dialog.show()
    }
}
