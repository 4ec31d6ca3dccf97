/*
 * Implements one answer option whose text is stored first and shown later, switching its
 * background drawable and text colours between a plain, a marked and a correct look. Every method
 * shares the fields rawText, rawLetterText and chosen: setAnswerTextHidden must run before
 * showAnswerText, markOrange or blinkRightAnswer, since those only copy or colour the stored
 * strings. Each text update looks up the answerLetter and answerText children again.
 */
package hu.miridex.milliomos.views

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.ANSWER_LETTERS

class AnswerButton : LinearLayout {

    private var rawText = ""
    private var rawLetterText = ""
    /**
     * markOrange sets this and setBackForNextRound clears it; it decides what the off-phases of
     * the blink restore.
     */
    private var chosen = false

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    /**
     * Undoes the other states for a new question, and the alpha reset reverses the fade from
     * disableOnHalfHelp. rawLetterText is kept until the next setAnswerTextHidden replaces it.
     */
    fun setBackForNextRound() {
        chosen = false
        rawText = ""
        isEnabled = true
        setBackgroundResource(R.drawable.button_main)
        alpha = 1f
    }

    fun disableOnHalfHelp() {
        isEnabled = false
        // The animator starts without an explicit start call. It fades the view to 40% opacity
        // over 300 ms, and clicks are already off before the fade begins.
        animate()
            .alpha(0.4f)
            .setDuration(300)
    }

    /**
     * index picks from ANSWER_LETTERS, so it must lie within that array. Both visible texts stay
     * blank until showAnswerText.
     */
    fun setAnswerTextHidden(text: String, index: Int) {
        rawLetterText = ANSWER_LETTERS[index]
        rawText = text
        findViewById<AppCompatTextView>(R.id.answerLetter).text = ""
        findViewById<AppCompatTextView>(R.id.answerText).text = ""
    }

    fun showAnswerText() {
        setSimpleText()
    }

    /**
     * Schedules six toggles 350 ms apart on this view: the correct look at 0, 700, 1400 and 2100
     * ms and the restored look at 350, 1050 and 1750 ms, so the sequence ends on the correct look.
     */
    fun blinkRightAnswer() {
        setGoodAnswer()
        postDelayed({
            setBackWhenBlink()
        }, 350)
        postDelayed({
            setGoodAnswer()
        }, 350 * 2)
        postDelayed({
            setBackWhenBlink()
        }, 350 * 3)
        postDelayed({
            setGoodAnswer()
        }, 350 * 4)
        postDelayed({
            setBackWhenBlink()
        }, 350 * 5)
        postDelayed({
            setGoodAnswer()
        }, 350 * 6)
    }

    private fun setGoodAnswer() {
        setBackgroundResource(R.drawable.button_good_choice_np)
        setModifiedText()
    }

    /**
     * A chosen button goes back to its marked background and keeps the coloured text; any other
     * button goes back to the default look.
     */
    private fun setBackWhenBlink() {
        setBackgroundResource(if (chosen) R.drawable.button_marked_np else R.drawable.button_main)
        if (!chosen) setSimpleText()
    }

    fun markOrange() {
        chosen = true
        setModifiedText()
        setBackgroundResource(R.drawable.button_marked_np)
    }

    private fun setSimpleText() {
        findViewById<AppCompatTextView>(R.id.answerLetter).text = rawLetterText
        findViewById<AppCompatTextView>(R.id.answerText).text = rawText
    }

    private fun setModifiedText() {
        val letterText = SpannableString(rawLetterText)
        val text = SpannableString(rawText)

        // The letter string needs at least three characters or setSpan throws. The first character
        // is white and the next two are black.
        letterText.setSpan(ForegroundColorSpan(Color.WHITE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        letterText.setSpan(ForegroundColorSpan(Color.BLACK), 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(Color.WHITE), 0, rawText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<AppCompatTextView>(R.id.answerLetter).text = letterText
        findViewById<AppCompatTextView>(R.id.answerText).text = text
    }
}
