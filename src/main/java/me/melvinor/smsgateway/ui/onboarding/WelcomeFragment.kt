/*
 * Shows the first onboarding screen, whose buttons hand the user to the link-code step, the hidden
 * password step or the server settings dialog. The view binding lives only between onCreateView
 * and onDestroyView. On first creation only, the illustration is faded and slid into place.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import me.melvinor.smsgateway.databinding.FragmentOnbWelcomeBinding

class WelcomeFragment : Fragment() {

    private var _binding: FragmentOnbWelcomeBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so listeners and the animation
     * must only touch it while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOnbWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonLinkCode.setOnClickListener {
            getOnboarding().go(LinkCodeFragment())
        }
        // Keep the password option in the layout but hidden.
        binding.buttonPassword.isVisible = false
        binding.buttonPassword.setOnClickListener {
            getOnboarding().go(PasswordFragment())
        }
        binding.buttonServer.setOnClickListener { ServerSettingsDialog.show(requireContext()) }

        // A saved state means the fragment was recreated, for example after rotation, so the
        // entrance animation is skipped and not replayed.
        if (savedInstanceState == null) {
            // Fade and slide the illustration in on first display.
            val imageIllustration = binding.imageIllustration
            imageIllustration.alpha = 0f
            // Converts 24 dp to pixels, so on a density of 2.0 the image starts 48 px below its
            // resting place.
            imageIllustration.translationY = imageIllustration.resources.displayMetrics.density * 24f
            imageIllustration.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(120L)
                .setDuration(520L)
                .setInterpolator(DecelerateInterpolator(1.6f))
                .start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // instance lives on.
        _binding = null
    }
}
