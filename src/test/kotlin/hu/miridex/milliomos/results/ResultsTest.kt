/*
 * Tests the stored statistics, both through the UI and through the storeStats and getStats
 * functions. A finished game adds to the game count and the prize total. It is counted at a level
 * only when its index is at least 0. The results screen shows these numbers and can clear them. A
 * legacy Int prize sum is moved to the Long key on read. When Google scores load, the larger of
 * the Google value and the local value is kept.
 */
package hu.miridex.milliomos.results

import android.content.Context
import android.view.View
import android.widget.TextView
import hu.miridex.milliomos.App
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.Task
import hu.miridex.milliomos.logic.SingleGame
import hu.miridex.milliomos.views.LEVEL_LINE_IDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    private val task = Task("Melyik a helyes válasz?", arrayOf("a", "b", "c", "d"), 0, 1)

    /**
     * Marking the game as not running makes it count as finished when it is stored.
     */
    private fun finishedGame(index: Int) =
        SingleGame(currentQuestionIndex = index, timerState = 60, currentTask = task).apply { inGame = false }

    @Test
    fun ownResultsCountFinishedGamesAndClearStatsEmptiesThem() {
        // Two games are played: one stopped on the second question and one lost on its first
        // answer.
        val activity = App.launch()
        App.startGame(activity)
        App.stopOnTheSecondQuestion(activity)
        App.tap(activity, R.id.backButton)
        App.startGame(activity)
        App.answer(activity, false)
        App.tapDialog(R.id.backButton)

        App.tap(activity, R.id.statsButton)
        assertTrue(App.screen(activity) is ResultsFragment)
        assertEquals("Lejátszott játékok:\n2", App.text(activity, R.id.playedGameCount))
        // The expected text uses the default locale's digit grouping, so it matches the screen on
        // any locale. The 5,000 Ft comes only from the stopped game.
        assertEquals(String.format(Locale.getDefault(), "Nyeremény összesen:\n%,d Ft", 5000), App.text(activity, R.id.wonMoney))
        // Reads the win count shown in the row for one level.
        val wonAt = { level: Int ->
            activity.findViewById<View>(LEVEL_LINE_IDS[level]).findViewById<TextView>(R.id.levelWonAmount).text.toString()
        }
        assertEquals("x1", wonAt(0))
        // The lost game counts as played, but adds to no level.
        assertEquals("x0", wonAt(1))

        App.tap(activity, R.id.clearStatsButton)
        // Clearing needs the confirming tap in the dialog.
        App.tapDialog(R.id.clearButton)
        assertEquals("Lejátszott játékok:\n0", App.text(activity, R.id.playedGameCount))
        assertEquals("x0", wonAt(0))
        // The stored stats are reset, not just what the screen shows.
        assertEquals(0, getStats(activity)!!.gameCount)
    }

    @Test
    fun finishedGamesAreStored() {
        val activity = App.launch()
        storeStats(activity, finishedGame(9))
        storeStats(activity, finishedGame(-1))
        val stats = getStats(activity)!!
        assertEquals(2, stats.gameCount)
        // Only index 9 adds to the sum, as 1,500,000. Index -1 counts as a game but adds neither
        // prize nor a level count.
        assertEquals(1_500_000L, stats.pointSum)
        assertEquals(1, stats.levelGameCounts[9])
        assertEquals(1, stats.levelGameCounts.sum())
    }

    @Test
    fun legacyIntPointSumIsMigratedToTheLongKey() {
        val activity = App.launch()
        val prefs = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
        // Writes stats under the legacy Int key, as an older install would have.
        prefs.edit().putInt(POINT_SUM_INT, 300).putInt(GAME_COUNT, 4).commit()
        // The legacy value 300 reads as 300,000. The key is then removed, and 300 is written under
        // the Long key.
        assertEquals(300_000L, getStats(activity)!!.pointSum)
        assertFalse(prefs.contains(POINT_SUM_INT))
        assertEquals(300L, prefs.getLong(POINT_SUM, 0))

        storeStats(activity, finishedGame(0))
        // Index 0 adds 5,000 on top of the migrated sum, giving 305,000, and the game count goes
        // from 4 to 5.
        assertEquals(305_000L, getStats(activity)!!.pointSum)
        assertEquals(5, getStats(activity)!!.gameCount)
    }

    @Test
    fun theLargerOfGooglesAndTheLocalScoreIsKept() {
        val activity = App.launch()
        storeStats(activity, finishedGame(4))

        // The local total of 100,000 beats Google's 50, so the local value is kept and returned as
        // 100.
        assertEquals(100L, onGoogleScoreLoadedStats(50, activity))
        assertEquals(1, onGoogleGameCountLoadedStats(0, activity))
        assertEquals(100_000L, getStats(activity)!!.pointSum)

        // Values from Google that are larger than the local ones replace them.
        activity.onGoogleScoreLoaded(2_000_000)
        activity.onGoogleGameCountLoaded(12)
        assertEquals(2_000_000L, getStats(activity)!!.pointSum)
        assertEquals(12, getStats(activity)!!.gameCount)
    }
}
