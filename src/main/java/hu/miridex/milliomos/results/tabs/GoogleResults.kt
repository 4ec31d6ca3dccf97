/*
 * Custom layout that shows the Google sign-in state and passes its button clicks to a
 * GoogleResultsDelegate. initialize stores the delegate, sets the signed-in or signed-out view
 * from it, and then wires four click listeners. updateUI switches between the sign-in and sign-out
 * bars, and enables or dims the leaderboard and achievement buttons together. setUserName fills
 * the greeting label.
 */
package hu.miridex.milliomos.results.tabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.common.SignInButton
import hu.miridex.milliomos.R

class GoogleResults : ConstraintLayout {
	// region Initializers
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context, attrs, defStyleAttr
	)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
			super(context, attrs, defStyleAttr, defStyleRes)
	// endregion

	var delegate: GoogleResultsDelegate? = null

	fun initialize(pDelegate: GoogleResultsDelegate) {
		delegate = pDelegate
		// Runs before setUserName, so the label clearing done for a signed-out state does not wipe
		// the name set next.
		updateUI(!pDelegate.isSignedIn())
		setUserName(pDelegate.getUserName())

		findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
			delegate?.onSignInButtonClicked()
		}

		findViewById<Button>(R.id.sign_out_button).setOnClickListener {
			delegate?.onSignOutButtonClicked()
		}

		findViewById<AppCompatTextView>(R.id.leaderboardsButton).setOnClickListener {
			delegate?.onLeaderboardsButtonClicked()
		}

		findViewById<AppCompatTextView>(R.id.achievementsButton).setOnClickListener {
			delegate?.onAchievementsButtonClicked()
		}
	}

	fun setUserName(name: String) {
		// An empty name clears the label instead of showing a bare greeting.
		if (name != "") {
			findViewById<AppCompatTextView>(R.id.userName).text = "Üdv, $name!"
		} else {
			findViewById<AppCompatTextView>(R.id.userName).text = ""
		}
	}

	/**
	 * true means signed out: the sign-in bar is shown, both buttons are disabled and the image is
	 * dimmed to 0.5 alpha; false reverses each of these.
	 */
	fun updateUI(showSignInButton: Boolean) {
		if (showSignInButton) {
			findViewById<AppCompatTextView>(R.id.userName).text = ""
		}

		findViewById<LinearLayout>(R.id.sign_in_bar).visibility =
			if (showSignInButton) View.VISIBLE else View.GONE
		findViewById<LinearLayout>(R.id.sign_out_bar).visibility =
			if (showSignInButton) View.GONE else View.VISIBLE


		setLeaderboardButton(!showSignInButton)
		setAchievementsButton(!showSignInButton)

		findViewById<AppCompatImageView>(R.id.resultsImage).alpha =
			if (showSignInButton) 0.5f else 1.0f
	}

	fun setLeaderboardButton(enabled: Boolean) {
		findViewById<AppCompatTextView>(R.id.leaderboardsButton).isEnabled = enabled
		findViewById<AppCompatTextView>(R.id.leaderboardsButton).alpha =
			if (enabled) 1.0f else 0.5f
	}

	fun setAchievementsButton(enabled: Boolean) {
		findViewById<AppCompatTextView>(R.id.achievementsButton).isEnabled = enabled
		findViewById<AppCompatTextView>(R.id.achievementsButton).alpha =
			if (enabled) 1.0f else 0.5f
	}

}
