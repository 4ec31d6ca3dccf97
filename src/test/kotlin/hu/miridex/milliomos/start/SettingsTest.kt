/*
 * Tests that settings changed in the dialog are saved and come back on a second launch, and that
 * games use them. The answer time and difficulty spinners are set to their first entries, and the
 * new activity must report those indexes. A game then runs with a 15-second timer and level 1
 * tasks. The sound and music switches must stay off after a relaunch.
 */
package hu.miridex.milliomos.start

import android.view.View
import android.widget.Spinner
import hu.miridex.milliomos.App
import hu.miridex.milliomos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun answerTimeAndDifficultyPersistAndAreUsed() {
        val activity = App.launch()
        App.tap(activity, R.id.settingsButton)
        // The first entry of each spinner is chosen, so both indexes should be 0.
        App.dialog()!!.findViewById<Spinner>(R.id.secondSpinner).setSelection(0)
        App.dialog()!!.findViewById<Spinner>(R.id.difficultySpinner).setSelection(0)
        // Lets the spinners' selection handlers run before the dialog closes.
        App.idle(500)
        App.tapDialog(R.id.backButton)

        // A second launch must read the settings back from storage.
        val restarted = App.launch()
        assertEquals(0, restarted.answerSecondSettingsIndex)
        assertEquals(0, restarted.difficultySettingsIndex)
        App.tap(restarted, R.id.settingsButton)
        assertEquals(0, App.dialog()!!.findViewById<Spinner>(R.id.secondSpinner).selectedItemPosition)
        App.tapDialog(R.id.backButton)

        App.startGame(restarted)
        // The first answer-time entry gives 15 seconds.
        assertEquals(15, App.game(restarted).timerState)
        App.answerRightAndGoOn(restarted)
        // The timer starts again at 15 for the next question, instead of carrying over what was
        // left.
        assertEquals(15, App.game(restarted).timerState)
        // Difficulty index 0 gives tasks at level 1.
        assertEquals(1, App.game(restarted).currentTask.level)
    }

    @Test
    fun soundAndMusicSwitchesPersist() {
        val activity = App.launch()
        App.tap(activity, R.id.settingsButton)
        App.dialog()!!.findViewById<View>(R.id.soundSwitch).performClick()
        // One click on each switch turns it off from its default on state.
        App.dialog()!!.findViewById<View>(R.id.bgMusicSwitch).performClick()
        App.tapDialog(R.id.backButton)

        val restarted = App.launch()
        assertFalse(restarted.soundOn)
        assertFalse(restarted.bgMusicOn)
    }
}
