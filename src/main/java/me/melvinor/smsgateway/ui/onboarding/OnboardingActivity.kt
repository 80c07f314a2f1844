/*
 * Hosts the onboarding screens in a single container, starting on WelcomeFragment and letting the
 * hosted fragments move forward with go, replace the current step with swap, or clear all history
 * with finishSteps. Values collected along the way live in an OnboardingState scoped to this
 * activity, so every screen reads and writes the same object. Onboarding ends with openShop, which
 * starts MainActivity in a cleared task and finishes this one.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.ActivityOnboardingBinding
import me.melvinor.smsgateway.helpers.LocaleHelper

class OnboardingActivity : AppCompatActivity() {

    /**
     * viewModels() scopes the instance to this activity, so every fragment reaching it through
     * getOnboarding() shares one object that survives rotation.
     */
    val state: OnboardingState by viewModels()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityOnboardingBinding.inflate(layoutInflater).root)
        // On recreation the fragment manager restores the current screen and back stack itself;
        // adding WelcomeFragment again would throw that away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.onboardingContainer, WelcomeFragment())
                .commit()
        }
    }

    /** Advance to the next screen with a slide transition. */
    fun go(fragment: Fragment) {
        // The first two animations play when moving forward and the last two when Back pops the
        // entry that addToBackStack records.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.kasa_slide_in_right, R.anim.kasa_slide_out_left,
                R.anim.kasa_slide_in_left, R.anim.kasa_slide_out_right,
            )
            .replace(R.id.onboardingContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Replace the current screen without growing the back stack.
     */
    fun swap(fragment: Fragment) {
        // The pop is queued before go's transaction, so the current entry is removed and the new
        // one pushed, keeping the depth unchanged: with Password on the stack,
        // swap(LinkCodeFragment()) leaves only LinkCode above Welcome. On an empty stack the pop
        // does nothing and the depth grows by one.
        supportFragmentManager.popBackStack()
        go(fragment)
    }

    /** Tear down the back stack and switch to a terminal screen. */
    fun finishSteps(fragment: Fragment) {
        // A null name with INCLUSIVE pops every entry, and the replace below is not added to the
        // stack, so Back cannot reach earlier steps.
        supportFragmentManager.popBackStack(
            null, FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.kasa_fade_in, R.anim.kasa_fade_out)
            .replace(R.id.onboardingContainer, fragment)
            .commit()
    }

    /** Hand off to the main screen in a fresh task. */
    fun openShop() {
        // NEW_TASK with CLEAR_TASK discards every activity in the task before MainActivity starts.
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    companion object {
        /**
         * Uses the same clearing flags, so onboarding becomes the only activity in its task.
         */
        fun starter(context: Context): Intent =
            Intent(context, OnboardingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}

/** The hosting onboarding activity, from any hosted screen's fragment. */
fun Fragment.getOnboarding(): OnboardingActivity = requireActivity() as OnboardingActivity
