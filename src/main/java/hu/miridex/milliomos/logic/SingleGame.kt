/*
 * Tracks one game's state: the question index, which of the three helps are spent, a host index
 * drawn from 0 to 5, the timer, the current task and the chosen answer. Each help can be taken
 * once, and only while inGame is true. nextRound asks a TaskSource for the next level's task and
 * resets the timer. fallback and stop end the game and move the index back to the level that is
 * kept, while restart resets everything for a new game. createJson writes this state under the
 * keys that createGame reads back.
 */
package hu.miridex.milliomos.logic

import hu.miridex.milliomos.data.Task
import org.json.JSONObject
import kotlin.random.Random

class SingleGame(
    var currentQuestionIndex: Int = 0,
    var halfUsed: Boolean = false,
    var phoneUsed: Boolean = false,
    var audienceHelpUsed: Boolean = false,
    var hostIndex: Int = Random.nextInt(6),
    var timerState: Int,
    var currentTask: Task,
    var chosenAnswer: Int = -1,
) {

    var inGame: Boolean = true

    // Drops back to the last guaranteed level
    fun fallback() {
        inGame = false

        // Example: a loss at index 7 sets 4, a loss at 12 sets 9, and any index from 0 to 4 sets
        // -1.
        when (currentQuestionIndex) {
            in 0..4 -> {
                currentQuestionIndex = -1
            }
            in 5..9 -> {
                currentQuestionIndex = 4
            }
            else -> {
                currentQuestionIndex = 9
            }
        }
    }

    fun restart(timerState: Int, currentTask: Task) {
        inGame = true
        currentQuestionIndex = 0
        halfUsed = false
        phoneUsed = false
        audienceHelpUsed = false
        chosenAnswer = -1
        hostIndex = Random.nextInt(6)

        this.timerState = timerState
        this.currentTask = currentTask
    }

    /**
     * Returns the two answers to hide, or null when the game is over or this help was already
     * used. The flag is set before the answers are drawn.
     */
    fun useHalfHelp() =
        checkInGameAndHelpNotUsed(halfUsed)?.let {
            halfUsed = true
            createHalfHelp()
        }

    /**
     * True only if the help was still free and the game was running. let yields Unit here, so
     * comparing the result with null turns it into a Boolean.
     */
    fun usePhoneHelp() = checkInGameAndHelpNotUsed(phoneUsed)?.let {
        phoneUsed = true
    } != null


    fun useAudienceHelp() = checkInGameAndHelpNotUsed(audienceHelpUsed)?.let {
        audienceHelpUsed = true
    } != null

    fun getRightAnswerIndex() = currentTask.rightAnswerIndex

    val hasNoHelp
        get() = audienceHelpUsed && halfUsed && phoneUsed

    /**
     * The index is incremented before the fetch, so from index 0 the source is asked for level 1.
     * The !! throws if the source has no task for that level.
     */
    fun nextRound(taskSource: TaskSource) {
        timerState = taskSource.maxTimerSec
        currentTask = taskSource.getNextTask(++currentQuestionIndex)!!
    }

    /**
     * Drops the right answer from the four slots, shuffles the other three and keeps two, so the
     * right answer is never hidden.
     */
    private fun createHalfHelp(): HalfHelp {
        val data = arrayOf(0, 1, 2, 3)

        return data
            .filterNot { it == currentTask.rightAnswerIndex }
            .shuffled()
            .take(2)
            .let { HalfHelp(it[0], it[1]) }
    }

    fun createJson() = JSONObject().also {
        it.put(CURRENT_QUESTION_INDEX, currentQuestionIndex)
        it.put(HALF_HELP_USED, halfUsed)
        it.put(PHONE_HELP_USED, phoneUsed)
        it.put(AUDIENCE_HELP_USED, audienceHelpUsed)
        it.put(HOST_INDEX, hostIndex)
        it.put(TIMER_STATE, timerState)
        it.put(CURRENT_TASK, currentTask.getJson())
        it.put(CHOSEN_ANSWER, chosenAnswer)
    }

    /**
     * Unlike fallback, this steps back just one level: stopping at 6 leaves 5, and an index of 0
     * stays 0.
     */
    fun stop() {
        inGame = false
        if (currentQuestionIndex > 0)
            currentQuestionIndex--
    }

    /**
     * Unit means the help may be used; null skips the callers' let blocks.
     */
    private fun checkInGameAndHelpNotUsed(used: Boolean) = if (!used && inGame) Unit else null
}
