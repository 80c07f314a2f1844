/*
 * Collects a username and password as step 1 of the onboarding, requires both to be non-empty,
 * stores them in the shared OnboardingState and advances to PermissionsFragment. The Continue
 * button and the keyboard's Done action both run submit. Another button replaces this screen with
 * LinkCodeFragment without growing the back stack. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentOnbPasswordBinding

/**
 * Onboarding screen: auth as username + password. On valid input,
 * [OnboardingState] captures the auth and flows to [PermissionsFragment].
 */
class PasswordFragment : Fragment() {
    private var _binding: FragmentOnbPasswordBinding? = null
    /**
     * Throws if read outside the view's lifetime, between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOnbPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With totalSteps at 3, this formats onb_step_of with 1 and 3.
        binding.header.textStep.text = getString(
            R.string.onb_step_of,
            1,
            getOnboarding().state.totalSteps,
        )
        binding.header.textTitle.setText(R.string.onb_password_title)
        binding.header.buttonBack.setOnClickListener {
            // Routes through the dispatcher so the header button behaves like system Back.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Prefill the username from an earlier password auth.
        val prior = getOnboarding().state.auth as? OnboardingState.Auth.Password
        if (prior != null) {
            binding.editUsername.setText(prior.login)
        }

        // Errors clear as soon as the user edits the field they belong to.
        binding.editUsername.doAfterTextChanged { binding.usernameLayout.error = null }
        binding.editPassword.doAfterTextChanged { binding.passwordLayout.error = null }
        // Returning true consumes Done; other actions return false and keep their default
        // handling.
        binding.editPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else {
                false
            }
        }

        binding.buttonContinue.setOnClickListener { submit() }
        binding.buttonUseCode.setOnClickListener { getOnboarding().swap(LinkCodeFragment()) }
    }

    private fun submit() {
        // Only the username is trimmed, so a password of only spaces passes the emptiness check.
        val username = binding.editUsername.text?.toString()?.trim() ?: ""
        val password = binding.editPassword.text?.toString() ?: ""
        // Both checks run before returning, so two empty fields show both errors at once.
        var valid = true
        if (username.isEmpty()) {
            binding.usernameLayout.error = getString(R.string.onb_field_required)
            valid = false
        }
        if (password.isEmpty()) {
            binding.passwordLayout.error = getString(R.string.onb_field_required)
            valid = false
        }
        if (!valid) return

        // Overwrites any earlier Code or Password auth.
        getOnboarding().state.auth = OnboardingState.Auth.Password(username, password)
        getOnboarding().go(PermissionsFragment())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not hold the destroyed view hierarchy while it sits on the
        // back stack.
        _binding = null
    }
}
