/*
 * Manages Google Play Games sign-in for MainActivity and reports finished games to achievements
 * and leaderboards. Sign-in runs silently or through the interactive intent, whose result
 * MainActivity passes to onActivityResult. Either path ends in onConnected, which builds the game
 * clients, loads the player's stored scores and display name into activity callbacks and flushes
 * pending items, or in onDisconnected, which drops the clients. onFinishedGame records results in
 * a private in-memory outbox. pushAccomplishments drains the outbox only while signed in with
 * clients present, so anything recorded while disconnected waits for the next onConnected.
 */
package hu.miridex.milliomos

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.Gravity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.EventsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.android.gms.tasks.OnCompleteListener

import hu.miridex.milliomos.logic.SingleGame

/**
 * Google Service class
 */
class GooglePlayGamesHelper(val activity: MainActivity) {
    private val TAG = "DEBUG"
    /**
     * Stays empty until the current-player lookup in onConnected completes, and is set to an empty
     * string if that lookup fails.
     */
    private var mDisplayName = ""

    /**
     * MainActivity compares incoming request codes with this value and forwards only matching
     * results to onActivityResult here.
     */
    val RC_SIGN_IN = 9001
    /**
     * Used when launching the achievements and leaderboard screens; MainActivity does not route
     * results with this code back to this class.
     */
    private val RC_UNUSED = 5001

    /**
     * Pending achievements and scores are held only in memory, so they last as long as this helper
     * instance.
     */
    private val mOutbox = AccomplishmentsOutbox()

    /**
     * Built once with the default games sign-in options and shared by silent sign-in, interactive
     * sign-in and sign-out.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = GoogleSignIn.getClient(activity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build())

    /**
     * Set in onConnected and reset to null in onDisconnected, so callers must expect null while
     * signed out.
     */
    private var mPlayersClient: PlayersClient? = null

    /**
     * Checks only the cached last account, so this can be true before onConnected has created the
     * clients.
     */
    fun isSignedIn(): Boolean {
        return GoogleSignIn.getLastSignedInAccount(activity) != null
    }

