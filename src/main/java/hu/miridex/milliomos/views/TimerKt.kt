/*
 * Declares two internal constants visible throughout this module.
 */
@file:JvmName("TimerKt")

package hu.miridex.milliomos.views

internal const val ONE_SECOND = 1000L

internal const val LATE = 20
