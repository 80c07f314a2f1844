/*
 * Shows a summary of the linked shop from the saved shop settings and sends both the Done button
 * and system Back into the shop. Entrance animations for the badge and summary card run only when
 * the fragment is first created. Two halo views pulse on looping animators, which are kept in a
 * list so onDestroyView can cancel them before it drops the binding.
 */
package me.melvinor.smsgateway.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.animation.ValueAnimator
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentOnbDoneBinding
import me.melvinor.smsgateway.modules.shop.GhanaPhone
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.koin.android.ext.android.inject

/**
 * Final onboarding screen: summarizes the linked shop and leads into it.
 */
class DoneFragment : Fragment() {

    private var _binding: FragmentOnbDoneBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    private val shopSettings: ShopSettings by inject()
    private val animators = mutableListOf<ValueAnimator>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnbDoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When there is no partner, the row keeps whatever visibility the layout gives it.
        val partner = shopSettings.partnerName
        if (partner != null) {
            binding.rowPartner.visibility = View.VISIBLE
            binding.textPartner.text = partner
        }
        binding.textShopName.text = shopSettings.shopName.orEmpty()
        binding.textShopNumber.text = GhanaPhone.format(shopSettings.shopNumber)
        // Joins the SIM slot label and the carrier with " · ", skipping whichever is null. If both
        // are null the list is empty, the join gives "", and the not-set text is shown instead.
        binding.textShopSim.text = listOfNotNull(
            shopSettings.shopSimNumber?.let { getString(R.string.onb_sim_slot, it) },
            shopSettings.shopCarrier,
        ).joinToString(" · ").ifEmpty { getString(R.string.settings_not_set) }

        binding.buttonDone.setOnClickListener {
            getOnboarding().openShop()
        }
        // Back also leads into the shop instead of returning to earlier setup steps.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            getOnboarding().openShop()
        }
        // Animate only a fresh entrance, not on rotation / process recreation.
        if (savedInstanceState == null) {
            // Badge lands with a small overshoot.
            binding.successBadge.apply {
                // The start values are set before animate() so the first frame doesn't draw the
                // badge at full size.
                scaleX = 0.3f
                scaleY = 0.3f
                alpha = 0f
                animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setStartDelay(150L)
                    .setDuration(520L)
                    .setInterpolator(OvershootInterpolator(2.2f))
                    .start()
            }
            // The summary card rises and fades in just behind the badge.
            binding.cardSummary.apply {
                alpha = 0f
                // Converts 32dp to pixels, so a density of 2.0 gives a 64px start offset.
                translationY = 32f * resources.displayMetrics.density
                animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(380L)
                    .setDuration(420L)
                    .start()
            }
        }

        // Slow heartbeat: the outer ring swells, then the inner one a beat later.
        animators += binding.haloOuter.pulse(
            fromAlpha = 0.10f, toAlpha = 0.03f, fromScale = 1f, toScale = 1.08f, delay = 0L
        )
        // The 300ms start delay keeps the inner ring half a beat behind the outer one.
        animators += binding.haloInner.pulse(
            fromAlpha = 0.16f, toAlpha = 0.06f, fromScale = 1f, toScale = 1.06f, delay = 300L
        )
    }

    /**
     * Animates t from 0 to 1 over 1800ms and reverses forever, so one full swell-and-shrink takes
     * 3600ms. Alpha and scale are interpolated linearly from t; for the outer ring at t = 0.5,
     * alpha is 0.10 + (0.03 − 0.10) × 0.5 = 0.065 and scale is 1.04. The animator is already
     * started when it is returned.
     */
    private fun View.pulse(
        fromAlpha: Float, toAlpha: Float, fromScale: Float, toScale: Float, delay: Long
    ) = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1800L
        startDelay = delay
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            // The cast holds because the animator was built with ofFloat.
            val t = it.animatedValue as Float
            alpha = fromAlpha + (toAlpha - fromAlpha) * t
            val scale = fromScale + (toScale - fromScale) * t
            scaleX = scale
            scaleY = scale
        }
        start()
    }

    override fun onDestroyView() {
        // Kill the looping animations so they don't outlive the view.
        animators.forEach { it.cancel() }
        // Clearing keeps the list from growing with cancelled animators if the view is created
        // again.
        animators.clear()
        super.onDestroyView()
        // The binding is dropped last because the cancels above still reach the halo views through
        // their listeners.
        _binding = null
    }
}
