/*
 * Shows a column of fifteen LevelLine children, looked up through LEVEL_LINE_IDS, and keeps the
 * index of the focused one in focusedLineIndex. The init methods mark every line below a given
 * index as passed, put a status text into continueText and focus one line. showWon and
 * showFallback then animate from that focus with delayed posts and run the stored callback when
 * done. setFocusedLine is the only place that moves focusedLineIndex, so the init step must come
 * before either animation reads it.
 */
package hu.miridex.milliomos.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS_WITH_PREFIX
import hu.miridex.milliomos.data.LEVEL_COUNT
import hu.miridex.milliomos.game.FALLBACK_LEVEL_TIME
import hu.miridex.milliomos.logic.SingleGame

class LevelLinesLayout : LinearLayout {

    var focusedLineIndex = 0
    var fallbackIndex = 0

    var callback: Runnable? = null

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    /**
     * Blinks the focused line three times at 250 ms steps, ending focused at 1250 ms, and runs the
     * callback at 1500 ms; unfocusing leaves focusedLineIndex unchanged, so every post targets the
     * same line.
     */
    fun showWon(callback: Runnable) {
        this.callback = callback
        setFocusedLine(focusedLineIndex, false)
        postDelayed({ setFocusedLine(focusedLineIndex, true) }, 250)
        postDelayed({ setFocusedLine(focusedLineIndex, false) }, 500)
        postDelayed({ setFocusedLine(focusedLineIndex, true) }, 750)
        postDelayed({ setFocusedLine(focusedLineIndex, false) }, 1000)
        postDelayed({ setFocusedLine(focusedLineIndex, true) }, 1250)
        postDelayed(callback, 1500)
    }

    fun showFallback(to: Int, callback: Runnable) {
        // Kept in a field because each delayed fallback() step re-reads the target.
        this.fallbackIndex = to
        this.callback = callback
        fallback()
    }

    // Steps the focus down one line every 200 ms until the fallback line is reached
    private fun fallback() {
        // From focus 9 with target 6, focus moves to 8, 7, then 6, and the next call runs the
        // callback; with target -1 it steps below 0, where no line is focused.
        if (fallbackIndex != focusedLineIndex && focusedLineIndex >= 0) {
            // Captured because the field is decremented before the old line is unfocused.
            val index = focusedLineIndex
            focusedLineIndex--
            setFocusedLine(index, false)

            // Index -1 has no line to focus.
            if (focusedLineIndex >= 0) {
                findViewById<LevelLine>(LEVEL_LINE_IDS[focusedLineIndex]).removeMiddleDot()
                setFocusedLine(focusedLineIndex, true)
            }

            postDelayed({ fallback() }, FALLBACK_LEVEL_TIME)
        } else {
            callback?.run()
        }
    }

    fun initLinesOnFallback(lastIndex: Int, fallbackIndex: Int) {
        // -1 means no level was kept.
        val wonText = if (fallbackIndex == -1) {
            "Sajnos nem nyertél!"
        } else "A nyereményed: " + LEVEL_AMOUNT_STRINGS[fallbackIndex]

        initLinesWithCurrentLineFocus(lastIndex, wonText)
    }

    fun initLinesOnWonAll() {
        initLinesWithCurrentLineFocus(LEVEL_COUNT - 1, "Elvitted a főnyereményt!")
    }

    fun initLinesOnStop(index: Int) {
        // The amount is read at index - 1, so index must be at least 1.
        initLinesWithCurrentLineFocus(index, "Megálltál ${LEVEL_AMOUNT_STRINGS[index - 1]}-nál.")
    }

    fun showStop() {
        setFocusedLine(focusedLineIndex, false)
        // Moves focus one line down, which updates focusedLineIndex to that line.
        setFocusedLine(focusedLineIndex - 1, true)
    }

    private fun initLinesWithCurrentLineFocus(index: Int, text: String = "") {
        // The second initPlace argument is true for every line below index.
        for (i in 0..14) findViewById<LevelLine>(LEVEL_LINE_IDS[i]).initPlace(i, i < index)
        findViewById<AppCompatTextView>(R.id.continueText).text = text

        setFocusedLine(index, true)
    }

    fun initLines(game: SingleGame) {
        for (i in 0..14) findViewById<LevelLine>(LEVEL_LINE_IDS[i]).initPlace(i, i < game.currentQuestionIndex)
        findViewById<AppCompatTextView>(R.id.continueText).text =
            LEVEL_AMOUNT_STRINGS_WITH_PREFIX[game.currentQuestionIndex].capitalize() + "-os kérdés következik.\n" +
                    "Koppints a képernyőre a folytatáshoz!"

        // Focuses the line just below the current question, that is, the last level reached.
        setFocusedLine(game.currentQuestionIndex - 1, true)
    }

    fun setFocusedLine(index: Int, focused: Boolean) {
        // Unfocusing never clears the index, which the blink and fallback loops rely on.
        if (focused) focusedLineIndex = index
        findViewById<LevelLine>(LEVEL_LINE_IDS[index]).setState(focused)
    }
}
