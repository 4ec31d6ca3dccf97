/*
 * Checks the bundled question database and how the activity draws tasks from it. The table checks
 * must log no problems, and each of levels 0 to 14 needs at least two questions. Difficulty must
 * map game levels to question levels, and questions of one level must not repeat until the level
 * is used up.
 */
package hu.miridex.milliomos.data

import hu.miridex.milliomos.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class QuestionsTest {
    @Test
    fun questionDatabasePassesTheTableChecks() {
        val db = DatabaseHelper(RuntimeEnvironment.getApplication()).readableDatabase
        // Cleared so only messages from the two checks below are inspected.
        ShadowLog.clear()
        Table.testTasksNotNull(db)
        Table.testTasks(db)
        val messages = ShadowLog.getLogsForTag("DEBUG").map { it.msg }
        assertTrue(messages.contains("Test ready!"))
        // Failure is read from the log text under the DEBUG tag.
        assertTrue(messages.none { it.contains("Error") || it.contains("Empty") || it.contains("Short") || it.contains("null at") })
        for (level in 0..14) assertTrue(Table.getAllIndices(db, level)!!.size >= 2)
    }

    @Test
    fun difficultyMapsTheGameLevelToTheQuestionLevel() {
        val activity = App.launch()
        // difficulty to (game level to question level)
        val expected = mapOf(0 to mapOf(0 to 1, 14 to 8), 1 to mapOf(0 to 1, 13 to 14), 2 to mapOf(0 to 8, 14 to 15))
        for ((difficulty, levels) in expected) {
            activity.difficultySettingsIndex = difficulty
            for ((gameLevel, questionLevel) in levels) assertEquals(questionLevel, activity.getNextTask(gameLevel)!!.level)
        }
    }

    @Test
    fun questionsOfALevelDoNotRepeatUntilAllWereAsked() {
        val activity = App.launch()
        val count = Table.getAllIndices(
            DatabaseHelper(activity).readableDatabase, 4
        )!!.size
        // Drawing exactly as many tasks as the level holds yields all distinct questions; the next
        // draw must repeat one.
        val asked = (1..count).map { activity.getNextTask(4)!!.question }
        assertEquals(count, asked.toSet().size)
        assertTrue(activity.getNextTask(4)!!.question in asked)
    }
}
