@file:JvmName("OnboardingActivityKt")

package me.melvinor.smsgateway.ui.onboarding

import androidx.fragment.app.Fragment

/** The hosting onboarding activity, from any hosted screen's fragment. */
fun Fragment.getOnboarding(): OnboardingActivity = requireActivity() as OnboardingActivity
