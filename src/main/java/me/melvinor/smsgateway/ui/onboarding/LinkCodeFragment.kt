/*
 * Collects a link code, removes its whitespace, and checks it through ShopLinkService in a
 * coroutine tied to the view lifecycle. Any result other than Invalid is written into the shared
 * onboarding state and stored as Code auth, then the flow moves on to the permissions step. The
 * checking flag, together with disabling the field and button, lets only one check run at a time.
 * The field is pre-filled from existing Code auth, so coming back to this step shows the earlier
 * entry.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentOnbCodeBinding
import me.melvinor.smsgateway.modules.shop.LinkPreview
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import org.koin.android.ext.android.inject

/**
 * Lets the user enter or paste a link code and previews it before continuing.
 * The manual password path is hidden.
 */
class LinkCodeFragment : Fragment() {

    private var _binding: FragmentOnbCodeBinding? = null
    private val binding get() = _binding!!
    private val linkService: ShopLinkService by inject()
    /**
     * Set just before the check is launched and cleared once it returns while the view still
     * exists.
     */
    private var checking = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOnbCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This screen is always numbered step 1 of the onboarding total.
        binding.header.textStep.text =
            getString(R.string.onb_step_of, 1, getOnboarding().state.totalSteps)
        binding.header.textTitle.setText(R.string.onb_code_title)
        binding.header.buttonBack.setOnClickListener {
            // Routes the header arrow through the dispatcher so it behaves exactly like system
            // Back.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        (getOnboarding().state.auth as? OnboardingState.Auth.Code)
            ?.let { binding.editCode.setText(it.code) }

        binding.codeLayout.typeface =
            ResourcesCompat.getFont(requireContext(), R.font.geist_semibold)
        binding.editCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { binding.codeLayout.error = null }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Only the Done key submits and consumes the event; other actions return false so they
        // keep their default handling.
        binding.editCode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) { submit(); true } else false
        }

        binding.buttonPaste.setOnClickListener { pasteCode() }
        binding.buttonContinue.setOnClickListener { submit() }
        binding.buttonUsePassword.visibility = View.GONE
        binding.buttonUsePassword.setOnClickListener {
            getOnboarding().swap(PasswordFragment())
        }
    }

    private fun pasteCode() {
        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the first clip item is used. coerceToText also turns non-text items into text, and
        // the result is trimmed.
        val value = clipboard.primaryClip
            ?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)
            ?.coerceToText(requireContext())
            ?.toString()
            ?.trim()
        // A missing clip, an empty clip, or text that is blank after trimming shows a snackbar and
        // leaves the field as it was.
        if (value.isNullOrEmpty()) {
            Snackbar.make(
                binding.root,
                R.string.onb_code_nothing_to_paste,
                Snackbar.LENGTH_SHORT,
            ).show()
            return
        }
        binding.editCode.setText(value)
        // Puts the cursor at the end of the pasted code.
        binding.editCode.setSelection(binding.editCode.text?.length ?: 0)
    }

    private fun submit() {
        if (checking) return
        // Removes whitespace anywhere in the text, so "AB 12 CD" becomes "AB12CD"; null text
        // becomes "".
        val code = binding.editCode.text?.toString()
            ?.filterNot { it.isWhitespace() }
            .orEmpty()
        if (code.isEmpty()) {
            binding.codeLayout.error = getString(R.string.onb_code_required)
            return
        }

        checking = true
        binding.buttonContinue.isEnabled = false
        binding.buttonContinue.setText(R.string.onb_code_checking)
        binding.editCode.isEnabled = false

        viewLifecycleOwner.lifecycleScope.launch {
            val preview = linkService.preview(code)
            // If the view was destroyed while preview was suspended, this returns without touching
            // the binding, which would throw.
            if (_binding == null) return@launch
            checking = false
            binding.buttonContinue.isEnabled = true
            binding.buttonContinue.setText(R.string.onb_continue)
            binding.editCode.isEnabled = true

            val parent = getOnboarding()
            val state = parent.state
            // Invalid shows an error and leaves the state untouched. Found overwrites partner and
            // agent, but fills in the shop name only if the user hasn't typed a non-blank one.
            // Unknown clears partner and agent left from an earlier attempt and still continues.
            when (preview) {
                is LinkPreview.Invalid -> {
                    binding.codeLayout.error = getString(R.string.onb_code_invalid)
                    return@launch
                }
                is LinkPreview.Found -> {
                    state.partnerName = preview.partnerName
                    state.agentName = preview.agentName
                    if (state.shopName.isBlank()) state.shopName = preview.shopName.orEmpty()
                }
                LinkPreview.Unknown -> {
                    state.partnerName = null
                    state.agentName = null
                }
            }
            // Reached for both Found and Unknown, so the code is stored even when the service
            // couldn't confirm it.
            state.auth = OnboardingState.Auth.Code(code)
            parent.go(PermissionsFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
