/*
 * Drives the shop home screen from many live sources and keeps it current while the fragment is
 * visible. LiveData observers, event-bus collectors and three polling loops each store their
 * latest value in a field and then call a render method. renderState draws the power button and
 * status dot, renderStats and renderRecent prefer server data and fall back to local counts and
 * texts, and renderAttention shows or hides the fix-it cards. The power button, the attention
 * cards and the menu send the user to the orchestrator, to permission requests, to onboarding or
 * to other tabs. Every render method reads the view binding, which exists only between
 * onCreateView and onDestroyView.
 */
package me.melvinor.smsgateway.ui.shop

import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.FragmentShopHomeBinding
import me.melvinor.smsgateway.databinding.ItemAttentionCardBinding
import me.melvinor.smsgateway.modules.connection.ConnectionService
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessage
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import me.melvinor.smsgateway.modules.shop.GhanaPhone
import me.melvinor.smsgateway.modules.shop.MobileNetwork
import me.melvinor.smsgateway.modules.shop.RemoteShop
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import me.melvinor.smsgateway.modules.shop.ShopOrder
import me.melvinor.smsgateway.modules.shop.ShopRepository
import me.melvinor.smsgateway.modules.shop.ShopSettings
import me.melvinor.smsgateway.modules.updates.UpdateService
import me.melvinor.smsgateway.ui.common.Battery
import me.melvinor.smsgateway.ui.common.HelpSheet
import me.melvinor.smsgateway.ui.common.ShopPermissions
import me.melvinor.smsgateway.ui.common.colorOf
import me.melvinor.smsgateway.ui.common.shareShopNumber
import me.melvinor.smsgateway.ui.common.timeAgo
import me.melvinor.smsgateway.ui.onboarding.OnboardingActivity
import org.koin.android.ext.android.inject

/**
 * Shop tab: the power button, the shop header, today's stats, recent orders or texts and the
 * attention cards.
 */
class ShopHomeFragment : Fragment() {

  /**
   * Backing field for the view binding. It is non-null only between onCreateView and
   * onDestroyView, so callbacks that can fire outside that window read this field and return early
   * when it is null.
   */
  private var _binding: FragmentShopHomeBinding? = null
  /**
   * Throws if it is read while no view exists. Only code that runs while the view is alive uses
   * it.
   */
  private val binding get() = _binding!!

  // Injected lazily via Koin.
  internal val shopSettings: ShopSettings by inject()
  internal val repository: ShopRepository by inject()
  private val gatewayService: GatewayService by inject()
  private val orchestrator: OrchestratorService by inject()
  private val connection: ConnectionService by inject()
  private val events: EventBus by inject()
  internal val linkService: ShopLinkService by inject()
  private val updateService: UpdateService by inject()

  /**
   * The adapter is created once per fragment instance, so it outlives view recreation. It is
   * attached again to each new RecyclerView, and tapping a row switches to the activity tab.
   */
  private val adapter = RecentAdapter { openActivityTab() }

  /**
   * Mirrors the gateway service's active flag. It selects the open, closed or stopped look and
   * decides whether the power button asks to close or tries to start.
   */
  private var isOpen = false
  /**
   * A non-null value shows the server-error notice unless a higher-priority notice applies.
   * startShop resets it to null.
   */
  internal var serverError: String? = null

  /**
   * Starts as true so the no-internet notice does not appear before the connection status first
   * arrives.
   */
  private var hasInternet = true

  /**
   * The last server snapshot, which is null until the first fetch returns. While it is null, stats
   * and the recent list fall back to local data.
   */
  internal var remote: RemoteShop? = null
  private var localTexts: List<IncomingMessage> = emptyList()
  private var customersToday = 0
  private var textsToday = 0
  private var sentToday = 0
  private var failedToday = 0
  /**
   * Start-of-day timestamp that the today queries are anchored to. onResume compares it with the
   * repository's current start of day to detect a day change.
   */
  private var dayStart = 0L
  /**
   * Compared in renderAttention against the exact string "Failed" to decide whether the
   * failing-SMS card can show.
   */
  private var lastReplyState: String? = null

