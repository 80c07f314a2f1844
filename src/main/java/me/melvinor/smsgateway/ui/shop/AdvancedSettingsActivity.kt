/*
 * Shows the full settings screen by placing SettingsFragment into settingsContainer, with a back
 * button and the base context wrapped through LocaleHelper.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.ActivityAdvancedSettingsBinding
import me.melvinor.smsgateway.helpers.LocaleHelper
import me.melvinor.smsgateway.ui.SettingsFragment

/**
 * Full settings screen. Hosts the existing SettingsFragment.
 */
class AdvancedSettingsActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Wrapping happens before super, so the activity's resources are resolved from the wrapped
        // context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAdvancedSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Goes through the dispatcher so any registered back callbacks run, as with the system
        // back action.
        binding.buttonBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settingsContainer, SettingsFragment.newInstance())
                .commit()
        }
    }
}
