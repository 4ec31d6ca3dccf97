/*
 * Declares four callbacks that an implementer must provide, none returning a value.
 */
package hu.miridex.milliomos.views

interface TimerListener {

    fun timerTick()

    fun timeShort()

    fun timeOver()

    fun timerSeconds(seconds: Int)

}
