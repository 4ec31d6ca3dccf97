/*
 * A LinearLayout dialog view whose clear and back buttons call a ClearStatsDialogListener.
 * initDialog stores the listener and wires the clearButton and backButton children, so both views
 * must already be inside this layout when it runs.
 */
package hu.miridex.milliomos.views.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import hu.miridex.milliomos.R

class ClearStatsDialog : LinearLayout {

    var dialogListener: ClearStatsDialogListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun initDialog(listener: ClearStatsDialogListener) {
        dialogListener = listener
        // Both clicks read dialogListener only when tapped, so reassigning it later changes their
        // target and setting it to null silences them.
        findViewById<AppCompatTextView>(R.id.clearButton).setOnClickListener { dialogListener?.onClearStatsButtonClick() }
        findViewById<AppCompatTextView>(R.id.backButton).setOnClickListener { dialogListener?.dialogBackButtonTap() }
    }
}
