/*
 * Holds the values the onboarding screens collect, shared through the hosting activity's ViewModel
 * scope. Every field is mutable and starts empty or null until a screen fills it.
 */
package me.melvinor.smsgateway.ui.onboarding

import androidx.lifecycle.ViewModel

/**
 * Onboarding state (ViewModel) shared across the onboarding screens.
 */
class OnboardingState : ViewModel() {

    /** How many onboarding steps there are, shown in the step header. */
    val totalSteps: Int = 3

    /** The credential the operator entered: either a code or a username + password. */
    sealed class Auth {
        data class Code(val code: String) : Auth()
        data class Password(val login: String, val password: String) : Auth()
    }

    /**
     * Null until a credential is submitted; PasswordFragment writes a Password here and reads it
     * back to prefill the username.
     */
    var auth: Auth? = null

    var shopName: String = ""

    var shopNumber: String = ""

    var simNumber: Int? = null
    var carrier: String? = null

    var partnerName: String? = null
    var agentName: String? = null
}
