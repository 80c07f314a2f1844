/*
 * The "how it works" bottom sheet: four numbered steps (help_step1..4) inflated into the sheet's
 * steps container, closed by its Got it button.
 */
package me.melvinor.smsgateway.ui.common

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.ItemHelpStepBinding
import me.melvinor.smsgateway.databinding.SheetHowItWorksBinding

object HelpSheet {

    /** Title and body of each step, in order. */
    private val steps = listOf(
        R.string.help_step1_title to R.string.help_step1_body,
        R.string.help_step2_title to R.string.help_step2_body,
        R.string.help_step3_title to R.string.help_step3_body,
        R.string.help_step4_title to R.string.help_step4_body,
    )

    fun show(context: Context) {
        val dialog = BottomSheetDialog(context)
        val inflater = LayoutInflater.from(dialog.context)
        val binding = SheetHowItWorksBinding.inflate(inflater)
        steps.forEachIndexed { index, (title, body) ->
            val step = ItemHelpStepBinding.inflate(inflater, binding.stepsContainer, true)
            step.number.text = context.getString(R.string.help_step_number, index + 1)
            step.title.setText(title)
            step.body.setText(body)
        }
        binding.buttonGotIt.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(binding.root)
        dialog.show()
    }
}
