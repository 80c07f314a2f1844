/*
 * Shows an onboarding step with four rows: SMS, phone, notifications and battery exemption. Each
 * row's allow button either launches one shared multiple-permission request or asks Battery for an
 * exemption. render() rebuilds every row's badge and the continue button from the current grant
 * state. It runs on each resume and after each permission result, so grants made in system
 * settings show up on return. setup stores a row's required flag in its root tag, which setGranted
 * reads later to pick the badge colour and text.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentOnbPermissionsBinding
import me.melvinor.smsgateway.databinding.ItemPermissionRowBinding
import me.melvinor.smsgateway.ui.common.Battery
import me.melvinor.smsgateway.ui.common.ShopPermissions
import me.melvinor.smsgateway.ui.common.colorOf
import me.melvinor.smsgateway.ui.common.openAppSettings

/** Step 2: request the core runtime permissions the shop app needs. */
class PermissionsFragment : Fragment() {

    private var _binding: FragmentOnbPermissionsBinding? = null
    /**
     * Throws if used between onDestroyView and the next onCreateView, so late callbacks check
     * _binding or context first.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment reaches STARTED.
     */
    private val requestPermissions: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        render()
        // The result maps each requested permission name to whether it was granted, so denied
        // holds only the refused names.
        val denied = result.filterValues { granted -> !granted }.keys
        // A denied permission without rationale can only be granted from the system settings.
        if (denied.isNotEmpty() && denied.any { !shouldShowRequestPermissionRationale(it) } && _binding != null) {
            Snackbar.make(binding.root, R.string.onb_perm_open_settings, Snackbar.LENGTH_LONG)
                .setAction(R.string.settings_title_kasa) { requireContext().openAppSettings() }
                .show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOnbPermissionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The step number is fixed at 2, while the total comes from onboarding.state.totalSteps.
        binding.header.textStep.text = getString(R.string.onb_step_of, 2, getOnboarding().state.totalSteps)
        binding.header.textTitle.setText(R.string.onb_permissions_title)
        binding.header.buttonBack.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

        // Each row's callback requests only its own permission group.
        binding.rowSms.setup(
            icon = R.drawable.ic_kasa_sms,
            titleRes = R.string.onb_perm_sms_title,
            bodyRes = R.string.onb_perm_sms_body,
            required = true,
        ) { requestPermissions.launch(ShopPermissions.sms) }

        binding.rowPhone.setup(
            icon = R.drawable.ic_kasa_sim,
            titleRes = R.string.onb_perm_phone_title,
            bodyRes = R.string.onb_perm_phone_body,
            required = true,
        ) { requestPermissions.launch(ShopPermissions.phone) }

        binding.rowNotifications.setup(
            icon = R.drawable.ic_kasa_bell,
            titleRes = R.string.onb_perm_notifications_title,
            bodyRes = R.string.onb_perm_notifications_body,
            required = false,
        ) { requestPermissions.launch(ShopPermissions.notifications) }

        // The row and its divider are hidden together when notifications don't apply. The row is
        // still set up, so render can update it safely.
        binding.rowNotifications.root.isVisible = ShopPermissions.notificationsApplicable
        binding.dividerNotifications.isVisible = ShopPermissions.notificationsApplicable

        // Battery exemption row, shown only where it applies.
        binding.rowBattery.setup(
            icon = R.drawable.ic_kasa_battery,
            titleRes = R.string.onb_perm_battery_title,
            bodyRes = R.string.onb_perm_battery_body,
            required = false,
        ) { Battery.requestUnrestricted(requireContext()) }

        binding.rowBattery.root.isVisible = Battery.applicable
        binding.dividerBattery.isVisible = Battery.applicable

        // Only ShopPermissions.required blocks progress. For example, with SMS granted and phone
        // denied, missing holds the phone permissions, which are requested together with any
        // missing notification permissions.
        binding.buttonContinue.setOnClickListener {
            val missing = ShopPermissions.missing(requireContext(), ShopPermissions.required)
            if (missing.isEmpty()) {
                getOnboarding().go(ShopPhoneFragment())
            } else {
                requestPermissions.launch(
                    missing + ShopPermissions.missing(requireContext(), ShopPermissions.notifications),
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        // Uses context rather than requireContext so a result arriving while detached returns
        // quietly instead of throwing.
        val ctx = context ?: return
        val smsOk = ShopPermissions.granted(ctx, ShopPermissions.sms)
        val phoneOk = ShopPermissions.granted(ctx, ShopPermissions.phone)
        binding.rowSms.setGranted(smsOk)
        binding.rowPhone.setGranted(phoneOk)
        binding.rowNotifications.setGranted(ShopPermissions.granted(ctx, ShopPermissions.notifications))
        binding.rowBattery.setGranted(Battery.isUnrestricted(ctx))

        // Only SMS and phone count here. With SMS granted and phone denied, the hint shows and the
        // button reads as allow-and-continue.
        val allRequired = smsOk && phoneOk
        binding.textRequiredHint.isVisible = !allRequired
        binding.buttonContinue.setText(if (allRequired) R.string.onb_continue else R.string.onb_perm_allow_and_continue)
    }

    private fun ItemPermissionRowBinding.setup(
        @DrawableRes icon: Int,
        @StringRes titleRes: Int,
        @StringRes bodyRes: Int,
        required: Boolean,
        onAllow: () -> Unit,
    ) {
        // The tag carries the required flag to later setGranted calls. Any non-Boolean tag is read
        // as not required.
        root.tag = required
        this.icon.setImageResource(icon)
        title.setText(titleRes)
        body.setText(bodyRes)
        buttonAllow.setOnClickListener { onAllow() }
        // Rows start in the not-granted state until render, from onResume, fills in the real
        // state.
        setGranted(false)
    }

    private fun ItemPermissionRowBinding.setGranted(granted: Boolean) {
        buttonAllow.isVisible = !granted
        imageAllowed.isVisible = granted
        val required = root.tag as? Boolean ?: false
        // Granted is checked first, so a granted required row shows the allowed badge in success
        // colours. An ungranted optional row shows the recommended badge.
        when {
            granted -> {
                badge.setText(R.string.onb_perm_allowed)
                badge.tint(R.color.kasa_success_soft, R.color.kasa_success_ink)
            }
            required -> {
                badge.setText(R.string.onb_perm_required)
                badge.tint(R.color.kasa_accent_soft, R.color.kasa_accent_ink)
            }
            else -> {
                badge.setText(R.string.onb_perm_recommended)
                badge.tint(R.color.kasa_info_soft, R.color.kasa_info_ink)
            }
        }
    }

    /**
     * Both arguments are colour resource ids, resolved through colorOf. One tints the background,
     * the other sets the text colour.
     */
    private fun TextView.tint(bg: Int, ink: Int) {
        backgroundTintList = ColorStateList.valueOf(context.colorOf(bg))
        setTextColor(context.colorOf(ink))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after they are destroyed.
        _binding = null
    }
}
