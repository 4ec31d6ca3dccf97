/*
 * Slides a level-lines panel in from the right edge of the screen, runs a delayed follow-up
 * animation on it, and slides it back out before hiding it. Each entry point (won, fallback, level
 * change, stop) first prepares the lines, then calls showLevelLinesLayout with a callback that
 * fires once the slide-in ends. While either slide runs, the main ConstraintLayout's
 * LayoutTransition is detached and restored in the end action. The fragment is told before the
 * hide begins and after it finishes.
 */
package hu.miridex.milliomos.game

import android.animation.LayoutTransition
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import hu.miridex.milliomos.R
import hu.miridex.milliomos.logic.SingleGame
import hu.miridex.milliomos.sound.SoundManager
import hu.miridex.milliomos.views.LevelLinesLayout

class LevelLinesLayoutHandler(
    private val fragment: GameFragment,
    private val view: View,
    internal val game: SingleGame,
    internal val handler: Handler
) {
    /**
     * Assigned in init through prepareViews, so every public method can use it.
     */
    lateinit var levelLinesLayout: LevelLinesLayout

    /**
     * True only after showNextLevel, so taps are accepted only on the level-change screen once its
     * lines are focused.
     */
    private var userClickEnabled = false

    init {
        prepareViews()
    }

    private fun prepareViews() {
        levelLinesLayout = view.findViewById(R.id.levelLinesLayout)
        levelLinesLayout.setOnClickListener { onLevelLinesLayoutClick() }
    }

    fun showWonGame() {
        levelLinesLayout.initLinesOnWonAll()
        showLevelLinesLayout {
            handler.postDelayed({
                levelLinesLayout.showWon { hideLevelLinesLayout() }
            }, LEVEL_LAYOUT_DELAY)
        }
    }

    fun showFallbackAfterWrongAnswer(fallbackFrom: Int, fallbackTo: Int) {
        levelLinesLayout.initLinesOnFallback(fallbackFrom, fallbackTo)
        showLevelLinesLayout {
            handler.postDelayed({
                levelLinesLayout.showFallback(game.currentQuestionIndex) { fallbackShown() }
            }, LEVEL_LAYOUT_DELAY)
        }
    }

    fun showLevelChange() {
        levelLinesLayout.initLines(game)
        showLevelLinesLayout {
            handler.postDelayed({ showNextLevel() }, LEVEL_LAYOUT_DELAY)
        }
    }

    /**
     * Both timers start when the slide-in ends, so the hide runs at STOP_LEVEL_LAYOUT_DELAY
     * whether or not the stop animation has finished.
     */
    fun showStop(formerLevel: Int) {
        levelLinesLayout.initLinesOnStop(formerLevel)
        showLevelLinesLayout {
            handler.postDelayed({ levelLinesLayout.showStop() }, LEVEL_LAYOUT_DELAY)
            handler.postDelayed({ hideLevelLinesLayout() }, STOP_LEVEL_LAYOUT_DELAY)
        }
    }

    private fun showLevelLinesLayout(runnable: Runnable) {
        userClickEnabled = false

        // Starts one full view width to the right, off screen, so the animation to 0 slides it in.
        levelLinesLayout.translationX = view.width.toFloat()

        val transition = view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition
        // Detached so the parent's LayoutTransition does not also animate the visibility change.
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = null

        levelLinesLayout.visibility = View.VISIBLE
        levelLinesLayout.animate().setStartDelay(50).translationX(0f).setDuration(LEVEL_LINES_SLIDE_TIME).withEndAction {
            view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = transition
            runnable.run()
        }
    }

    internal fun showNextLevel() {
        levelLinesLayout.setFocusedLine(game.currentQuestionIndex - 1, false)
        levelLinesLayout.setFocusedLine(game.currentQuestionIndex, true)
        userClickEnabled = true
    }

    internal fun fallbackShown() {
        handler.postDelayed({ hideLevelLinesLayout() }, LEVEL_LAYOUT_DELAY)
    }

    fun onLevelLinesLayoutClick() {
        // Setting the flag to false right away means a second tap cannot start another hide.
        if (!userClickEnabled) return
        userClickEnabled = false

        fragment.stopBackgroundMusic()
        fragment.playSound(SoundManager.SoundType.LEVEL_CLICK)
        hideLevelLinesLayout()
    }

    internal fun hideLevelLinesLayout() {
        // Called before the slide-out, while didHideLevelLinesLayout runs only after the panel is
        // GONE.
        fragment.willHideLevelLinesLayout()

        val transition = view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = null

        levelLinesLayout.animate().translationX(view.width.toFloat()).setDuration(LEVEL_LINES_SLIDE_TIME).withEndAction {
            levelLinesLayout.visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = transition
            fragment.didHideLevelLinesLayout()
        }
    }
}
