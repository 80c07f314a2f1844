/*
 * Binds a list of RecentItem rows into recent-activity item views and reports taps on a row
 * through onClick. Diff lets ListAdapter work out which rows were added, moved or changed when
 * submitList receives a new list. Each bind resets every view property it sets, because
 * RecyclerView reuses holders from earlier rows.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.ItemRecentActivityBinding
import me.melvinor.smsgateway.ui.common.colorOf

class RecentAdapter(private val onClick: (RecentItem) -> Unit) :
    ListAdapter<RecentItem, RecentAdapter.Holder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemRecentActivityBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

    inner class Holder(private val binding: ItemRecentActivityBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: RecentItem) {
            val ctx = binding.root.context
            binding.badge.text = item.badge
            // The Int fields are passed to colorOf with the row's context, and its result becomes
            // the badge tint and text color.
            binding.badge.backgroundTintList = ColorStateList.valueOf(ctx.colorOf(item.badgeColor))
            binding.badge.setTextColor(ctx.colorOf(item.badgeInk))
            binding.title.text = item.title
            binding.subtitle.text = item.subtitle
            binding.trailing.text = item.trailing
            // Muted trailing text uses the caption style, otherwise the small title style.
            TextViewCompat.setTextAppearance(
                binding.trailing,
                if (item.trailingMuted) R.style.TextAppearance_Kasa_Caption
                else R.style.TextAppearance_Kasa_TitleSmall,
            )
            // With a null status the pill is only hidden; its old text and tints stay until a
            // later row with a status overwrites them.
            binding.status.isVisible = item.status != null
            if (item.status != null) {
                binding.status.text = item.status
                binding.status.backgroundTintList =
                    ColorStateList.valueOf(ctx.colorOf(item.statusColor))
                binding.status.setTextColor(ctx.colorOf(item.statusInk))
            }
            // Replaced on every bind, so a reused holder reports its current item rather than an
            // earlier one.
            binding.root.setOnClickListener { onClick(item) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<RecentItem>() {
        /**
         * Equal ids mark the same row, so the row is updated in place instead of being removed and
         * inserted again.
         */
        override fun areItemsTheSame(oldItem: RecentItem, newItem: RecentItem) = oldItem.id == newItem.id
        /**
         * Data class equality compares every field, so a change in any text, color or status
         * rebinds the row.
         */
        override fun areContentsTheSame(oldItem: RecentItem, newItem: RecentItem) = oldItem == newItem
    }
}
