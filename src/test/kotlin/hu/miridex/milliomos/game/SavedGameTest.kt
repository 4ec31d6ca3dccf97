/*
 * Checks leaving a running game and coming back through the saved-game dialog. Question, answers,
 * lifelines and timer must survive, and an answer tapped just before leaving must be played on
 * return. The dialog's back button must keep the save, and its new-game button must start over.
 */
package hu.miridex.milliomos.game

import android.view.View
import hu.miridex.milliomos.App
import hu.miridex.milliomos.R
import hu.miridex.milliomos.start.StartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedGameTest {
    @Test
    fun leavingMidGameAndContinuingRestoresQuestionLifelinesAndTimer() {
        val activity = App.launch()
        App.startGame(activity)
        // One right answer, the phone lifeline, then 8 s so the timer has run below its start.
        App.answerRightAndGoOn(activity)
        App.tap(activity, R.id.phoneHelp)
        App.tapDialog(R.id.backButton)
        App.idle(8000)
        val question = App.text(activity, R.id.questionTextView)
        val answers = App.game(activity).currentTask.answers.toList()
        val savedSeconds = App.game(activity).timerState

        // Exit saves the game and goes to the start screen.
        App.tap(activity, R.id.exitButton)
        assertTrue(App.screen(activity) is StartFragment)
        assertTrue(activity.hasSavedGame())

        App.tap(activity, R.id.playButton)
        // Play on a saved game opens the dialog, and continue restores it.
        App.tapDialog(R.id.continueButton)
        assertEquals(question, App.text(activity, R.id.questionTextView))
        assertEquals(answers, App.game(activity).currentTask.answers.toList())
        assertEquals("🔸 2/15. kérdés 10 000 Ft-ért! 🔸", App.text(activity, R.id.questionDefinitionTextView))
        assertFalse(activity.findViewById<View>(R.id.phoneHelp).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.halfHelp).isEnabled)
        assertTrue(savedSeconds < 60)
        assertEquals(savedSeconds, App.game(activity).timerState)
        // The shown seconds may have ticked up to 4 below the saved value by the time they are
        // read.
        assertTrue(App.text(activity, R.id.timerTextView).takeLast(2).toInt() in savedSeconds - 4..savedSeconds)
    }

    @Test
    fun anAnswerChosenBeforeLeavingIsPlayedOnContinue() {
        val activity = App.launch()
        App.startGame(activity)
        val game = App.game(activity)
        // The right answer is clicked and exit follows after 100 ms, before the answer is
        // resolved.
        activity.findViewById<View>(App.ANSWER_IDS[game.getRightAnswerIndex()]).performClick()
        App.idle(100)
        App.tap(activity, R.id.exitButton)

        App.tap(activity, R.id.playButton)
        App.tapDialog(R.id.continueButton)
        // On continue the chosen answer plays out: the level lines appear and the index is 1.
        App.idle(6000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.levelLinesLayout).visibility)
        assertEquals(1, App.game(activity).currentQuestionIndex)
    }

    @Test
    fun savedGameDialogNewGameClearsItAndBackStays() {
        val activity = App.launch()
        App.startGame(activity)
        App.answerRightAndGoOn(activity)
        App.tap(activity, R.id.exitButton)

        App.tap(activity, R.id.playButton)
        // Back closes the dialog, stays on the start screen and keeps the save.
        App.tapDialog(R.id.backButton)
        assertTrue(App.screen(activity) is StartFragment)
        assertTrue(activity.hasSavedGame())

        App.tap(activity, R.id.playButton)
        // New game starts from index 0 instead.
        App.tapDialog(R.id.newGameButton)
        App.idle(3000)
        assertTrue(App.screen(activity) is GameFragment)
        assertEquals(0, App.game(activity).currentQuestionIndex)
    }
}
