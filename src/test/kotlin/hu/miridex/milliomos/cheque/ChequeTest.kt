/*
 * Plays to the cheque screen by stopping on the second question and checks its amount, date,
 * confetti and both buttons.
 */
package hu.miridex.milliomos.cheque

import android.view.View
import hu.miridex.milliomos.App
import hu.miridex.milliomos.R
import hu.miridex.milliomos.game.GameFragment
import hu.miridex.milliomos.start.StartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChequeTest {
    @Test
    fun chequeShowsAmountAndTodayAndItsButtonsLeadWhereTheySay() {
        val activity = App.launch()
        App.startGame(activity)
        // Stopping after one right answer pays the first level, 5 000 Ft.
        App.stopOnTheSecondQuestion(activity)
        assertTrue(App.screen(activity) is ChequeFragment)
        assertEquals("5 000 Ft\nGRATULÁLUNK!", App.text(activity, R.id.wonSumText))
        // Both sides format today with the default locale, so the check holds however the test
        // machine is set.
        assertEquals(SimpleDateFormat("yyyy.MM.dd.", Locale.getDefault()).format(Date()), App.text(activity, R.id.dateText))
        // No confetti for a stopped win, unlike the top prize in GameTest.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.konfettiView).visibility)

        // New game starts a fresh game at index 0, and back returns to the start screen.
        App.tap(activity, R.id.newGameButton)
        assertTrue(App.screen(activity) is GameFragment)
        assertEquals(0, App.game(activity).currentQuestionIndex)

        App.stopOnTheSecondQuestion(activity)
        App.tap(activity, R.id.backButton)
        assertTrue(App.screen(activity) is StartFragment)
    }
}
