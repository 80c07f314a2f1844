/*
 * Builds the Settings tab for a linked shop and keeps it current. Each row is wired once in
 * onViewCreated to an edit dialog, a picker, a toggle or an outside screen. The values shown are
 * refreshed by render on every resume and after each edit. Edits to the shop name, number or SIM
 * are written to ShopSettings first and then sent to the backend through repository.pushProfile in
 * the view's lifecycle scope. The binding exists only between onCreateView and onDestroyView, so
 * render and the update-check callback stop when it is null. Unlinking hands the user to
 * onboarding and finishes the host activity.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.launch

import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.DialogEditValueBinding
import me.melvinor.smsgateway.databinding.FragmentShopSettingsBinding
import me.melvinor.smsgateway.databinding.ItemSettingsRowBinding
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.helpers.SubscriptionsHelper
import me.melvinor.smsgateway.modules.shop.GhanaPhone
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.modules.shop.ShopRepository
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.modules.updates.UpdateService
import me.melvinor.smsgateway.ui.common.Battery
import me.melvinor.smsgateway.ui.common.HelpSheet
import me.melvinor.smsgateway.ui.common.ShopPermissions
import me.melvinor.smsgateway.ui.common.colorOf
import me.melvinor.smsgateway.ui.common.initialsOf
import me.melvinor.smsgateway.ui.common.openAppSettings
import me.melvinor.smsgateway.ui.common.shareShopNumber
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity

import org.koin.android.ext.android.inject

/**
 * The Settings tab: profile, support (when the partner supplied contact
 * details), store, app rows, and the destructive unlink.
 */
class ShopSettingsFragment : Fragment() {

    /**
     * Holds the view binding while the view exists and is cleared in onDestroyView; binding throws
     * if it is read outside that window.
     */
    private var _binding: FragmentShopSettingsBinding? = null
    private val binding get() = _binding!!

