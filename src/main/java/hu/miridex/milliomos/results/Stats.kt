/*
 * Snapshot of results: games played, points won and games per level.
 */
package hu.miridex.milliomos.results

data class Stats(
	val gameCount: Int,
	val pointSum: Long,
	val levelGameCounts: IntArray
)
