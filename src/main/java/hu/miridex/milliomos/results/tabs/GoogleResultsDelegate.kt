package hu.miridex.milliomos.results.tabs

/**
 * Host callbacks that supply sign-in state and handle GoogleResults button clicks.
 */
interface GoogleResultsDelegate {
	fun getUserName(): String
	fun isSignedIn(): Boolean
	fun onLeaderboardsButtonClicked()
	fun onAchievementsButtonClicked()
	fun onSignInButtonClicked()
	fun onSignOutButtonClicked()
}
