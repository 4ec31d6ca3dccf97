/*
 * Counts down seconds in a text view, driven by the Handler given to prepare. start posts
 * tickRunnable; each tick decrements remainingSeconds, redraws, notifies the listener and reposts
 * itself one second later until zero, then shakes and reports timeOver. prepare must run before
 * start because listener is lateinit, and without a handler nothing is posted. The active flag
 * lets stop cancel and makes any stray tick return at once.
 */
package hu.miridex.milliomos.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.animation.CycleInterpolator
import androidx.appcompat.widget.AppCompatTextView
import hu.miridex.milliomos.R
import hu.miridex.milliomos.game.TIME_OVER_ALARM
import java.util.Locale

class Timer : AppCompatTextView {

    private var myHandler: Handler? = null
    private lateinit var listener: TimerListener

    private val tickRunnable = Runnable { tick() }
    private var active = false
    private var remainingSeconds = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun prepare(handler: Handler, listener: TimerListener, seconds: Int) {
        myHandler = handler
        this.listener = listener
        remainingSeconds = seconds
        setSecondsText()
    }

    fun reset(seconds: Int) {
        remainingSeconds = seconds
        setSecondsText()
    }

    fun shake() {
        this.animate()
            .scaleX(1.1f)
            .scaleY(1.1f)
            .setDuration(TIME_OVER_ALARM)
            .setInterpolator(CycleInterpolator(3f))
            .withEndAction {
                scaleX = 1f
                scaleY = 1f
            }
    }

    private fun tick() {
        // Removing first leaves at most one pending tick even if start ran twice.
        myHandler?.removeCallbacks(tickRunnable)
        if (!active) return

        remainingSeconds--
        setSecondsText()

        if (remainingSeconds > 0) {
            // Below LATE every tick calls timerTick, and a multiple of 5 below LATE also gets
            // timerSeconds; exactly at LATE, timeShort replaces the five-second notice.
            if (remainingSeconds < LATE) listener.timerTick()

            if (remainingSeconds == LATE) listener.timeShort()
            else if (remainingSeconds % 5 == 0) listener.timerSeconds(remainingSeconds)
            myHandler?.postDelayed(tickRunnable, ONE_SECOND)
        } else {
            // Cleared so no further tick runs after time is over.
            active = false
            shake()
            listener.timeOver()
        }
    }

    private fun setSecondsText() {
        // Zero-padded to two digits, so 7 shows as 07.
        val secondsText = String.format(Locale.getDefault(), "\u23f1\ufe0f %02d", remainingSeconds)
        // Turns red once fewer than 15 seconds remain.
        setTextColor(resources.getColor(if (remainingSeconds < 15) R.color.red_text else R.color.very_light_blue))
        text = secondsText
    }

    /**
     * The default resumes from the value set by prepare or reset.
     */
    fun start(seconds: Int = remainingSeconds) {
        active = true
        remainingSeconds = seconds
        setSecondsText()
        // The first decrement comes one second later, so the starting value stays shown for a full
        // second.
        myHandler?.postDelayed(tickRunnable, ONE_SECOND)
    }

    fun stop() {
        active = false
        myHandler?.removeCallbacks(tickRunnable)
        // The text stays empty until reset, prepare or start redraws it.
        text = ""
    }
}