    /**
     * These are lazy Koin injections, so each dependency is resolved on its first use and not when
     * the fragment is constructed.
     */
    private val shopSettings by inject<ShopSettings>()
    private val settingsHelper by inject<SettingsHelper>()
    private val repository by inject<ShopRepository>()
    private val linkService by inject<ShopLinkService>()
    private val updateService by inject<UpdateService>()

    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * fragment is created, as the Activity Result API requires. The callback re-renders whether or
     * not permission was granted, so the notifications row shows the new state.
     */
    private val requestNotifications =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { render() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentShopSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.header.textTitle.setText(R.string.settings_title_kasa)
        // Leave 64dp of room below the header content.
        binding.header.headerContent.updatePadding(
            bottom = (64 * resources.displayMetrics.density).toInt(),
        )

        binding.rowShopName.setup(
            iconRes = R.drawable.ic_kasa_store,
            titleRes = R.string.settings_shop_name,
        ) {
            // The validator only rejects blank text, and it sees the trimmed input, so a value of
            // only spaces is refused.
            editValue(
                title = R.string.settings_shop_name,
                current = shopSettings.shopName.orEmpty(),
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                validate = { it.isNotBlank() },
                error = R.string.onb_field_required,
            ) {
                // The local settings are updated before the push, so the new name stays saved even
                // if the asynchronous push fails.
                shopSettings.shopName = it
                pushProfile()
            }
        }

        binding.rowShopNumber.setup(
            iconRes = R.drawable.ic_kasa_phone,
            titleRes = R.string.settings_shop_number,
        ) {
            editValue(
                title = R.string.settings_shop_number,
                current = shopSettings.shopNumber.orEmpty(),
                inputType = InputType.TYPE_CLASS_PHONE,
                validate = GhanaPhone::isValid,
                error = R.string.onb_phone_number_invalid,
            ) {
                // The input has already passed GhanaPhone.isValid. The local form is stored when
                // toLocal converts it; otherwise the trimmed text is stored as typed.
                shopSettings.shopNumber = GhanaPhone.toLocal(it) ?: it
                pushProfile()
            }
        }

        binding.rowShopSim.setup(
            iconRes = R.drawable.ic_kasa_sim,
            titleRes = R.string.settings_shop_sim,
        ) { pickSim() }

        // The switch's initial state is read once here. render re-syncs it on every resume in case
        // the setting changed elsewhere.
        binding.rowCustomerOnly.setupSwitch(
            iconRes = R.drawable.ic_kasa_shield,
            titleRes = R.string.settings_customer_only,
            subtitleRes = R.string.settings_customer_only_body,
            isChecked = { shopSettings.customerMessagesOnly },
            onChange = { shopSettings.customerMessagesOnly = it },
        )

        binding.rowAutostart.setupSwitch(
            iconRes = R.drawable.ic_kasa_power,
            titleRes = R.string.settings_autostart,
            subtitleRes = R.string.settings_autostart_body,
            isChecked = { settingsHelper.autostart },
            onChange = { settingsHelper.autostart = it },
        )

        binding.rowBattery.setup(
            iconRes = R.drawable.ic_kasa_battery,
            titleRes = R.string.settings_battery,
        ) {
            if (Battery.isUnrestricted(requireContext())) {
                // Already unrestricted — just confirm it instead of re-prompting.
                Toast.makeText(requireContext(), R.string.settings_battery_on, Toast.LENGTH_SHORT).show()
            } else {
                Battery.requestUnrestricted(requireContext())
            }
        }
        // On devices where battery restrictions don't apply, the row is hidden but its click
        // handler stays wired.
        binding.rowBattery.root.isVisible = Battery.applicable

        binding.rowNotifications.setup(
            iconRes = R.drawable.ic_kasa_bell,
            titleRes = R.string.settings_notifications,
        ) {
            // The permission is requested only when it applies on this OS level and is not yet
            // granted. Otherwise the system notification settings open, where the user can turn
            // notifications off again.
            if (ShopPermissions.notificationsApplicable &&
                !ShopPermissions.granted(requireContext(), ShopPermissions.notifications)
            ) {
                requestNotifications.launch(ShopPermissions.notifications)
            } else {
                openNotificationSettings()
            }
        }

        binding.rowHowItWorks.setup(
            iconRes = R.drawable.ic_kasa_help,
            titleRes = R.string.settings_how_it_works,
        ) { HelpSheet.show(requireContext()) }

        // Whether this row is visible, and what its title says, is decided later in render from
        // the partner contact details.
        binding.rowSupport.setup(
            iconRes = R.drawable.ic_kasa_phone,
            titleRes = R.string.settings_support_generic,
            subtitleRes = R.string.settings_support_body,
        ) { showSupport() }

        binding.rowShare.setup(
            iconRes = R.drawable.ic_kasa_share,
            titleRes = R.string.settings_share,
        ) {
            // The name and number are passed as they are stored, so either may be null when the
            // profile is incomplete.
            shareShopNumber(requireContext(), shopSettings.shopName, shopSettings.shopNumber)
        }

        binding.rowUpdate.setup(
            iconRes = R.drawable.ic_kasa_download,
            titleRes = R.string.settings_update,
        ) {
            // The tap does nothing if the host is not a MainActivity or if that activity has no
            // updates controller.
            val main = activity as? MainActivity ?: return@setup
            val controller = main.updates ?: return@setup
            // The service already knows about an available update → open the
            // sheet directly; otherwise check first.
            if (updateService.current != null) {
                controller.show()
            } else {
                // The row shows the checking text until checkNow calls back; that callback then
                // replaces it with the result.
                binding.rowUpdate.value(getString(R.string.settings_update_checking))
                controller.checkNow {
                    // The row must not render against a destroyed view if the
                    // user navigated away mid-check.
                    if (_binding != null) renderUpdate()
                }
            }
        }
        // Reflect an update that lands or expires while the tab is open.
        updateService.available.observe(viewLifecycleOwner) { renderUpdate() }

        binding.rowTechnical.setup(
            iconRes = R.drawable.ic_kasa_tune,
            titleRes = R.string.settings_technical,
            subtitleRes = R.string.settings_technical_body,
        ) {
            startActivity(Intent(requireContext(), AdvancedSettingsActivity::class.java))
        }

        binding.rowUnlink.setup(
            iconRes = R.drawable.ic_kasa_link_off,
            titleRes = R.string.settings_unlink,
            subtitleRes = R.string.settings_unlink_body,
        ) { confirmUnlink() }
        // This is applied after setup, so the danger colours override the defaults that setup
        // leaves in place.
        binding.rowUnlink.styleDanger()

        // The same version literal appears in renderUpdate, so both must be changed together.
        binding.textVersion.text = getString(R.string.settings_version, "1.3.0")
    }

    /**
     * Rendering on resume picks up changes made outside this screen, such as battery or
     * notification settings changed in the system.
     */
    override fun onResume() {
        super.onResume()
        render()
    }

