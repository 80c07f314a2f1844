/*
 * The Activity tab (tab 1 of MainActivity): the latest outgoing messages with their id, date and
 * state, or the latest incoming customer texts with their sender, preview, date and type, newest
 * first. buttonOutgoing and buttonIncoming switch rootLayout between the two lists; both observe
 * their DAO's LiveData, so rows appear and change as the tables do. The chosen list is kept for
 * the fragment's life, so it survives a recreated view.
 */
package me.melvinor.smsgateway.ui

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.databinding.FragmentHolderBinding
import me.melvinor.smsgateway.databinding.ItemIncomingMessageBinding
import me.melvinor.smsgateway.databinding.ItemMessageBinding
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessage
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessageType
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao
import me.melvinor.smsgateway.modules.shop.GhanaPhone
import org.koin.android.ext.android.inject

class ActivityFragment : Fragment() {

    private var _binding: FragmentHolderBinding? = null
    /** Valid only between onCreateView and onDestroyView. */
    private val binding get() = _binding!!

    private val messagesDao: MessagesDao by inject()
    private val incomingMessagesDao: IncomingMessagesDao by inject()

    private val outgoingAdapter = OutgoingAdapter()
    private val incomingAdapter = IncomingAdapter()
    private var showIncoming = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHolderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val outgoingList = list(outgoingAdapter)
        val incomingList = list(incomingAdapter)
        binding.buttonOutgoing.setOnClickListener { show(false, outgoingList, incomingList) }
        binding.buttonIncoming.setOnClickListener { show(true, outgoingList, incomingList) }
        show(showIncoming, outgoingList, incomingList)

        messagesDao.selectLast(LIMIT).observe(viewLifecycleOwner) { outgoingAdapter.submitList(it) }
        incomingMessagesDao.selectLast(LIMIT).observe(viewLifecycleOwner) { incomingAdapter.submitList(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** A full-size list in rootLayout showing [adapter]'s rows. */
    private fun list(adapter: RecyclerView.Adapter<*>): RecyclerView =
        RecyclerView(requireContext()).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
            binding.rootLayout.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    private fun show(incoming: Boolean, outgoingList: View, incomingList: View) {
        showIncoming = incoming
        outgoingList.isVisible = !incoming
        incomingList.isVisible = incoming
        binding.buttonOutgoing.isChecked = !incoming
        binding.buttonIncoming.isChecked = incoming
    }

    private class OutgoingAdapter : ListAdapter<Message, OutgoingAdapter.Holder>(diff { it.id }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

        class Holder(private val binding: ItemMessageBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(message: Message) {
                val ctx = binding.root.context
                binding.textViewId.text = message.id
                binding.textViewDate.text = date(ctx, message.createdAt)
                val state = ctx.getString(stateLabel(message.state))
                binding.textViewState.text = message.error?.let { "$state: $it" } ?: state
                binding.imageViewState.setImageResource(stateIcon(message.state))
            }
        }
    }

    private class IncomingAdapter : ListAdapter<IncomingMessage, IncomingAdapter.Holder>(diff { it.id }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemIncomingMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

        class Holder(private val binding: ItemIncomingMessageBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(message: IncomingMessage) {
                val ctx = binding.root.context
                binding.textViewSender.text = GhanaPhone.format(message.sender)
                binding.textViewPreview.text = message.contentPreview
                binding.textViewDate.text = date(ctx, message.createdAt)
                binding.textViewType.setText(typeLabel(message.type))
            }
        }
    }

    companion object {
        /** Rows shown in each list. */
        private const val LIMIT = 50

        /** Rows with the same key are the same row; data class equality decides a rebind. */
        private fun <T : Any> diff(key: (T) -> String) = object : DiffUtil.ItemCallback<T>() {
            override fun areItemsTheSame(oldItem: T, newItem: T) = key(oldItem) == key(newItem)
            override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
        }

        private fun date(context: Context, millis: Long): String = DateUtils.formatDateTime(
            context, millis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH,
        )

        private fun stateLabel(state: ProcessingState) = when (state) {
            ProcessingState.Pending -> R.string.status_pending
            ProcessingState.Processed -> R.string.processing
            ProcessingState.Sent -> R.string.activity_sent
            ProcessingState.Delivered -> R.string.status_delivered
            ProcessingState.Failed -> R.string.status_failed
        }

        private fun stateIcon(state: ProcessingState) = when (state) {
            ProcessingState.Pending, ProcessingState.Processed -> R.drawable.ic_kasa_sms
            ProcessingState.Sent -> R.drawable.ic_kasa_sent
            ProcessingState.Delivered -> R.drawable.ic_kasa_check_circle
            ProcessingState.Failed -> R.drawable.ic_kasa_warning
        }

        private fun typeLabel(type: IncomingMessageType) = when (type) {
            IncomingMessageType.SMS -> R.string.incoming_type_sms
            IncomingMessageType.DATA_SMS -> R.string.incoming_type_data_sms
            IncomingMessageType.MMS -> R.string.incoming_type_mms
        }
    }
}
