/*
 * Holds the view ids levelLine0 through levelLine14 in array order, so position i holds the id of
 * levelLine i.
 */
@file:JvmName("LevelLinesLayoutKt")

package hu.miridex.milliomos.views

import hu.miridex.milliomos.R

val LEVEL_LINE_IDS = arrayOf(
    R.id.levelLine0, R.id.levelLine1, R.id.levelLine2, R.id.levelLine3,
    R.id.levelLine4, R.id.levelLine5, R.id.levelLine6, R.id.levelLine7,
    R.id.levelLine8, R.id.levelLine9, R.id.levelLine10, R.id.levelLine11,
    R.id.levelLine12, R.id.levelLine13, R.id.levelLine14
)
