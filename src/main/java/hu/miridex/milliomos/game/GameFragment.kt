/*
 * Runs one game screen: it loads or creates a SingleGame and turns each player event (answer,
 * stop, lifeline, dialog close, exit) into changes on that game and calls on three helpers that
 * draw the question layout, the level-lines overlay and the dialogs. After an answer or a stop the
 * level lines are shown, and their hide callbacks choose between the next question, the
 * stop-choice phase and endGame. All delayed steps go through the one shared handler, which is
 * cleared when the view is destroyed or the game is exited. The game is written to the activity
 * only while game.inGame is true.
 */
package hu.miridex.milliomos.game

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.MainViewModel
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.LEVEL_COUNT
import hu.miridex.milliomos.data.strings.getHostTextOnGameEnd
import hu.miridex.milliomos.data.strings.getHostTextStoppedChoose
import hu.miridex.milliomos.data.strings.getHostTextWhenStopped
import hu.miridex.milliomos.logic.SingleGame
import hu.miridex.milliomos.results.storeStats
import hu.miridex.milliomos.sound.SoundManager.SoundType

/**
 * Host portrait drawables in a fixed order; valid indices are 0 to 5.
 */
val HOST_IMAGES_RES = arrayOf(
    R.drawable.host_0,
    R.drawable.host_1,
    R.drawable.host_2,
    R.drawable.host_3,
    R.drawable.host_4,
    R.drawable.host_5,
)

/**
 * The game screen: runs a [SingleGame] through its three handlers
 */
class GameFragment : Fragment() {

    // Shared with the three helpers so every delayed UI step sits in one queue;
    // removeCallbacksAndMessages(null) in onDestroyView and exitGame drops them all, including the
    // pulse loop and the delayed cheque navigation.
    val handler = Handler()

    // Set in onViewCreated; restartGame resets this same object instead of replacing it, so the
    // helpers keep working on the game they were built with.
    lateinit var game: SingleGame
    private lateinit var gameLayoutHandler: GameLayoutHandler
    private lateinit var levelLinesLayoutHandler: LevelLinesLayoutHandler
    private lateinit var gameDialogHandler: GameDialogHandler

    // The player stopped and is asked which answer they would have given
    private var stopped = false

    // Null while detached or when hosted by another activity; calls made through it are then
    // skipped.
    val mActivity: MainActivity?
        get() = activity as? MainActivity

