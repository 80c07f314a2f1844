/*
 * Seeds two outgoing Messages and one IncomingMessage, opens MainActivity through starter, and
 * inspects ActivityFragment's FragmentHolderBinding, whose rootLayout holds the outgoing list and
 * then the incoming list as RecyclerViews. Rows are read from the attached child views, so each
 * check first waits for the adapter to fill them.
 */
package me.melvinor.smsgateway.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.databinding.FragmentHolderBinding
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessage
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessageType
import me.melvinor.smsgateway.modules.incoming.db.IncomingMessagesDao
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The Activity tab lists outgoing and incoming texts, newest first, switched by two buttons that mark the list shown. */
class ActivityTabTest : AppTest() {

    /**
     * Reads the text of the view with the given id from each attached row, in display order.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test fun bothListsShowTheirRowsAndTheButtonsSwitchThem() {
        koin<ShopSettings>().isOnboarded = true
        runBlocking(Dispatchers.IO) {
            val messages = koin<MessagesDao>()
            messages.insert(Message("m1", "0241111111", "a", 1, ProcessingState.Delivered, null, 1000, 1000))
            // m2 carries the later 2000 values against m1's 1000, so newest-first puts it on top.
            messages.insert(Message("m2", "0242222222", "b", 1, ProcessingState.Failed, "No service", 2000, 2000))
            koin<IncomingMessagesDao>().insert(IncomingMessage("i1", IncomingMessageType.SMS, "0247654321", "Hello", 3000))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.starter(app, 1)).setup().get()
        lateinit var binding: FragmentHolderBinding
        // The fragment and its view appear asynchronously, so binding is captured inside the poll
        // once rootLayout holds both lists.
        waitUntil {
            val view = main.supportFragmentManager.fragments.firstOrNull { it is ActivityFragment }?.view
            view != null && FragmentHolderBinding.bind(view).also { binding = it }.rootLayout.childCount == 2
        }
        val (outgoing, incoming) = (0..1).map { binding.rootLayout.getChildAt(it) as RecyclerView }
        waitUntil { outgoing.childCount == 2 }
        assertEquals(listOf("m2", "m1"), texts(outgoing, R.id.textViewId))
        // The outgoing list is the one shown by default.
        assertEquals(View.VISIBLE to View.GONE, outgoing.visibility to incoming.visibility)

        binding.buttonIncoming.performClick()
        // The incoming rows are awaited because that list has only just become visible.
        waitUntil { incoming.childCount == 1 }
        assertEquals(View.GONE to View.VISIBLE, outgoing.visibility to incoming.visibility)
        assertEquals(false to true, binding.buttonOutgoing.isChecked to binding.buttonIncoming.isChecked)
        assertEquals(listOf("Hello"), texts(incoming, R.id.textViewPreview))

        // Switching back needs no wait, since only the visibility and the checked buttons change.
        binding.buttonOutgoing.performClick()
        assertEquals(View.VISIBLE to View.GONE, outgoing.visibility to incoming.visibility)
        assertEquals(true to false, binding.buttonOutgoing.isChecked to binding.buttonIncoming.isChecked)
    }
}