    /**
     * Returns early when the view is gone, because the permission result callback can arrive after
     * the view has been destroyed.
     */
    private fun render() {
        val binding = _binding ?: return
        val context = requireContext()

        // A null or blank shop name falls back to the brand name, so the avatar initials and
        // profile name are never empty.
        val name = shopSettings.shopName?.takeIf(String::isNotBlank)
            ?: getString(R.string.kasa_brand_name)
        binding.textAvatar.text = name.initialsOf()
        binding.textProfileName.text = name
        // Joins the parts that are present with " · ". A blank formatted number is dropped, and a
        // null SIM label is dropped too; when both are missing the line is empty.
        binding.textProfileNumber.text = listOfNotNull(
            GhanaPhone.format(shopSettings.shopNumber).takeIf(String::isNotBlank),
            simLabel(),
        ).joinToString(" · ")
        // Falls back to the repository's server host when no partner name is stored.
        binding.textLinked.text = getString(
            R.string.settings_linked_to,
            shopSettings.partnerName ?: repository.serverHost,
        )

        // Support row appears only when the partner supplied contact details
        // — the divider travels with it.
        val hasSupport = shopSettings.hasSupportContact
        binding.rowSupport.root.isVisible = hasSupport
        binding.dividerSupport.isVisible = hasSupport
        // With a partner name the title includes it; otherwise the generic support title is used.
        binding.rowSupport.title.text = shopSettings.partnerName?.let {
            getString(R.string.settings_support, it)
        } ?: getString(R.string.settings_support_generic)

        // value() turns a null or blank value into the "not set" text.
        binding.rowShopName.value(shopSettings.shopName)
        binding.rowShopNumber.value(GhanaPhone.format(shopSettings.shopNumber))
        binding.rowShopSim.value(simLabel())

        // Whether the app is unrestricted is checked again on each render, because the user may
        // have changed it in system settings since the last resume.
        val unrestricted = Battery.isUnrestricted(context)
        binding.rowBattery.value(
            getString(if (unrestricted) R.string.settings_battery_on else R.string.settings_battery_off),
        )
        binding.rowBattery.subtitle.setTextColor(
            context.colorOf(if (unrestricted) R.color.kasa_success else R.color.kasa_accent_ink),
        )

        val notificationsOn = ShopPermissions.granted(context, ShopPermissions.notifications)
        binding.rowNotifications.value(
            getString(
                if (notificationsOn) R.string.settings_notifications_on else R.string.settings_notifications_off,
            ),
        )

        // Setting isChecked here does not call the onChange lambdas, because those are attached to
        // the row click, not to a switch listener.
        binding.rowCustomerOnly.switchView.isChecked = shopSettings.customerMessagesOnly
        binding.rowAutostart.switchView.isChecked = settingsHelper.autostart
    }

    /** Render the update row: the installed version, or the available one highlighted. */
    private fun renderUpdate() {
        // Uses binding directly, so callers must make sure the view exists. The observer is tied
        // to viewLifecycleOwner, and the checkNow callback checks _binding first.
        val update = updateService.current
        binding.rowUpdate.value(
            if (update != null) getString(R.string.settings_update_available, update.versionName)
            else getString(R.string.settings_update_version, "1.3.0"),
        )
        binding.rowUpdate.subtitle.setTextColor(
            requireContext().colorOf(
                if (update != null) R.color.kasa_brand_strong else R.color.kasa_ink_2,
            ),
        )
    }

    /** "SIM 1 · MTN" for the chosen SIM, or null when none is chosen. */
    private fun simLabel(): String? {
        // With no chosen SIM this returns null, so render drops it from the profile line. With SIM
        // 1 and a null carrier only the slot text remains.
        val sim = shopSettings.shopSimNumber ?: return null
        return listOfNotNull(
            getString(R.string.onb_sim_slot, sim),
            shopSettings.shopCarrier,
        ).joinToString(" · ")
    }

