/*
 * A confirmation panel that asks whether to stop at the prize amount for a given level.
 * initStopDialog sets the question text and routes the stop and cancel buttons to a
 * StopDialogListener held in a field, with cancel going to the inherited back-tap callback.
 */
package hu.miridex.milliomos.views.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS

class StopDialog : LinearLayout {

    var stopDialogListener: StopDialogListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * stopLevel indexes LEVEL_AMOUNT_STRINGS, so an out-of-range level throws before any button is
     * wired.
     */
    fun initStopDialog(listener: StopDialogListener, stopLevel: Int) {
        stopDialogListener = listener
        // trimMargin strips the indentation up to the bar, giving two lines: the question, then
        // the amount with its suffix.
        val text = """Szeretnél megállni
            |${LEVEL_AMOUNT_STRINGS[stopLevel]}-nál?""".trimMargin()
        findViewById<AppCompatTextView>(R.id.stopDialogText).text = text
        findViewById<AppCompatTextView>(R.id.stopDialogStopButton).setOnClickListener { stopDialogListener?.onStopButtonTap() }
        findViewById<AppCompatTextView>(R.id.cancelButton).setOnClickListener { stopDialogListener?.dialogBackButtonTap() }
    }
}