    fun signInSilently() {
        Log.d(TAG, "signInSilently()")

        // MainActivity calls this from every onResume, so the clients are rebuilt or dropped on
        // each resume; the listener is bound to the activity's lifecycle.
        mGoogleSignInClient?.silentSignIn()?.addOnCompleteListener(activity,
                OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d(TAG, "signInSilently(): success")
                        onConnected(task.result!!)
                    } else {
                        Log.d(TAG, "signInSilently(): failure", task.exception)
                        onDisconnected()
                    }
                })
    }

    private fun startSignInIntent() {
        // The outcome returns through MainActivity.onActivityResult, which calls this class's
        // onActivityResult.
        activity.startActivityForResult(mGoogleSignInClient!!.signInIntent, RC_SIGN_IN)
    }

    private fun signOut() {
        Log.d(TAG, "signOut()")

        if (!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!")
            return
        }

        // The clients are dropped through onDisconnected whether sign-out succeeded or failed.
        mGoogleSignInClient?.signOut()?.addOnCompleteListener(activity) { task ->
            val successful = task.isSuccessful
            Log.d(TAG, "signOut(): " + if (successful) "success" else "failed")

            onDisconnected()
        }
    }

    fun onShowAchievementsRequested() {
        // Does nothing while signed out because the client is null; a failure to get the intent
        // shows an alert through handleException.
        mAchievementsClient?.achievementsIntent
                ?.addOnSuccessListener { intent -> activity.startActivityForResult(intent, RC_UNUSED) }
                ?.addOnFailureListener { e -> handleException(e) }
    }

    fun onShowLeaderboardsRequested() {
        mLeaderboardsClient?.allLeaderboardsIntent
                ?.addOnSuccessListener { intent -> activity.startActivityForResult(intent, RC_UNUSED) }
                ?.addOnFailureListener { e -> handleException(e) }
    }

    /**
     * Uses the ApiException status code, or 0 for any other exception type, and shows it after a
     * fixed Hungarian prefix in an alert with one OK button.
     */
    private fun handleException(e: Exception) {
        var status = 0
        if (e is ApiException) {
            status = e.statusCode
        }

        val message = "Google Play Games hiba! Hibakód: " + status

        AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton("OK", null)
                .show()
    }

    /**
     * Results go into the outbox before the push is attempted, so a game finished while signed out
     * is still reported after the next connection.
     */
    fun onFinishedGame(allScoreSum: Long, allGameCount: Int, game: SingleGame) {

        updateLeaderboards(allScoreSum, allGameCount)

        checkForAchievements(game)

        updateLeaderboards(allScoreSum, allGameCount)

        pushAccomplishments()
    }

    /**
     * Keeps only the largest values seen since the last push: with 5000 already pending, a call
     * with 3000 leaves 5000, and a call with 8000 replaces it.
     */
    private fun updateLeaderboards(score: Long, gameCount: Int) {
        if (mOutbox.score < score) {
            mOutbox.score = score
        }
        if (mOutbox.gameCount < gameCount) {
            mOutbox.gameCount = gameCount
        }
    }

    private fun checkForAchievements(actualGame: SingleGame) {
        // Exactly index 14 with no lifeline flag set marks genius; any index above 8 marks
        // millionaire and counts one more millionaire game; any index of 0 or more counts one
        // gameplay. For example, index 10 with phoneUsed set gives millionaire and both counts but
        // not genius, and index -1 records nothing.
        if (actualGame.currentQuestionIndex == 14 && !actualGame.phoneUsed &&
                !actualGame.halfUsed && !actualGame.audienceHelpUsed) {
            mOutbox.geniusAchievement = true
        }
        if (actualGame.currentQuestionIndex > 8) {
            mOutbox.millionaireAchievement = true
            mOutbox.millionaireGameCount++
        }
        if (actualGame.currentQuestionIndex > -1) {
            mOutbox.newGameplayCount++
        }
    }

    private fun achievementToast(achievement: String) {
        isSignedIn()
    }

    /**
     * Submits straight to the games-count leaderboard without the outbox, so it has no effect
     * while signed out.
     */
    fun pushGameCount(count: Int) {
        mLeaderboardsClient?.submitScore(activity.getString(R.string.games_leaderboard_id), count.toLong())
    }

    fun pushScore(score: Long) {
        mLeaderboardsClient?.submitScore(activity.getString(R.string.points_leaderboard_id), score)
    }

    private fun pushAccomplishments() {
        // Leaves the whole outbox untouched when any client is missing, so onConnected can send it
        // later.
        if (!isSignedIn() || mAchievementsClient == null || mLeaderboardsClient == null) {
            return
        }
        // Each entry is reset as soon as its call is issued; the task result is not awaited.
        if (mOutbox.geniusAchievement) {
            mAchievementsClient?.unlock(activity.getString(R.string.genius_achievement_id))
            mOutbox.geniusAchievement = false
        }
        if (mOutbox.millionaireAchievement) {
            mAchievementsClient?.unlock(activity.getString(R.string.mill_achievement_id))
            mOutbox.millionaireAchievement = false
        }
        if (mOutbox.millionaireGameCount > 0) {
            // Adds everything counted since the last push in one call, so two pending games
            // increment by 2 before the count returns to 0.
            mAchievementsClient?.increment(activity.getString(R.string.multi_mill_achievement_id), mOutbox.millionaireGameCount)
            mOutbox.millionaireGameCount = 0
        }
        if (mOutbox.newGameplayCount > 0) {
            // One gameplay count advances two separate incremental achievements by the same
            // amount.
            mAchievementsClient?.increment(activity.getString(R.string.routine_player_achievement_id), mOutbox.newGameplayCount)
            mAchievementsClient?.increment(activity.getString(R.string.veteran_player_achievement_id), mOutbox.newGameplayCount)
            mOutbox.newGameplayCount = 0
        }
        if (mOutbox.gameCount > 0) {
            mLeaderboardsClient?.submitScore(activity.getString(R.string.games_leaderboard_id), mOutbox.gameCount.toLong())
            // Resetting to 0 lets the next updateLeaderboards call start its maximum comparison
            // fresh.
            mOutbox.gameCount = 0
        }
        if (mOutbox.score > 0) {
            mLeaderboardsClient?.submitScore(activity.getString(R.string.points_leaderboard_id), mOutbox.score)
            mOutbox.score = 0
        }
    }

    fun getPlayersClient(): PlayersClient? {
        return mPlayersClient
    }

    fun getDisplayName(): String {
        return mDisplayName
    }

    private var mAchievementsClient: AchievementsClient? = null
    private var mLeaderboardsClient: LeaderboardsClient? = null
    private var mEventsClient: EventsClient? = null

    private class AccomplishmentsOutbox {
        internal var geniusAchievement: Boolean = false
        internal var millionaireAchievement: Boolean = false
        internal var millionaireGameCount: Int = 0
        internal var newGameplayCount: Int = 0
        internal var score: Long = 0
        internal var gameCount: Int = 0

        /**
         * Reports whether nothing is pending; onConnected pushes only when this is false.
         */
        internal val isEmpty: Boolean
            get() = (!geniusAchievement && !millionaireAchievement && millionaireGameCount == 0 &&
                    newGameplayCount == 0 && score <= 0 && gameCount <= 0)
    }

    /**
     * requestCode and resultCode are not inspected because MainActivity forwards only RC_SIGN_IN
     * results.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            // getResult throws ApiException when the sign-in failed, which sends control to the
            // catch block.
            val account = task.getResult(ApiException::class.java)
            onConnected(account!!)
        } catch (apiException: ApiException) {
            var message = apiException.message

            // A fixed Hungarian message replaces a null or empty exception message, so the dialog
            // never shows blank text.
            if (message == null || message.isEmpty()) {
                message = "Hiba történt a bejelentkezés során!"
            }
            onDisconnected()

            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNeutralButton("OK", null)
                    .show()
        }

    }

    /**
     * The clients are created first because the score loads, the name lookup and
     * pushAccomplishments further down all depend on them.
     */
    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs")

        mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount)
        mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount)
        mEventsClient = Games.getEventsClient(activity, googleSignInAccount)
        mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount)

        activity.onPlayGamesStateChanged(true)

        // Loads the player's all-time public entry on the points leaderboard; a player with no
        // entry gives a null score, and the activity is not called.
        mLeaderboardsClient?.loadCurrentPlayerLeaderboardScore(
                activity.getString(R.string.points_leaderboard_id),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC
        )?.addOnCompleteListener({ task ->
            if (task.isSuccessful) {
                task.result?.get()?.rawScore?.also {
                    activity.onGoogleScoreLoaded(it)
                }
            }
        })

        // Does the same for the games-count leaderboard, passing the raw value to
        // onGoogleGameCountLoaded.
        mLeaderboardsClient?.loadCurrentPlayerLeaderboardScore(
                activity.getString(R.string.games_leaderboard_id),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC
        )?.addOnCompleteListener({ task ->
            if (task.isSuccessful) {
                task.result?.get()?.rawScore?.also {
                    activity.onGoogleGameCountLoaded(it)
                }
            }
        })

        // The activity is told the name whether or not the lookup succeeded, getting an empty
        // string on failure.
        mPlayersClient?.currentPlayer?.addOnCompleteListener { task ->
            val displayName = if (task.isSuccessful) {
                task.result.displayName
            } else {
                ""
            }
            mDisplayName = displayName
            activity.onHasGoogleUsername(mDisplayName)
        }


        // Anchors the game pop-ups to the activity's content root at the top centre.
        GoogleSignIn.getLastSignedInAccount(activity)?.also {
            Games.getGamesClient(activity, it).also { gamesClient ->
                gamesClient.setViewForPopups(activity.findViewById(android.R.id.content))
                gamesClient.setGravityForPopups(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            }
        }

        // Sends anything that onFinishedGame stored while the clients were missing.
        if (!mOutbox.isEmpty) {
            pushAccomplishments()
        }
    }

    /**
     * Clearing the clients turns their null-guarded calls elsewhere in this class into no-ops
     * until the next onConnected.
     */
    private fun onDisconnected() {
        Log.d(TAG, "onDisconnected()")

        mAchievementsClient = null
        mLeaderboardsClient = null
        mPlayersClient = null
        activity.onPlayGamesStateChanged(false)
    }

    fun onSignInButtonClicked() {
        startSignInIntent()
    }

    fun onSignOutButtonClicked() {
        signOut()
    }

    fun onShowFriendsButtonClicked() {

    }

    fun onBackButtonClicked() {

    }
}
