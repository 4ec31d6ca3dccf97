/*
 * Fills one statistics row in a single init call with its 1-based number, its amount string and an
 * "x"-prefixed count, and shows the dot only when count is positive. Nothing is stored, so calling
 * init again rewrites every text. Rows whose index % 5 is not 4 get an orange number and amount.
 */
package hu.miridex.milliomos.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS

class LevelLineStat : LinearLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    fun init(index: Int, count: Int) {
        val orangeColor = resources.getColor(R.color.accent_orange)

        if (count > 0) findViewById<AppCompatTextView>(R.id.levelMiddleDot).text = "⬩"
        else findViewById<AppCompatTextView>(R.id.levelMiddleDot).text = ""

        // A count of 0 gives "x0" with the dot cleared, and a count of 3 gives "x3" with the dot
        // shown.
        findViewById<AppCompatTextView>(R.id.levelWonAmount).text = "x" + count
        findViewById<AppCompatTextView>(R.id.levelIndex).text = (index + 1).toString()
        findViewById<AppCompatTextView>(R.id.levelAmount).text = LEVEL_AMOUNT_STRINGS[index]

        if (index % 5 != 4) {
            findViewById<AppCompatTextView>(R.id.levelIndex).setTextColor(orangeColor)
            findViewById<AppCompatTextView>(R.id.levelAmount).setTextColor(orangeColor)
        }
    }
}
