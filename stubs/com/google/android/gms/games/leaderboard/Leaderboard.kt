// Stand-in for the Google Play Games leaderboard types (play-services-games, not served here).
package com.google.android.gms.games.leaderboard

object LeaderboardVariant {
    const val TIME_SPAN_ALL_TIME = 2
    const val COLLECTION_PUBLIC = 0
}

/**
 * Here this is a class built from the score; in the library, LeaderboardScore is an interface.
 */
class LeaderboardScore(val rawScore: Long)