    // Pulses the answer buttons until the player picks one after stopping
    private val notifyStopRunnable: Runnable = object : Runnable {
        override fun run() {
            gameLayoutHandler.pulseButtons()
            // Reposts itself every 2500 ms, so the pulse repeats until removeNotifyStopRunnable or
            // a full handler clear.
            handler.postDelayed(this, 2500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = mActivity ?: return

        // A saved game is resumed as is; otherwise a new one starts with the activity's full timer
        // and a task for level 0, and the !! throws if no task is available.
        game = activity.getSavedGame()
            ?: SingleGame(timerState = activity.maxTimerSec, currentTask = activity.getNextTask(0)!!)

        // The helpers take game in their constructors, so they are built only after it is set.
        gameLayoutHandler = GameLayoutHandler(this, view, game, handler)
        levelLinesLayoutHandler = LevelLinesLayoutHandler(this, view, game, handler)
        gameDialogHandler = GameDialogHandler(this, view, handler)

        playSound(SoundType.GAME_START)
        gameLayoutHandler.showGame()
    }

    override fun onDestroyView() {
        // Cancels everything still posted before the views go, so no queued step touches a
        // destroyed layout.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }


    /**
     * Answers
     */

    fun goodAnswerChosen() {
        // The activity is told about every right answer, the final one included, before the round
        // changes.
        mActivity?.onGoodAnswer()
        // On the last level (e.g. index 14 of 15), clearing inGame stops saving and next-round
        // preparation, so when the level lines hide, didHideLevelLinesLayout falls through to
        // endGame with the top index as the win.
        if (game.currentQuestionIndex == LEVEL_COUNT - 1) {
            game.inGame = false
            levelLinesLayoutHandler.showWonGame()
        } else {
            playSound(SoundType.LEVEL_UP)
            // nextRound runs before saveGame so the saved copy already holds the new question; if
            // the activity is gone the method returns and neither saves nor shows the level lines.
            game.nextRound(mActivity ?: return)
            saveGame()
            levelLinesLayoutHandler.showLevelChange()
        }
    }

    fun wrongAnswerChosen() {
        // Read before fallback moves the index down, so the overlay can animate from the old level
        // to the new one, e.g. 6 to 4.
        val fallbackFrom = game.currentQuestionIndex
        game.fallback()
        playSound(SoundType.LEVEL_FALL)
        levelLinesLayoutHandler.showFallbackAfterWrongAnswer(fallbackFrom, game.currentQuestionIndex)
    }

    // Called while the overlay is still up; only a running game gets its next round prepared
    // behind it.
    fun willHideLevelLinesLayout() {
        if (game.inGame) gameLayoutHandler.prepareNextRound()
    }

    // A running game shows the next answers. A stopped game asks the player to pick an answer,
    // with input re-enabled and the buttons pulsing. Anything else ends the game.
    fun didHideLevelLinesLayout() {
        when {
            game.inGame -> gameLayoutHandler.showAnswersAfterOneAnother()
            stopped -> {
                gameLayoutHandler.hostSaying(getHostTextStoppedChoose())
                gameLayoutHandler.setUserInteraction(true)
                handler.post(notifyStopRunnable)
            }
            else -> endGame()
        }
    }


    /**
     * Stop
     */

    fun showStopDialog() {
        // Offers the amount of the level before the current one, e.g. on index 3 the dialog names
        // index 2.
        gameDialogHandler.showStopDialog(game.currentQuestionIndex - 1)
    }

    fun onStopGame() {
        // Captured before stop lowers the index (3 becomes 2 in the stop test), so the overlay can
        // show the move.
        val formerIndex = game.currentQuestionIndex
        game.stop()
        // Makes didHideLevelLinesLayout take the stop-choice branch instead of endGame.
        stopped = true
        gameLayoutHandler.stopTimer()
        playSound(SoundType.STOP_DECISION)
        levelLinesLayoutHandler.showStop(formerIndex)
    }

    // Removes only the pulse loop; other posted steps still run.
    fun removeNotifyStopRunnable() {
        handler.removeCallbacks(notifyStopRunnable)
    }

    fun onStopChooseReady() {
        endGame()
    }

    private fun endGame() {
        // Without the activity nothing is stored or shown.
        val activity = mActivity ?: return
        // Stats are stored from the finished game before the saved copy is removed.
        storeStats(activity, game)
        activity.removeSavedGame(false)

        // The final index after a stop, a fallback or the last right answer. A value of -1 means
        // nothing was won, and the player stays on this screen with the not-won dialog.
        val wonIndex = game.currentQuestionIndex
        gameLayoutHandler.hostSaying(if (stopped) getHostTextWhenStopped(wonIndex) else getHostTextOnGameEnd(wonIndex))

        if (wonIndex == -1) {
            gameDialogHandler.showWonNothingDialog()
        } else {
            // Activity-scoped, so the cheque screen reads the same MainViewModel instance and its
            // wonAmountIndex.
            ViewModelProvider(activity)[MainViewModel::class.java].wonAmountIndex = wonIndex
            // Posted on the shared handler, so leaving the view within WRONG_ANSWER_DELAY cancels
            // the navigation.
            handler.postDelayed({
                // navigate throws, for example, when the current destination has no such action;
                // the error is printed and the screen stays.
                try {
                    findNavController().navigate(R.id.action_GameFragment_to_ChequeFragment)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, WRONG_ANSWER_DELAY)
        }
    }


    /**
     * Lifelines
     */

    fun useHalfHelp() {
        // A null result means the lifeline was not granted, so nothing is played, drawn or saved;
        // otherwise the result goes to the layout and the used state is saved.
        game.useHalfHelp()?.let {
            playSound(SoundType.HALF_HELP)
            gameLayoutHandler.useHalfHelp(it)
            // Slot numbers for showHelpUsed: 0 is half help, 1 phone, 2 audience.
            gameLayoutHandler.showHelpUsed(0)
            saveGame()
        }
    }

    fun usePhoneHelp() {
        // Nothing happens when usePhoneHelp returns false.
        if (game.usePhoneHelp()) {
            playSound(SoundType.PHONE_HELP)
            gameDialogHandler.showPhoneDialog(game.getRightAnswerIndex(), game.currentQuestionIndex)
            gameLayoutHandler.showHelpUsed(1)
            saveGame()
        }
    }

    fun useAudienceHelp() {
        if (game.useAudienceHelp()) {
            playSound(SoundType.AUDIENCE_HELP)
            gameDialogHandler.showAudienceHelpDialog(game.getRightAnswerIndex(), game.currentQuestionIndex)
            gameLayoutHandler.showHelpUsed(2)
            saveGame()
        }
    }


    /**
     * Dialogs and navigation
     */

    fun onDialogClosed() {
        // Dialogs end by handing input back to the player.
        gameLayoutHandler.setUserInteraction(true)
    }

    fun hideDialogsIfPresent() {
        mActivity?.dismissAlertDialogIfPresent()
    }

    fun exitGame() {
        // Saved first, and only while inGame, so a finished game leaves no saved copy; then all
        // pending steps are dropped before leaving for the start screen.
        saveGame()
        handler.removeCallbacksAndMessages(null)
        try {
            findNavController().navigate(R.id.action_GameFragment_to_StartFragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun restartGame() {
        val activity = mActivity ?: return
        // Reset so the next hide of the level lines is treated as normal play, not the stop
        // choice.
        stopped = false
        // The same game object is reset with a full timer and a new level-0 task; !! throws if
        // none is available.
        game.restart(activity.maxTimerSec, activity.getNextTask(0)!!)
        gameLayoutHandler.onRestart()
        playSound(SoundType.GAME_START)
        gameLayoutHandler.showGame()
    }


    /**
     * Helpers
     */

    fun saveGame() {
        // Only a running game is written; winning clears inGame in goodAnswerChosen, so a won game
        // is never saved.
        if (game.inGame) mActivity?.saveGame(game)
    }

    fun playSound(soundType: SoundType) {
        // Sound requests are dropped silently while detached.
        mActivity?.playSound(soundType)
    }

    fun stopBackgroundMusic() {
        mActivity?.stopBackgroundSound()
    }
}