    private fun pickSim() {
        // Sorting by simNumber lists the choices in slot order, so the dialog index matches
        // positions in cards.
        val cards = SubscriptionsHelper.getActiveSimCards(requireContext())
            .sortedBy { it.simNumber }
        if (cards.isEmpty()) {
            Toast.makeText(requireContext(), R.string.onb_phone_no_sim, Toast.LENGTH_LONG).show()
            return
        }
        // Each label joins the slot, carrier and formatted phone, leaving out the parts that are
        // null.
        val labels = cards.map { card ->
            listOfNotNull(
                getString(R.string.onb_sim_slot, card.simNumber),
                card.carrierName,
                card.phoneNumber?.let(GhanaPhone::format),
            ).joinToString(" · ")
        }.toTypedArray()
        // Gives -1 when the stored SIM is not among the active cards, and the dialog then opens
        // with no item checked.
        val current = cards.indexOfFirst { it.simNumber == shopSettings.shopSimNumber }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.settings_pick_sim)
            .setSingleChoiceItems(labels, current) { dialog, which ->
                val card = cards[which]
                // The carrier is overwritten even when the card has none, so an old carrier never
                // stays paired with a new SIM.
                shopSettings.shopSimNumber = card.simNumber
                shopSettings.shopCarrier = card.carrierName
                dialog.dismiss()
                // Rendering before the push shows the new SIM right away; the push runs
                // asynchronously afterwards.
                render()
                pushProfile()
            }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    /** A one-field edit dialog (name / number). */
    private fun editValue(
        @StringRes title: Int,
        current: String,
        inputType: Int,
        validate: (String) -> Boolean,
        @StringRes error: Int,
        save: (String) -> Unit,
    ) {
        // The dialog content is a separate binding that is owned only by this dialog, not by the
        // fragment's view binding.
        val dialogBinding = DialogEditValueBinding.inflate(layoutInflater)
        dialogBinding.valueLayout.hint = getString(title)
        dialogBinding.editValue.inputType = inputType
        dialogBinding.editValue.setText(current)
        // Places the cursor after the existing text so the user can append or delete from the end.
        dialogBinding.editValue.setSelection(current.length)

        // The positive button gets no listener here, because a default AlertDialog button would
        // close the dialog even when the input is invalid.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.settings_edit_save, null)
            .setNegativeButton(R.string.settings_cancel, null)
            .create()

        // The dialog's buttons exist only once it is shown, so the click handler is replaced
        // inside the show listener.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Null text becomes an empty string, and surrounding whitespace is trimmed before
                // both validation and save.
                val value = dialogBinding.editValue.text?.toString()?.trim().orEmpty()
                if (!validate(value)) {
                    // Invalid input shows the error and leaves the dialog open; nothing is saved.
                    dialogBinding.valueLayout.error = getString(error)
                    return@setOnClickListener
                }
                // Saving happens before render, so render reads the new value from settings.
                save(value)
                dialog.dismiss()
                render()
            }
        }
        dialog.show()
    }

    /** Push the edited profile up to the partner backend. */
    private fun pushProfile() {
        // The coroutine belongs to the view's lifecycle, so it is cancelled if the view is
        // destroyed before pushProfile finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            repository.pushProfile()
        }
    }

    //region support contact

    /** Offer whichever partner-supplied channels are present: call, WhatsApp, e-mail, website. */
    private fun showSupport() {
        // The dialog title falls back to the generic support text when no partner name is stored.
        val partner = shopSettings.partnerName ?: getString(R.string.settings_support_generic)
        // Blank contact values count as absent, so they produce no menu entry.
        val phone = shopSettings.supportPhone?.takeIf(String::isNotBlank)
        val email = shopSettings.supportEmail?.takeIf(String::isNotBlank)
        val website = shopSettings.partnerWebsite?.takeIf(String::isNotBlank)

        // Builds pairs of a label and an action. The index that setItems reports picks the same
        // pair, in this order: call, WhatsApp, e-mail, website.
        val options = buildList {
            if (phone != null) {
                // If formatting gives a blank string, the raw stored phone is shown instead.
                val display = GhanaPhone.format(phone).ifBlank { phone }
                add(getString(R.string.support_call, display) to {
                    open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                })
                add(getString(R.string.support_whatsapp, display) to {
                    // Fall back to the bare digits when the number can't be made international.
                    val digits = GhanaPhone.toInternational(phone)
                        ?: phone.filter(Char::isDigit)
                    // The digits come from toInternational, or from the stored number with every
                    // non-digit removed.
                    open(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits")))
                })
            }
            if (email != null) {
                add(getString(R.string.support_email, email) to {
                    open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
                })
            }
            if (website != null) {
                // Shows only the host when the string parses with one; a value with no scheme has
                // no host, so the whole string is shown.
                val host = Uri.parse(website).host ?: website
                add(getString(R.string.support_website, host) to {
                    open(Intent(Intent.ACTION_VIEW, Uri.parse(website)))
                })
            }
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(partner)
            .setItems(options.map { it.first }.toTypedArray()) { _, which ->
                options[which].second()
            }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    /**
     * When no installed app can handle the intent, a short toast replaces the crash that
     * startActivity would otherwise cause.
     */
    private fun open(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.settings_no_app, Toast.LENGTH_SHORT).show()
        }
    }

    //endregion

    //region unlink

    private fun confirmUnlink() {
        // Only the positive button unlinks; cancelling leaves the link untouched.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.settings_unlink_confirm_title)
            .setMessage(R.string.settings_unlink_confirm_body)
            .setPositiveButton(R.string.settings_unlink_cta) { _, _ ->
                // Unlink, then hand the user to onboarding; the application
                // context outlives this fragment.
                val applicationContext = requireContext().applicationContext
                // Unlinking runs before onboarding starts, so onboarding opens with the link
                // already removed.
                linkService.unlink(applicationContext)
                startActivity(OnboardingActivity.starter(applicationContext))
                // Finishing the host activity removes this settings screen, so back does not
                // return to it.
                requireActivity().finish()
            }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
            .getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setTextColor(requireContext().colorOf(R.color.kasa_danger))
    }

    //endregion

    private fun openNotificationSettings() {
        // The per-app notification settings screen exists from Android O. runCatching ignores a
        // failure to open it, and older versions open the app's general settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE,
                requireContext().packageName,
            )
            runCatching { startActivity(intent) }
        } else {
            requireContext().openAppSettings()
        }
    }

    //region row helpers

    private fun ItemSettingsRowBinding.setup(
        @DrawableRes iconRes: Int,
        @StringRes titleRes: Int,
        @StringRes subtitleRes: Int? = null,
        onClick: () -> Unit,
    ) {
        // Rows built with setup start without a subtitle unless subtitleRes is given; value() can
        // show one later.
        icon.setImageResource(iconRes)
        title.setText(titleRes)
        if (subtitleRes != null) {
            subtitle.setText(subtitleRes)
            subtitle.isVisible = true
        }
        // The whole row is the click target, not just the icon or title.
        row.setOnClickListener { onClick() }
    }

    /**
     * Makes the row a toggle: the chevron is hidden, the switch is shown, and tapping anywhere on
     * the row flips it.
     */
    private fun ItemSettingsRowBinding.setupSwitch(
        @DrawableRes iconRes: Int,
        @StringRes titleRes: Int,
        @StringRes subtitleRes: Int,
        isChecked: () -> Boolean,
        onChange: (Boolean) -> Unit,
    ) {
        icon.setImageResource(iconRes)
        title.setText(titleRes)
        subtitle.setText(subtitleRes)
        subtitle.isVisible = true
        chevron.isGone = true
        switchView.isVisible = true
        switchView.isChecked = isChecked()
        row.setOnClickListener {
            // Flips the switch itself and reports the new state. For example, tapping a checked
            // row unchecks it and calls onChange(false).
            val checked = !switchView.isChecked
            switchView.isChecked = checked
            onChange(checked)
        }
    }

    /** The subtitle becomes the row's live value ("SIM 1 · MTN", "On", …). */
    private fun ItemSettingsRowBinding.value(text: String?) {
        // A null or blank value becomes the "not set" text, so the subtitle is never empty.
        subtitle.text = text?.takeIf(String::isNotBlank) ?: getString(R.string.settings_not_set)
        subtitle.isVisible = true
    }

    /**
     * Tints the icon tile, icon and title with the danger colours and hides the chevron.
     */
    private fun ItemSettingsRowBinding.styleDanger() {
        val context = root.context
        iconTile.backgroundTintList =
            ColorStateList.valueOf(context.colorOf(R.color.kasa_danger_soft))
        icon.imageTintList = ColorStateList.valueOf(context.colorOf(R.color.kasa_danger))
        title.setTextColor(context.colorOf(R.color.kasa_danger))
        chevron.isGone = true
    }

    //endregion

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops references to the destroyed views. After this, render returns
        // early, and reading binding would throw.
        _binding = null
    }

    companion object {
        /**
         * Returns a fresh fragment that takes no arguments.
         */
        fun newInstance() = ShopSettingsFragment()
    }
}
