/*
 * Holds the two answer indices that the half help hides.
 */
package hu.miridex.milliomos.logic

data class HalfHelp(
    val hideButton0: Int,
    val hideButton1: Int,
)