  // Live LiveData sources for today's stats, kept so we can detach them and re-anchor when the
  // day rolls over (midnight) without an app restart.
  private var todaySources: List<LiveData<Int>> = emptyList()

  /**
   * Set only by the power-button path. It lets the shared permission callback start the shop
   * afterwards, while requests from the attention cards only refresh the cards.
   */
  private var openAfterPermissions = false

  /**
   * Registered as a field initializer because result launchers must be registered before the
   * fragment reaches STARTED. The same launcher serves the power button and the SMS and
   * notification cards.
   */
  private val requestPermissions = registerForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions()
  ) {
    // The permission result can arrive after the view is gone, and there would then be no cards or
    // snackbar to update.
    if (_binding == null) return@registerForActivityResult
    renderAttention()
    if (openAfterPermissions) {
      openAfterPermissions = false
      // Only the required set decides whether to start. Notification permissions requested
      // alongside them never block opening the shop.
      val granted = ShopPermissions.granted(
        requireContext(),
        ShopPermissions.required
      )
      if (granted) startShop()
      else Snackbar.make(binding.root, R.string.onb_perm_need_required, Snackbar.LENGTH_LONG).show()
    }
  }

  /**
   * The running ring animator, or null. It works as a guard so repeated renderState calls never
   * stack a second animator.
   */
  private var pulse: ValueAnimator? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FragmentShopHomeBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.recyclerRecent.adapter = adapter
    // Row dividers start at 70dp and end 14dp short of the edge, and none is drawn after the last
    // row.
    binding.recyclerRecent.addItemDecoration(
      MaterialDividerItemDecoration(requireContext(), MaterialDividerItemDecoration.VERTICAL).apply {
        dividerInsetStart = dp(70)
        dividerInsetEnd = dp(14)
        dividerColor = requireContext().colorOf(R.color.kasa_outline)
        isLastItemDecorated = false
      }
    )

    binding.buttonPower.setOnClickListener { onPowerClicked() }
    binding.buttonShare.setOnClickListener { share() }
    binding.cardPromo.setOnClickListener { share() }
    binding.buttonEmptyShare.setOnClickListener { share() }
    binding.buttonSeeAll.setOnClickListener { openActivityTab() }
    binding.buttonMenu.setOnClickListener { showMenu(it) }
    setupAttentionCards()

    // Open/closed — driven by the gateway foreground service.
    gatewayService.isActiveLiveData(requireContext()).observe(viewLifecycleOwner) {
      isOpen = it
      renderState()
    }

    connection.status.observe(viewLifecycleOwner) {
      hasInternet = it
      renderState()
    }

    // A pause request stops the shop.
    viewLifecycleOwner.lifecycleScope.launch {
      events.events
        .filterIsInstance<ShopPauseRequestedEvent>()
        .collect { orchestrator.stop(requireContext()) }
    }

    // A resume request restarts a closed shop.
    viewLifecycleOwner.lifecycleScope.launch {
      // The isOpen check means a resume request never restarts a shop that is already running.
      events.events
        .filterIsInstance<ShopResumeRequestedEvent>()
        .collect { if (!isOpen) startShop() }
    }

    // Registration results set or clear the server-error notice.
    viewLifecycleOwner.lifecycleScope.launch {
      SuccessFlow(events.events).collect(SuccessCollector(this@ShopHomeFragment))
    }
    viewLifecycleOwner.lifecycleScope.launch {
      FailureFlow(events.events).collect(FailureCollector(this@ShopHomeFragment))
    }

    // A pause or resume set on the website redraws the state and the cards.
    viewLifecycleOwner.lifecycleScope.launch { observePauseState() }

    // Recent local texts, shown when no server orders are available.
    repository.recentTexts(6).observe(viewLifecycleOwner) {
      localTexts = it
      renderRecent()
    }

    repository.lastReplyState().observe(viewLifecycleOwner) {
      lastReplyState = it
      renderAttention()
    }

    observeToday()

    // Only visibility is refreshed here. The update card body is filled from updateService.current
    // inside renderAttention.
    updateService.available.observe(viewLifecycleOwner) { renderAttention() }

    // While visible: re-check for app updates, pick up server-side profile changes and pull
    // fresh orders. Paused automatically while the app is in the background.
    viewLifecycleOwner.lifecycleScope.launch {
      // repeatOnLifecycle cancels this loop when the view drops below STARTED and restarts it on
      // return. Each return therefore checks again at once, and checkIfOlderThan skips the check
      // if the last one is under 15 minutes old.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        while (true) {
          updateService.checkIfOlderThan(UPDATE_CHECK_MS)
          delay(UPDATE_CHECK_MS)
        }
      }
    }
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // The header is redrawn after each profile refresh so server-side changes to name,
        // number or partner appear within about a minute.
        syncProfileLoop()
      }
    }
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Assigning before rendering lets both renderStats and renderRecent switch to server
        // data together. If the fetch yields null, the local fallback comes back.
        refreshRemoteLoop()
      }
    }

    // Draws the local fallback straight away, because the polling loops only run once the view is
    // started.
    renderStats()
    renderRecent()
  }

  override fun onResume() {
    super.onResume()
    // The header and cards are redrawn on every resume, because shop settings, permissions and
    // battery restrictions can change in other screens or in system settings.
    renderHeader()
    renderAttention()
    // Re-anchor the "today" stats if the calendar day rolled over while we were away.
    if (repository.startOfToday() != dayStart) observeToday()
    // This one-off check reuses the same 15-minute threshold, so a quick pause and resume does not
    // trigger a fresh update check.
    viewLifecycleOwner.lifecycleScope.launch {
      updateService.checkIfOlderThan(UPDATE_CHECK_MS)
    }
    // renderState runs last here because the pulse starts only when isResumed is true. Observers
    // that fire earlier, while the fragment is only started, leave the ring still.
    renderState()
  }

  override fun onPause() {
    super.onPause()
    // Stops the infinite animator while the screen is not in the foreground. onResume starts it
    // again through renderState.
    stopPulse()
  }

  internal fun renderHeader() {
    // A blank saved name counts as unset, so the brand name is shown instead.
    val name = shopSettings.shopName?.takeIf { it.isNotBlank() }
      ?: getString(R.string.kasa_brand_name)
    binding.textShopName.text = name

    // Line 2: the registered shop number plus SIM slot and carrier.
    // The partner phrase is rendered on its own line below.
    val simBits = shopSettings.shopSimNumber
      ?.let { sim -> listOfNotNull(getString(R.string.onb_sim_slot, sim), shopSettings.shopCarrier).joinToString(" ") }
    // Blank parts are dropped before joining. A formatted number with slot text gives "number ·
    // slot carrier", and with neither the line is empty.
    binding.textShopNumber.text = listOfNotNull(
      GhanaPhone.format(shopSettings.shopNumber).takeIf { it.isNotBlank() },
      simBits
    ).joinToString(" · ")

    // Partner line, shown only when a partner name is set.
    val partner = shopSettings.partnerName
    // A non-null partner name shows the line, even if it is blank.
    binding.textPartner.visibility = if (partner != null) View.VISIBLE else View.GONE
    binding.textPartner.text = partner?.let { getString(R.string.shop_selling_for, it) }
  }

  internal fun renderState() {
    val binding = _binding ?: return
    // Reads the current pause state rather than observing it, so a pause change shows up on the
    // next renderState call.
    val paused = repository.pause.value.paused
    binding.textShopState.setText(
      when {
        // Open but paused reads as stopped. The button keeps the open layout but gets the accent
        // tint and no pulse.
        isOpen && paused -> R.string.shop_stopped
        isOpen -> R.string.shop_open
        else -> R.string.shop_closed
      }
    )

    // The first matching condition wins, so the order sets priority. An open, unpaused shop with
    // no internet and a server error shows the no-internet notice, and an unlinked shop always
    // shows unlinked.
    val (dotColor, statusText) = when {
      shopSettings.unlinkedByWebsite -> R.color.kasa_danger to R.string.shop_status_unlinked
      paused -> R.color.kasa_danger to R.string.shop_status_paused
      !isOpen -> R.color.kasa_on_hero_2 to R.string.shop_status_closed
      !hasInternet -> R.color.kasa_accent to R.string.shop_status_no_internet
      serverError != null -> R.color.kasa_danger to R.string.shop_status_server_error
      else -> R.color.kasa_success_bright to R.string.shop_status_online
    }
    binding.statusDot.backgroundTintList = tint(dotColor)
    binding.textStatus.setText(statusText)

    // Only the open, unpaused button pulses. "Stopped" (open but paused) tints the icon and
    // ring with the accent color.
    binding.imagePower.imageTintList = tint(
      when {
        isOpen && paused -> R.color.kasa_accent
        isOpen -> R.color.kasa_success
        else -> R.color.kasa_ink_3
      }
    )
    // The ring color depends only on pause, but the width below is 0 when closed. A paused shop
    // that is closed therefore shows no ring at all.
    binding.buttonPower.setStrokeColor(tint(if (paused) R.color.kasa_accent else R.color.kasa_success_bright))
    binding.buttonPower.strokeWidth = if (isOpen) dp(4) else 0
    binding.buttonPower.contentDescription = getString(
      if (isOpen) R.string.shop_power_close_cd else R.string.shop_power_open_cd
    )
    binding.haloOuter.alpha = if (isOpen) 0.10f else 0.06f
    binding.haloInner.alpha = if (isOpen) 0.16f else 0.09f
    // The pulse needs the shop open, unpaused and resumed. Any other combination cancels it and
    // hides the ring.
    if (isOpen && !paused && isResumed) startPulse() else stopPulse()
  }

  private fun startPulse() {
    if (pulse != null) return
    // The ring view is captured directly, so the listener does not read the binding. stopPulse
    // cancels the animator before the binding is cleared.
    val ring = binding.pulseRing
    // The animation loops a 0-to-1 value every 1.9 s. At 0 the ring has scale 1 and alpha 0.42, at
    // 0.5 it has scale 1.24 and alpha 0.21, and at 1 it has scale 1.48 and is invisible, so each
    // cycle ends unseen before restarting.
    pulse = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = 1900
      repeatCount = ValueAnimator.INFINITE
      interpolator = DecelerateInterpolator(1.4f)
      addUpdateListener {
        val value = it.animatedValue as Float
        val scale = 1f + 0.48f * value
        ring.scaleX = scale
        ring.scaleY = scale
        ring.alpha = 0.42f * (1f - value)
      }
      start()
    }
  }

  private fun stopPulse() {
    pulse?.cancel()
    pulse = null
    // Uses the nullable binding because stopPulse also runs from onPause and onDestroyView.
    _binding?.pulseRing?.alpha = 0f
  }

  private fun onPowerClicked() {
    // The branch order matters. An open shop always asks before closing, an unlinked shop goes to
    // linking again, missing permissions are requested, and only then is the shop started.
    binding.buttonPower.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    if (isOpen) {
      MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.shop_close_confirm_title)
        .setMessage(R.string.shop_close_confirm_body)
        .setPositiveButton(R.string.shop_close_confirm_cta) { _, _ -> orchestrator.stop(requireContext()) }
        .setNegativeButton(R.string.shop_keep_open, null)
        .show()
      return
    }
    if (shopSettings.unlinkedByWebsite) {
      linkAgain()
      return
    }
    val missing = ShopPermissions.missing(requireContext(), ShopPermissions.required)
    if (missing.isNotEmpty()) {
      openAfterPermissions = true
      val extra = ShopPermissions.missing(requireContext(), ShopPermissions.notifications)
      // Notification permissions that are still missing are appended, so one system prompt covers
      // both sets. Only the required set is checked afterwards.
      requestPermissions.launch(missing + extra)
      return
    }
    startShop()
  }

  private fun startShop() {
    // Clearing the error first means a fresh start drops any earlier server-error notice.
    serverError = null
    // Uses the application context so the start does not hold on to this fragment's activity.
    orchestrator.start(requireContext().applicationContext, false)
    // The button shrinks to 92% over 90 ms and then springs back to full size over 260 ms with an
    // overshoot. The end action reads the nullable binding because the view may be destroyed
    // between the two steps.
    binding.buttonPower.animate()
      .scaleX(0.92f).scaleY(0.92f).setDuration(90)
      .withEndAction {
        _binding?.buttonPower?.animate()
          ?.scaleX(1f)?.scaleY(1f)?.setDuration(260)
          ?.setInterpolator(OvershootInterpolator(2.5f))
          ?.start()
      }.start()
  }

  /**
   * Attach fresh, auto-recomputing LiveData sources for "today" from [ShopRepository].
   * Tears down the previous day's observers first, so this is safe to call again when the day rolls over.
   */
  private fun observeToday() {
    // Detaching the previous day's sources keeps stale counts from overwriting the new ones. On
    // the first call the list is empty.
    todaySources.forEach { it.removeObservers(viewLifecycleOwner) }
    dayStart = repository.startOfToday()
    val customers = repository.customersSince(dayStart)
    val texts = repository.textsSince(dayStart)
    val sent = repository.sentSince(dayStart)
    val failed = repository.failedSince(dayStart)
    // A null count becomes 0. The customers, texts and sent counts feed the stats row.
    customers.observe(viewLifecycleOwner) { customersToday = it ?: 0; renderStats() }
    texts.observe(viewLifecycleOwner) { textsToday = it ?: 0; renderStats() }
    sent.observe(viewLifecycleOwner) { sentToday = it ?: 0; renderStats() }
    // The failed count drives only the failing-SMS card, never the stats row.
    failed.observe(viewLifecycleOwner) { failedToday = it ?: 0; renderAttention() }
    todaySources = listOf(customers, texts, sent, failed)
    // Uses the device locale's short weekday, day of month and short month name for the current
    // moment.
    binding.textToday.text = SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(Date())
  }

  internal fun renderStats() {
    val binding = _binding ?: return
    val summary = remote?.summary
    // A server summary replaces the first two stats with orders and sales, and null fields show as
    // 0. The third stat always shows the local sent count.
    if (summary != null) {
      binding.stat1Value.text = (summary.orders ?: 0).toString()
      binding.stat1Label.setText(R.string.shop_stat_orders)
      binding.stat2Value.text = money(summary.sales ?: 0.0, summary.currency)
      binding.stat2Label.setText(R.string.shop_stat_sales)
    } else {
      binding.stat1Value.text = customersToday.toString()
      binding.stat1Label.setText(R.string.shop_stat_customers)
      binding.stat2Value.text = textsToday.toString()
      binding.stat2Label.setText(R.string.shop_stat_messages)
    }
    binding.stat3Value.text = sentToday.toString()
    binding.stat3Label.setText(R.string.shop_stat_sms_sent)
  }

  internal fun renderRecent() {
    val binding = _binding ?: return
    val remoteOrders = remote?.orders
    // Any non-null server order list wins, even an empty one. In that case the screen shows the
    // orders empty state instead of falling back to local texts.
    val items = remoteOrders?.map { orderItem(it) }
      ?: localTexts.map { textItem(it) }
    binding.textRecentTitle.setText(
      if (remoteOrders != null) R.string.shop_recent_orders else R.string.shop_recent_messages
    )
    binding.textEmptyTitle.setText(
      if (remoteOrders != null) R.string.shop_empty_title else R.string.shop_empty_texts_title
    )
    adapter.submitList(items)
    // The list, the empty state and "see all" switch together, so exactly one of the list or the
    // empty state is visible.
    binding.recyclerRecent.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    binding.buttonSeeAll.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
  }

  /** A server order row — carries its own status. */
  private fun orderItem(order: ShopOrder): RecentItem {
    // Blank or whitespace-only item and detail strings are treated as missing.
    val item = order.item?.trim()?.takeIf { it.isNotEmpty() }
    val orderDetail = order.detail?.trim()?.takeIf { it.isNotEmpty() }
    // The network comes from the order's stated name unless that name maps to OTHER. Only orders
    // without an item guess it from the recipient number. Orders with an item and no recognised
    // name get no network badge.
    val networkHint = MobileNetwork.fromName(order.network).takeIf { it != MobileNetwork.OTHER }
    val detectedNetwork = networkHint ?: if (item == null) {
      MobileNetwork.fromNumber(order.recipient)
    } else {
      MobileNetwork.OTHER
    }
    val hasNetwork = detectedNetwork != MobileNetwork.OTHER
    // Without an item, the title joins the bundle and the formatted recipient with an arrow, and
    // drops whichever is blank. If both are blank the join is empty, ifEmpty turns it into null
    // and the fallback string is used.
    val title = item ?: listOfNotNull(
      order.bundle?.takeIf { it.isNotBlank() },
      GhanaPhone.format(order.recipient).takeIf { it.isNotBlank() }
    ).joinToString(" → ").ifEmpty { null }
      ?: getString(R.string.shop_order_fallback)
    // Status matching ignores case. A null or unrecognised status shows as pending in accent
    // colors.
    val (statusLabel, statusBg, statusInk) = when (order.status?.lowercase()) {
      "paid" -> Triple(R.string.status_paid, R.color.kasa_success_soft, R.color.kasa_success_ink)
      "delivered" -> Triple(R.string.status_delivered, R.color.kasa_success_soft, R.color.kasa_success_ink)
      "failed" -> Triple(R.string.status_failed, R.color.kasa_danger_soft, R.color.kasa_danger_ink)
      "refunded" -> Triple(R.string.status_refunded, R.color.kasa_info_soft, R.color.kasa_info_ink)
      else -> Triple(R.string.status_pending, R.color.kasa_accent_soft, R.color.kasa_accent_ink)
    }
    // Orders without an id get "recipient-createdAt" as a key. Two id-less orders with the same
    // values would share it.
    val id = order.id ?: "${order.recipient}-${order.createdAt}"
    return RecentItem(
      id = id,
      badge = if (hasNetwork) {
        detectedNetwork.badge
      } else {
        // Without a network, the badge is the first letter of the title in upper case, so a title
        // starting "5GB" gives "G". A title with no letters gives "#".
        title.firstOrNull { it.isLetter() }?.uppercaseChar()?.toString() ?: "#"
      },
      badgeColor = if (hasNetwork) detectedNetwork.color else R.color.kasa_brand_tint,
      badgeInk = if (hasNetwork) detectedNetwork.ink else R.color.kasa_brand_strong,
      title = title,
      subtitle = listOfNotNull(
        orderDetail
          ?: (if (hasNetwork) detectedNetwork.label else null)
          ?: order.network?.takeIf { it.isNotBlank() },
        order.createdAtMillis?.let { timeAgo(requireContext(), it) }
      ).joinToString(" · "),
      trailing = order.amount?.let { money(it, order.currency) }.orEmpty(),
      status = getString(statusLabel),
      statusColor = statusBg,
      statusInk = statusInk
    )
  }

  /** A raw SMS row — carries no status of its own. */
  private fun textItem(message: IncomingMessage): RecentItem {
    // Each local text is badged by the network detected from the sender's number.
    val network = MobileNetwork.fromNumber(message.sender)
    return RecentItem(
      id = message.id,
      badge = network.badge,
      badgeColor = network.color,
      badgeInk = network.ink,
      title = GhanaPhone.format(message.sender),
      subtitle = message.contentPreview,
      trailing = timeAgo(requireContext(), message.createdAt),
      trailingMuted = true
    )
  }

  /**
   * The attention deck: every condition that keeps the shop from broadcasting or is one tap
   * from breaking. Configs are applied once here; [renderAttention] toggles visibility.
   */
  private fun setupAttentionCards() {
    // The title, icon and colors are fixed once here. renderAttention only changes visibility and
    // the body text.
    configure(
      binding.attentionUpdate, R.drawable.ic_kasa_download,
      R.string.update_card_title, R.string.update_card_body,
      R.color.kasa_brand_tint, R.color.kasa_brand_strong
    ) { (activity as? MainActivity)?.updates?.show() }
    binding.attentionUpdate.buttonFix.setText(R.string.update_cta)

    configure(
      binding.attentionUnlinked, R.drawable.ic_kasa_link_off,
      R.string.shop_attention_unlinked_title, R.string.shop_attention_unlinked_body_generic,
      R.color.kasa_danger_soft, R.color.kasa_danger_ink
    ) { linkAgain() }
    binding.attentionUnlinked.buttonFix.setText(R.string.shop_attention_unlinked_cta)

    // The label on this card's button is set in renderAttention, so it can match whether a partner
    // website exists.
    configure(
      binding.attentionPaused, R.drawable.ic_kasa_warning,
      R.string.shop_attention_paused_title, R.string.shop_attention_paused_body,
      R.color.kasa_danger_soft, R.color.kasa_danger_ink
    ) { openStoreForPause() }

    configure(
      binding.attentionFailing, R.drawable.ic_kasa_sms,
      R.string.shop_attention_failing_title, R.string.shop_attention_sms_body,
      R.color.kasa_danger_soft, R.color.kasa_danger_ink
    ) { openActivityTab() }
    binding.attentionFailing.buttonFix.setText(R.string.shop_attention_failing_cta)

    configure(
      binding.attentionSms, R.drawable.ic_kasa_sms,
      R.string.shop_attention_sms_title, R.string.shop_attention_sms_body,
      R.color.kasa_danger_soft, R.color.kasa_danger_ink
    ) { requestPermissions.launch(ShopPermissions.required) }

    configure(
      binding.attentionBattery, R.drawable.ic_kasa_battery,
      R.string.shop_attention_battery_title, R.string.shop_attention_battery_body,
      R.color.kasa_accent_soft, R.color.kasa_accent_ink
    ) { Battery.requestUnrestricted(requireContext()) }

    configure(
      binding.attentionNotifications, R.drawable.ic_kasa_bell,
      R.string.shop_attention_notifications_title, R.string.shop_attention_notifications_body,
      R.color.kasa_info_soft, R.color.kasa_info_ink
    ) { requestPermissions.launch(ShopPermissions.notifications) }
  }

  internal fun renderAttention() {
    // Called from LiveData and the permission callback, which can fire without a view or an
    // attached context.
    val ctx = context ?: return
    val binding = _binding ?: return
    // The card appears only while an update is known. Its body shows the pending version name.
    updateService.current.let {
      binding.attentionUpdate.card.isVisible = it != null
      it?.let { body -> binding.attentionUpdate.body.text = getString(R.string.update_card_body, body.versionName) }
    }
    binding.attentionUnlinked.card.isVisible = shopSettings.unlinkedByWebsite
    // Refilled on every render because the partner name can change after setup. Without a name the
    // generic body stays.
    binding.attentionUnlinked.body.text = shopSettings.partnerName
      ?.let { getString(R.string.shop_attention_unlinked_body, it) }
      ?: getString(R.string.shop_attention_unlinked_body_generic)
    val pause = repository.pause.value
    binding.attentionPaused.card.isVisible = pause.paused
    if (pause.paused) {
      binding.attentionPaused.body.text =
        pause.reason ?: getString(R.string.shop_attention_paused_body)
      binding.attentionPaused.buttonFix.setText(
        if (shopSettings.partnerWebsite.isNullOrBlank()) {
          R.string.shop_attention_paused_cta_contact
        } else {
          R.string.shop_attention_paused_cta_site
        }
      )
    }
    // Needs failures today, a last reply state of exactly "Failed", and a shop that is still
    // linked. With 3 failures today and a linked shop, the card shows the plural body with the
    // count 3.
    val failures = failedToday > 0 && lastReplyState == "Failed" && !shopSettings.unlinkedByWebsite
    binding.attentionFailing.card.isVisible = failures
    if (failures) {
      binding.attentionFailing.body.text = resources.getQuantityString(
        R.plurals.shop_attention_failing_body, failedToday, failedToday
      )
    }
    // Re-evaluated on every render, so granting permission in system settings hides the card on
    // the next resume.
    binding.attentionSms.card.isVisible = !ShopPermissions.granted(ctx, ShopPermissions.required)
    binding.attentionBattery.card.isVisible =
      Battery.applicable && !Battery.isUnrestricted(ctx)
    binding.attentionNotifications.card.isVisible =
      ShopPermissions.notificationsApplicable &&
        !ShopPermissions.granted(ctx, ShopPermissions.notifications)
  }

  private fun configure(
    cardBinding: ItemAttentionCardBinding,
    iconRes: Int,
    titleRes: Int,
    bodyRes: Int,
    bg: Int,
    ink: Int,
    onFix: () -> Unit
  ) {
    // Colors are resolved through the card's own context, so theme attributes of the included
    // layout apply.
    val ctx = cardBinding.root.context
    cardBinding.card.setCardBackgroundColor(ctx.colorOf(bg))
    cardBinding.icon.setImageResource(iconRes)
    cardBinding.icon.imageTintList = tint(ink)
    cardBinding.title.setText(titleRes)
    cardBinding.title.setTextColor(ctx.colorOf(ink))
    cardBinding.body.setText(bodyRes)
    cardBinding.body.setTextColor(ctx.colorOf(ink))
    // Each card keeps the action it was configured with for the life of its view.
    cardBinding.buttonFix.setOnClickListener { onFix() }
  }

  private fun showMenu(anchor: View) {
    PopupMenu(requireContext(), anchor).run {
      menu.add(0, MENU_HELP, 0, R.string.shop_menu_help)
      menu.add(0, MENU_SHARE, 1, R.string.shop_menu_share)
      menu.add(0, MENU_SETTINGS, 2, R.string.shop_menu_settings)
      // Returning true marks every item click as handled. The settings entry selects the same tab
      // index that openStoreForPause uses.
      setOnMenuItemClickListener {
        when (it.itemId) {
          MENU_HELP -> HelpSheet.show(requireContext())
          MENU_SHARE -> share()
          MENU_SETTINGS -> (activity as? MainActivity)?.selectTab(2)
        }
        true
      }
      show()
    }
  }

  private fun share() = shareShopNumber(requireContext(), shopSettings.shopName, shopSettings.shopNumber)

  private fun linkAgain() {
    val ctx = requireContext().applicationContext
    // Unlinks first and then restarts onboarding. Finishing the current activity keeps back
    // navigation from returning to the unlinked shop screen.
    linkService.unlink(ctx)
    startActivity(OnboardingActivity.starter(ctx))
    requireActivity().finish()
  }

  private fun openStoreForPause() {
    val site = shopSettings.partnerWebsite?.trim()?.takeIf { it.isNotEmpty() }
    if (site == null) {
      // No partner website on file: contact the partner from Settings.
      (activity as? MainActivity)?.selectTab(2)
      return
    }
    val url = if (site.startsWith("http://") || site.startsWith("https://")) site else "https://$site"
    try {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
      // Shown when no installed app can open the link.
      Snackbar.make(binding.root, R.string.settings_no_app, Snackbar.LENGTH_SHORT).show()
    }
  }

  private fun openActivityTab() {
    (activity as? MainActivity)?.selectTab(1)
  }

  private fun money(value: Double, currency: String?) =
    "%s %.2f".format(Locale.US, currency?.takeIf { it.isNotBlank() } ?: getString(R.string.kasa_currency), value)

  private fun tint(colorRes: Int) = ColorStateList.valueOf(requireContext().colorOf(colorRes))

  /**
   * Converts dp to pixels with rounding. At density 2.625, 70dp gives 183.75, which rounds to 184
   * px.
   */
  private fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()

  override fun onDestroyView() {
    // The animator is cancelled before the binding is released, so it no longer updates the
    // detached ring view.
    stopPulse()
    super.onDestroyView()
    _binding = null
  }

  companion object {
    fun newInstance() = ShopHomeFragment()
    private const val MENU_HELP = 1
    private const val MENU_SHARE = 2
    private const val MENU_SETTINGS = 3
    // How often the open shop pulls fresh orders from the cloud while visible.
    internal const val REMOTE_REFRESH_MS = 30_000L
    // How often the cloud profile is re-fetched while visible.
    internal const val PROFILE_REFRESH_MS = 60_000L
    // Minimum age of the last update check before checking again.
    private const val UPDATE_CHECK_MS = 900_000L
  }
}
