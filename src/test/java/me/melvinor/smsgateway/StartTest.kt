/*
 * Checks that MainActivity routes by ShopSettings.isOnboarded: without it, onboarding opens on its
 * welcome fragment; with it, a three-page pager is shown whose pages follow the bottom navigation.
 */
package me.melvinor.smsgateway

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import me.melvinor.smsgateway.databinding.ActivityMainBinding
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity
import me.melvinor.smsgateway.ui.onboarding.WelcomeFragment

class StartTest : AppTest() {

    @Test fun notOnboardedOpensOnboardingOnWelcome() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component?.className)
        // The launcher finishes itself after handing over, so Back cannot return to it.
        assertTrue(main.isFinishing)
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup().get()
        assertTrue(onboarding.supportFragmentManager.findFragmentById(R.id.onboardingContainer) is WelcomeFragment)
    }

    @Test fun onboardedShowsTheThreeTabs() {
        koin<ShopSettings>().isOnboarded = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Binds to the content view's first child to reach the pager and navigation bar without
        // access to the activity's own binding.
        val binding = ActivityMainBinding.bind(main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(3, binding.viewPager.adapter!!.itemCount)
        // Selecting a navigation item moves the pager: settings is page 2 and activity page 1.
        binding.bottomNav.selectedItemId = R.id.navSettings
        ShadowLooper.idleMainLooper()
        assertEquals(2, binding.viewPager.currentItem)
        binding.bottomNav.selectedItemId = R.id.navActivity
        ShadowLooper.idleMainLooper()
        assertEquals(1, binding.viewPager.currentItem)
    }
}
