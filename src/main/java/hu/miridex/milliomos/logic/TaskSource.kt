/*
 * Supplies a task for each level and the timer length each round starts with.
 */
package hu.miridex.milliomos.logic

import hu.miridex.milliomos.data.Task

interface TaskSource {
    val maxTimerSec: Int
    fun getNextTask(level: Int): Task?
}
