/*
 * Plays whole games through the UI and checks the outcomes. The tests cover a right answer passing
 * through the level lines, the top prize after fifteen right answers, the fall back to a
 * guaranteed amount, losing on time, the three lifelines and stopping. Each test launches
 * MainActivity via App and reads the SingleGame from the game screen.
 */
package hu.miridex.milliomos.game

import android.view.View
import android.widget.TextView
import hu.miridex.milliomos.App
import hu.miridex.milliomos.R
import hu.miridex.milliomos.cheque.ChequeFragment
import hu.miridex.milliomos.start.StartFragment
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameTest {
    @Test
    fun rightAnswerGoesThroughTheLevelLinesToTheNextQuestion() {
        val activity = App.launch()
        App.startGame(activity)
        assertTrue(App.screen(activity) is GameFragment)
        // The header names the question number out of 15 and its amount.
        assertEquals("🔸 1/15. kérdés 5 000 Ft-ért! 🔸", App.text(activity, R.id.questionDefinitionTextView))
        val firstQuestion = App.text(activity, R.id.questionTextView)

        App.answer(activity, true)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.levelLinesLayout).visibility)
        // Tapping the overlay hides it and brings the next question.
        App.tap(activity, R.id.levelLinesLayout)

        assertEquals(View.GONE, activity.findViewById<View>(R.id.levelLinesLayout).visibility)
        assertEquals("🔸 2/15. kérdés 10 000 Ft-ért! 🔸", App.text(activity, R.id.questionDefinitionTextView))
        assertNotEquals(firstQuestion, App.text(activity, R.id.questionTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stopButton).visibility)
    }

    @Test
    fun fifteenRightAnswersWinTheCheque() {
        val activity = App.launch()
        App.startGame(activity)
        // Fourteen right answers reach the last index; the fifteenth wins.
        repeat(14) { App.answerRightAndGoOn(activity) }
        assertEquals(14, App.game(activity).currentQuestionIndex)
        App.answer(activity, true)
        // Waits out the delayed navigation to the cheque.
        App.idle(5000)
        assertTrue(App.screen(activity) is ChequeFragment)
        assertEquals("40 000 000 Ft\nGRATULÁLUNK!", App.text(activity, R.id.wonSumText))
        // Confetti is visible for the top prize.
        assertEquals(View.VISIBLE, activity.findViewById<KonfettiView>(R.id.konfettiView).visibility)
    }

    @Test
    fun wrongAnswerFallsBackToTheGuaranteedAmount() {
        val activity = App.launch()
        App.startGame(activity)
        repeat(6) { App.answerRightAndGoOn(activity) }
        // A wrong answer on index 6 drops to index 4, which pays 100 000 Ft.
        App.answer(activity, false)
        assertEquals(4, App.game(activity).currentQuestionIndex)
        App.idle(5000)
        assertTrue(App.screen(activity) is ChequeFragment)
        assertEquals("100 000 Ft\nGRATULÁLUNK!", App.text(activity, R.id.wonSumText))
    }

    @Test
    fun timeOverOnTheFirstQuestionWinsNothingAndTheNotWonDialogStartsANewGame() {
        val activity = App.launch()
        App.startGame(activity)
        // Sixty seconds let the timer run out, and eight more let the end sequence finish.
        App.idle(60_000)
        App.idle(8000)
        // -1 means nothing was won: no cheque, and the game screen stays with the not-won dialog.
        assertEquals(-1, App.game(activity).currentQuestionIndex)
        assertTrue(App.screen(activity) is GameFragment)

        // New game restarts on the same screen at index 0 with input unblocked.
        App.tapDialog(R.id.newGameButton)
        assertEquals(null, App.dialog())
        assertEquals(0, App.game(activity).currentQuestionIndex)
        assertTrue(App.game(activity).inGame)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.screenBlocker).visibility)

        // A wrong first answer also wins nothing; back on that dialog goes to the start screen.
        App.answer(activity, false)
        App.tapDialog(R.id.backButton)
        assertTrue(App.screen(activity) is StartFragment)
    }

    @Test
    fun eachLifelineWorksOncePerGame() {
        val activity = App.launch()
        App.startGame(activity)

        App.tap(activity, R.id.halfHelp)
        // Half help disables exactly two answers, never the right one.
        val disabled = App.ANSWER_IDS.filter { !activity.findViewById<View>(it).isEnabled }
        assertEquals(2, disabled.size)
        assertFalse(disabled.contains(App.ANSWER_IDS[App.game(activity).getRightAnswerIndex()]))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.halfHelpCross).visibility)

        App.tap(activity, R.id.phoneHelp)
        assertNotNull(App.dialog()!!.findViewById<View>(R.id.phoneHelpText))
        App.tapDialog(R.id.backButton)

        App.tap(activity, R.id.audienceHelp)
        assertNotNull(App.dialog()!!.findViewById<View>(R.id.audienceHelpText))
        App.tapDialog(R.id.backButton)

        // After one use each lifeline is disabled, and a click opens no dialog.
        for (id in intArrayOf(R.id.halfHelp, R.id.phoneHelp, R.id.audienceHelp)) {
            assertFalse(activity.findViewById<View>(id).isEnabled)
            activity.findViewById<View>(id).performClick()
            App.idle(1000)
            assertEquals(null, App.dialog())
        }
        // Still exactly two disabled answers, so no second half help took effect.
        assertEquals(2, App.ANSWER_IDS.count { !activity.findViewById<View>(it).isEnabled })
        val game = App.game(activity)
        assertTrue(game.halfUsed && game.phoneUsed && game.audienceHelpUsed)
    }

    @Test
    fun stopAsksForTheAnswerThenPaysTheLastWonAmount() {
        val activity = App.launch()
        App.startGame(activity)
        repeat(3) { App.answerRightAndGoOn(activity) }

        App.tap(activity, R.id.stopButton)
        // After three right answers (index 3) the dialog offers index 2's amount, 25 000 Ft.
        assertEquals("Szeretnél megállni\n25 000 Ft-nál?", App.dialog()!!.findViewById<TextView>(R.id.stopDialogText).text.toString())
        App.tapDialog(R.id.stopDialogStopButton, 4000)
        // Stopping ends play and lowers the index to 2; the overlay and blocker are gone, so an
        // answer can be picked.
        assertFalse(App.game(activity).inGame)
        assertEquals(2, App.game(activity).currentQuestionIndex)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.levelLinesLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.screenBlocker).visibility)

        // Even a wrong pick pays the stopped amount.
        App.answer(activity, false)
        App.idle(3000)
        assertTrue(App.screen(activity) is ChequeFragment)
        assertEquals("25 000 Ft\nGRATULÁLUNK!", App.text(activity, R.id.wonSumText))
    }
}
