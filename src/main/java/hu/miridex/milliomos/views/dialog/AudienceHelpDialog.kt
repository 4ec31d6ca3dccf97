/*
 * A LinearLayout dialog view that lists audience-vote percentages, one line per answer, and
 * forwards its back-button tap to a DialogListener. initDialog stores the listener, fills the
 * audienceHelpText child and wires the backButton child, so both views must already be inside this
 * layout when it runs.
 */
package hu.miridex.milliomos.views.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.ANSWER_LETTERS

class AudienceHelpDialog : LinearLayout {

    var dialogListener: DialogListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun initDialog(listener: DialogListener, percents: Array<Int>) {
        dialogListener = listener
        // Index i becomes a line made of ANSWER_LETTERS[i], a space, percents[i] and a percent
        // sign, so four percents give four lines; percents must not be longer than ANSWER_LETTERS.
        findViewById<AppCompatTextView>(R.id.audienceHelpText).text =
            percents.indices.joinToString("\n") { "${ANSWER_LETTERS[it]} ${percents[it]}%" }
        // The click reads dialogListener at tap time, so a later reassignment redirects the tap
        // and a null listener makes it do nothing.
        findViewById<AppCompatTextView>(R.id.backButton).setOnClickListener { dialogListener?.dialogBackButtonTap() }
    }
}
