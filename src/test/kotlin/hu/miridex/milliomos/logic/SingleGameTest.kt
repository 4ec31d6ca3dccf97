/*
 * Tests the game-state logic of SingleGame in isolation, with no screens involved. The fallback
 * cases check where a game drops to when it ends early. The lifeline cases check that each helper
 * works only once and only while a game is running, and that restart clears them. The last case
 * saves a game as JSON and loads it back with createGame.
 */
package hu.miridex.milliomos.logic

import hu.miridex.milliomos.data.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SingleGameTest {
    /**
     * The answers are a to d and the right one is at index 2, which the half helper must never
     * hide.
     */
    private val task = Task("Melyik a helyes válasz?", arrayOf("a", "b", "c", "d"), 2, 1)

    @Test
    fun fallbackDropsToTheGuaranteedLevel() {
        // Each key is the index a game is at, and each value is where fallback leaves it: 0 to 4
        // drop to -1, 5 to 9 drop to 4, and 10 to 14 drop to 9.
        val expected = mapOf(0 to -1, 4 to -1, 5 to 4, 9 to 4, 10 to 9, 14 to 9)
        for ((from, to) in expected) {
            // A fresh game for each case, so one fallback cannot affect the next.
            val game = SingleGame(currentQuestionIndex = from, timerState = 60, currentTask = task)
            game.fallback()
            assertEquals(to, game.currentQuestionIndex)
            assertFalse(game.inGame)
        }
    }

    @Test
    fun lifelinesWorkOnceAndOnlyInGame() {
        val game = SingleGame(timerState = 60, currentTask = task)
        // The half helper hides two buttons, which must differ from each other and from the right
        // answer at index 2.
        val half = game.useHalfHelp()!!
        assertTrue(half.hideButton0 != 2 && half.hideButton1 != 2 && half.hideButton0 != half.hideButton1)
        // A second use returns null instead of hiding two more buttons.
        assertNull(game.useHalfHelp())
        assertTrue(game.usePhoneHelp())
        assertFalse(game.usePhoneHelp())

        // Once stopped, a lifeline that was never used is still refused.
        game.stop()
        assertFalse(game.useAudienceHelp())
        // Restart gives back every lifeline and sets the timer to the new value of 30.
        game.restart(30, task)
        assertTrue(game.useAudienceHelp())
        assertEquals(30, game.timerState)
    }

    @Test
    fun savedGameJsonRoundTrip() {
        // The arguments in order: index 7, half used, phone unused, audience used, host 3, timer
        // 42, the task and chosen answer 1.
        val game = SingleGame(7, true, false, true, 3, 42, task, 1)
        val copy = createGame(game.createJson())
        assertEquals(7, copy.currentQuestionIndex)
        assertTrue(copy.halfUsed && !copy.phoneUsed && copy.audienceHelpUsed)
        assertEquals(3, copy.hostIndex)
        assertEquals(42, copy.timerState)
        assertEquals(1, copy.chosenAnswer)
        assertEquals(task.question, copy.currentTask.question)
        // Arrays are compared as lists, because array equality only checks identity.
        assertEquals(task.answers.toList(), copy.currentTask.answers.toList())
        assertEquals(2, copy.getRightAnswerIndex())
    }
}
