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
    lateinit var levelLinesLayout: LevelLinesLayout

    private var userClickEnabled = false

    init {
        prepareViews()
    }

    private fun prepareViews() {
        levelLinesLayout = view.findViewById<View>(R.id.levelLinesLayout) as LevelLinesLayout
        levelLinesLayout.setOnClickListener { onLevelLinesLayoutClick() }
    }

    fun showWonGame() {
        levelLinesLayout.initLinesOnWonAll()
        showLevelLinesLayout {
            handler.postDelayed({
                levelLinesLayout.showWon { hideLevelLinesLayout() }
            }, 700)
        }
    }

    fun showFallbackAfterWrongAnswer(fallbackFrom: Int, fallbackTo: Int) {
        levelLinesLayout.initLinesOnFallback(fallbackFrom, fallbackTo)
        showLevelLinesLayout {
            handler.postDelayed({
                levelLinesLayout.showFallback(game.currentQuestionIndex) { fallbackShown() }
            }, 700)
        }
    }

    fun showLevelChange() {
        levelLinesLayout.initLines(game)
        showLevelLinesLayout {
            handler.postDelayed({ showNextLevel() }, 700)
        }
    }

    fun showStop(formerLevel: Int) {
        levelLinesLayout.initLinesOnStop(formerLevel)
        showLevelLinesLayout {
            handler.postDelayed({ levelLinesLayout.showStop() }, 700)
            handler.postDelayed({ hideLevelLinesLayout() }, 1500)
        }
    }

    private fun showLevelLinesLayout(runnable: Runnable) {
        userClickEnabled = false

        levelLinesLayout.translationX = view.width.toFloat()

        val transition = view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = null

        levelLinesLayout.visibility = View.VISIBLE
        levelLinesLayout.animate().setStartDelay(50).translationX(0f).setDuration(300).withEndAction {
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
        handler.postDelayed({ hideLevelLinesLayout() }, 700)
    }

    fun onLevelLinesLayoutClick() {
        if (!userClickEnabled) return
        userClickEnabled = false

        fragment.stopBackgroundMusic()
        fragment.playSound(SoundManager.SoundType.LEVEL_CLICK)
        hideLevelLinesLayout()
    }

    internal fun hideLevelLinesLayout() {
        fragment.willHideLevelLinesLayout()

        val transition = view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = null

        levelLinesLayout.animate().translationX(view.width.toFloat()).setDuration(300).withEndAction {
            levelLinesLayout.visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = transition
            fragment.didHideLevelLinesLayout()
        }
    }
}
