/*
 * Renders one ladder row with its 1-based number, amount string and optional dot, and recolours it
 * when it gains or loses focus. initPlace must run first, because it loads orangeColor, which is 0
 * until then, and sets roundAmount, which setState reads. Rows whose index % 5 is 4, for example
 * index 9 shown as 10, keep roundAmount true and their layout text colours. Every other row turns
 * its number and amount orange.
 */
package hu.miridex.milliomos.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS

class LevelLine : LinearLayout {

    var orangeColor = 0
    var roundAmount: Boolean = true

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * When focused, the row gets an orange background, a black amount and a white number. When
     * unfocused, the background is transparent, with white texts if roundAmount is true and orange
     * texts otherwise.
     */
    fun setState(focused: Boolean) {
        setBackgroundColor(if (focused) orangeColor else Color.TRANSPARENT)
        findViewById<AppCompatTextView>(R.id.levelAmount).setTextColor(
            if (focused) Color.BLACK else if (roundAmount) Color.WHITE else orangeColor
        )
        findViewById<AppCompatTextView>(R.id.levelIndex).setTextColor(
            if (focused || roundAmount) Color.WHITE else orangeColor
        )
    }

    fun removeMiddleDot() {
        findViewById<AppCompatTextView>(R.id.levelMiddleDot).text = ""
    }

    fun initPlace(index: Int, ready: Boolean) {
        orangeColor = resources.getColor(R.color.accent_orange)
        findViewById<AppCompatTextView>(R.id.levelIndex).text = (index + 1).toString()
        findViewById<AppCompatTextView>(R.id.levelAmount).text = LEVEL_AMOUNT_STRINGS[index]

        if (ready) findViewById<AppCompatTextView>(R.id.levelMiddleDot).text = "⬩"

        if (index % 5 != 4) {
            roundAmount = false
            findViewById<AppCompatTextView>(R.id.levelIndex).setTextColor(orangeColor)
            findViewById<AppCompatTextView>(R.id.levelAmount).setTextColor(orangeColor)
        }
    }
}
