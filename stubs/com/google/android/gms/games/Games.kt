// Stand-in for the Google Play Games client (com.google.android.gms:play-services-games),
// which no registry here serves. It is reached only after a Google sign-in, which fails
// without Google Play services: its Task calls return failed tasks, the others do nothing.
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import android.view.View

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Each task fails with the SIGN_IN_REQUIRED status, and the account passed in is ignored, whereas
 * the real clients can complete these tasks for a signed-in account.
 */
private fun <T> notConnected(): Task<T> =
    Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

object Games {
    fun getAchievementsClient(activity: Activity, account: GoogleSignInAccount) = AchievementsClient()
    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount) = LeaderboardsClient()
    fun getEventsClient(activity: Activity, account: GoogleSignInAccount) = EventsClient()
    fun getPlayersClient(activity: Activity, account: GoogleSignInAccount) = PlayersClient()
    fun getGamesClient(activity: Activity, account: GoogleSignInAccount) = GamesClient()
}

class AchievementsClient {
    val achievementsIntent: Task<Intent> get() = notConnected()
    fun unlock(id: String) {}
    fun increment(id: String, numSteps: Int) {}
}

class LeaderboardsClient {
    val allLeaderboardsIntent: Task<Intent> get() = notConnected()
    fun submitScore(leaderboardId: String, score: Long) {}
    fun loadCurrentPlayerLeaderboardScore(leaderboardId: String, span: Int, leaderboardCollection: Int):
            Task<AnnotatedData<LeaderboardScore>> = notConnected()
}

class EventsClient

class PlayersClient {
    val currentPlayer: Task<Player> get() = notConnected()
}

class GamesClient {
    fun setViewForPopups(view: View) {}
    fun setGravityForPopups(gravity: Int) {}
}

class Player(val displayName: String)

class AnnotatedData<T>(private val data: T?) {
    fun get(): T? = data
}
