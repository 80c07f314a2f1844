/*
 * Runs onboarding step 3: it lists the device's active SIMs, lets the shopkeeper pick one,
 * collects the shop number and name, and registers the shop. The two text watchers copy every edit
 * into the shared onboarding state. selectSim records the chosen slot and carrier and may
 * auto-fill the number. register validates the fields, builds a registration mode and a
 * ShopProfile, then calls linkService.link in a coroutine tied to the view's lifecycle. On success
 * it moves on to DoneFragment; on failure it shows an inline error.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentOnbShopPhoneBinding
import me.melvinor.smsgateway.databinding.ItemSimOptionBinding
import me.melvinor.smsgateway.helpers.SubscriptionsHelper
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.localserver.domain.SimCard
import me.melvinor.smsgateway.modules.shop.GhanaPhone
import me.melvinor.smsgateway.modules.shop.MobileNetwork
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.modules.shop.ShopProfile
import me.melvinor.smsgateway.ui.common.colorOf
import org.koin.android.ext.android.inject
import java.util.concurrent.CancellationException

/**
 * Onboarding step 3 — SIM selection and shop registration.
 *
 * Lists the device's active SIMs with a network badge each. When the onboarding state carries
 * a partner name, the card shows a "joining [partner]" block. Registration is anonymous, or
 * authenticated with the onboarding session's login/password or code.
 */
class ShopPhoneFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the register coroutine checks it to
     * learn whether the view still exists.
     */
    private var _binding: FragmentOnbShopPhoneBinding? = null
    /**
     * Throws once the view is destroyed, so code that can run later must test _binding first.
     */
    private val binding get() = _binding!!

    private val linkService: ShopLinkService by inject()

    /**
     * Each rendered SIM paired with its row binding, so selectSim can set the checked state on
     * every row; renderSims rebuilds it and onDestroyView empties it.
     */
    private val simViews = mutableListOf<Pair<SimCard, ItemSimOptionBinding>>()

    /** The number last written by SIM auto-fill — re-filled only while the field still holds
     *  it, so a shopkeeper's own edit is never clobbered. */
    private var autofilledNumber: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOnbShopPhoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val state = getOnboarding().state

        // The step number is fixed at 3; the total comes from the onboarding state.
        binding.header.textStep.text = getString(R.string.onb_step_of, 3, state.totalSteps)
        binding.header.textTitle.setText(R.string.onb_phone_title)
        binding.header.buttonBack.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Partner-linked flow: surface who the shop is joining.
        state.partnerName?.let { partner ->
            binding.joiningBox.visibility = View.VISIBLE
            binding.joiningTitle.text = getString(R.string.onb_joining_title, partner)
            binding.joiningBody.text = getString(R.string.onb_joining_body, partner)
            // The agent line is shown only when an agent name exists, but its text is set either
            // way, with an empty name as fallback.
            binding.joiningAgent.visibility = if (state.agentName != null) View.VISIBLE else View.GONE
            binding.joiningAgent.text = getString(R.string.onb_joining_agent, state.agentName ?: "")
        }

        // Restores earlier input from state; these setText calls run before the watchers are
        // attached, so they do not write back into state.
        binding.editNumber.setText(state.shopNumber)
        binding.editName.setText(state.shopName)
        binding.editNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the error left by a failed register attempt and mirrors the text
                // into state, storing an empty string when the Editable is null.
                binding.numberLayout.error = null
                state.shopNumber = s?.toString() ?: ""
            }
        })
        binding.editName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.nameLayout.error = null
                state.shopName = s?.toString() ?: ""
            }
        })

        // Runs after the watchers are attached, so a number auto-filled by selectSim also reaches
        // state.shopNumber.
        renderSims()
        binding.buttonRegister.setOnClickListener { register() }
    }

    private fun renderSims() {
        // Sorted by slot, so the rows and the default first choice follow slot order.
        val sims = SubscriptionsHelper.getActiveSimCards(requireContext()).sortedBy { it.simNumber }

        // Both are cleared so a repeated call does not leave duplicate rows or stale pairs.
        binding.simContainer.removeAllViews()
        simViews.clear()

        // With no SIMs the placeholder card shows and no SIM is selected, so state.simNumber keeps
        // whatever it held before.
        binding.noSimCard.visibility = if (sims.isEmpty()) View.VISIBLE else View.GONE

        for (sim in sims) {
            val simBinding = ItemSimOptionBinding.inflate(layoutInflater, binding.simContainer, true)
            // Prefer the network from the carrier name; fall back to the number when the
            // carrier maps to OTHER.
            val network = MobileNetwork.fromCarrier(sim.carrierName)
                .takeIf { it != MobileNetwork.OTHER }
                ?: MobileNetwork.fromNumber(sim.phoneNumber)

            // Badge text, tint and text colour all come from the network chosen above.
            simBinding.textNetworkBadge.text = network.badge
            simBinding.textNetworkBadge.backgroundTintList =
                ColorStateList.valueOf(requireContext().colorOf(network.color))
            simBinding.textNetworkBadge.setTextColor(requireContext().colorOf(network.ink))
            simBinding.textSimTitle.text = getString(
                R.string.onb_sim_title,
                getString(R.string.onb_sim_slot, sim.simNumber),
                sim.carrierName ?: getString(R.string.onb_sim_unknown_carrier),
            )
            // Shows the SIM's number formatted by GhanaPhone.format, or a placeholder string when
            // the SIM reports no number.
            simBinding.textSimNumber.text = sim.phoneNumber?.let(GhanaPhone::format)
                ?: getString(R.string.onb_sim_number_unknown)
            simBinding.cardSim.setOnClickListener { selectSim(sim) }

            simViews += sim to simBinding
        }

        // Pick the previously chosen SIM, else the roster's first.
        val current = getOnboarding().state.simNumber
            ?.let { wanted -> sims.firstOrNull { it.simNumber == wanted } }
            ?: sims.firstOrNull()
        // If the stored slot is no longer active, the first SIM wins; e.g. stored slot 2 with only
        // slot 1 active selects slot 1 and overwrites state with 1.
        current?.let(::selectSim)
    }

    private fun selectSim(sim: SimCard) {
        val state = getOnboarding().state
        // register later copies these two values into the ShopProfile.
        state.simNumber = sim.simNumber
        state.carrier = sim.carrierName

        simViews.forEach { (s, view) ->
            val selected = s.simNumber == sim.simNumber
            // Card and radio are both set for every row, so exactly one row appears checked.
            view.cardSim.isChecked = selected
            view.radioSim.isChecked = selected
        }

        // Auto-fill the number from the SIM, unless the shopkeeper already typed their own.
        val typed = binding.editNumber.text?.toString().orEmpty()
        // Uses the local form when GhanaPhone.toLocal converts the number, otherwise the raw SIM
        // number.
        val fromSim = sim.phoneNumber?.let { GhanaPhone.toLocal(it) ?: it }
        // Example: with a blank field, picking a SIM fills in its number and remembers it. If the
        // shopkeeper changes it, typed no longer equals autofilledNumber, so later SIM picks leave
        // the field alone. Switching SIMs while the field still holds the earlier auto-fill
        // replaces it.
        if (fromSim != null && (typed.isBlank() || typed == autofilledNumber)) {
            binding.editNumber.setText(fromSim)
            autofilledNumber = fromSim
        }
    }

    private fun register() {
        val state = getOnboarding().state

        // Validation uses trimmed copies; state still holds the untrimmed text written by the
        // watchers.
        val number = binding.editNumber.text?.toString()?.trim().orEmpty()
        val name = binding.editName.text?.toString()?.trim().orEmpty()

        val numberOk = GhanaPhone.isValid(number)
        // Both checks run before returning, so every invalid field shows its error at once.
        if (!numberOk) binding.numberLayout.error = getString(R.string.onb_phone_number_invalid)
        if (name.isEmpty()) binding.nameLayout.error = getString(R.string.onb_field_required)
        if (!numberOk || name.isEmpty()) return

        val auth = state.auth
        // Maps state.auth to a registration mode: a code, a login and password, or anonymous when
        // auth is null.
        val mode = when (auth) {
            is OnboardingState.Auth.Code -> GatewayService.RegistrationMode.WithCode(auth.code)
            is OnboardingState.Auth.Password ->
                GatewayService.RegistrationMode.WithCredentials(auth.login, auth.password)
            null -> GatewayService.RegistrationMode.Anonymous
        }
        // The phone is stored in local form when it converts; slot and carrier come from the last
        // selectSim call and are null if no SIM was ever selected.
        val profile = ShopProfile(
            name = name,
            number = GhanaPhone.toLocal(number) ?: number,
            simNumber = state.simNumber,
            carrier = state.carrier,
        )

        // Disables the inputs and the button action before launching, so a second tap cannot start
        // another registration.
        setLoading(true)
        // The coroutine is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                linkService.link(requireContext(), mode, profile)
                // Only the failure path restores the button; on success the flow moves on to
                // DoneFragment.
                getOnboarding().finishSteps(DoneFragment())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends instead of showing it as a
                // registration error.
                throw e
            } catch (t: Throwable) {
                if (_binding == null) return@launch // view destroyed while registering
                setLoading(false)
                // The message comes from linkService, which is told whether code authentication
                // was used.
                binding.textError.text = linkService.describeError(
                    requireContext(), t, usedCode = auth is OnboardingState.Auth.Code,
                )
                binding.textError.visibility = View.VISIBLE
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        // Every call hides the old error, so both starting and ending a request clear it before
        // new text is shown.
        binding.textError.visibility = View.GONE
        binding.progressRegister.visibility = if (loading) View.VISIBLE else View.GONE
        binding.buttonRegister.isClickable = !loading
        // While loading, the button's text and icon are removed and only the progress indicator
        // shows.
        binding.buttonRegister.text = if (loading) "" else getString(R.string.onb_phone_register)
        binding.buttonRegister.icon =
            if (loading) null else AppCompatResources.getDrawable(requireContext(), R.drawable.ic_kasa_link)
        binding.header.buttonBack.isEnabled = !loading
        binding.editNumber.isEnabled = !loading
        binding.editName.isEnabled = !loading
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Row bindings point at destroyed views, so they are dropped together with _binding.
        simViews.clear()
        _binding = null
    }
}
