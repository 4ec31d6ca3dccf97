/*
 * Keeps game statistics in the private "stats" SharedPreferences file: a game count, a point sum
 * stored as a Long, and per-level counters under keys "L0" to "L14". storeStats updates them after
 * each game and hands the new totals to the activity. The two Google-loaded functions raise the
 * local values to a larger remote value. getStats and getZeroStats build Stats snapshots. Every
 * read of the point sum goes through getStoredPointSum, which first moves a legacy int value to
 * the long key.
 */
package hu.miridex.milliomos.results

import android.content.Context
import android.content.SharedPreferences
import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.data.LEVEL_AMOUNT_SAVED
import hu.miridex.milliomos.data.LEVEL_COUNT
import hu.miridex.milliomos.logic.SingleGame

const val STATS_PREF = "stats"
const val GAME_COUNT = "game_count"
const val POINT_SUM = "point_sum_l"
const val POINT_SUM_INT = "point_sum"

fun storeStats(activity: MainActivity, game: SingleGame) {
	val preferences = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
	val gamePlayed = preferences.getInt(GAME_COUNT, 0)
	val editor = preferences.edit()
		.putInt(GAME_COUNT, gamePlayed + 1)
	var pointSum = getStoredPointSum(preferences)
	// A negative index leaves the point sum and level counters alone, so only the game count
	// grows. For example, index 3 adds LEVEL_AMOUNT_SAVED[3] and increments "L3".
	if (game.currentQuestionIndex > -1) {
		val levelKey = "L${game.currentQuestionIndex}"
		val levelGamePlayed = preferences.getInt(levelKey, 0)
		pointSum += LEVEL_AMOUNT_SAVED[game.currentQuestionIndex]
		editor
			.putLong(POINT_SUM, pointSum)
			.putInt(levelKey, levelGamePlayed + 1)
	}
	editor.apply()

	// pointSum is the stored total, and it includes this game's amount only when one was added
	// above.
	activity.onFinishedGame(pointSum, gamePlayed + 1, game)
}

fun clearStats(activity: MainActivity) {
	val preferences = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
	val editor = preferences.edit()
		.remove(GAME_COUNT)
		.remove(POINT_SUM)
	(0..14).forEach { editor.remove("L$it") }
	editor.apply()
}

fun hasStats(activity: MainActivity): Boolean {
	val preferences = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
	return preferences.getInt(GAME_COUNT, 0) > 0

}

fun onGoogleScoreLoadedStats(score: Long, activity: MainActivity): Long {
	val preferences = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
	val pointSum = getStoredPointSum(preferences)
	// Returns 0 when the remote score is larger and replaces the local sum. Otherwise it returns
	// the local sum unchanged.
	return if (pointSum < score) {
		preferences.edit()
			.putLong(POINT_SUM, score)
			.apply()
		0
	} else {
		pointSum
	}
}

fun onGoogleGameCountLoadedStats(gameCount: Long, activity: MainActivity): Int {
	val preferences = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
	val storedGameCount = preferences.getInt(GAME_COUNT, 0)
	// Same rule as the score: 0 means the remote count was adopted, and toInt truncates counts
	// beyond Int range.
	return if (storedGameCount < gameCount) {
		preferences.edit()
			.putInt(GAME_COUNT, gameCount.toInt())
			.apply()
		0
	} else {
		storedGameCount
	}
}


// Migrates a legacy int point sum to the long key on first read
private fun getStoredPointSum(preferences: SharedPreferences): Long {
	return if (preferences.contains(POINT_SUM_INT)) {
		val pointSum = preferences.getInt(POINT_SUM_INT, 0).toLong()
		preferences.edit()
			.remove(POINT_SUM_INT)
			.putLong(POINT_SUM, pointSum)
			.commit()
		pointSum
	} else {
		preferences.getLong(POINT_SUM, 0)
	}
}

fun getStats(activity: MainActivity?): Stats? {
	if (activity == null) {
		return null
	}
	val preferences = activity.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE)
	val levelCounts = IntArray(LEVEL_COUNT)
	(levelCounts.indices).forEach { levelCounts[it] = 0 }
	(0..14).forEach { levelCounts[it] = preferences.getInt("L$it", 0) }
	val gameCount = preferences.getInt(GAME_COUNT, 0)
	// The snapshot scales the stored sum by 1000, so a stored 25 becomes 25000.
	val pointSum = getStoredPointSum(preferences) * 1000
	return Stats(gameCount, pointSum, levelCounts)
}

fun getZeroStats(): Stats {
	val levelCounts = IntArray(LEVEL_COUNT)
	(levelCounts.indices).forEach { levelCounts[it] = 0 }
	return Stats(0, 0, levelCounts)
}
