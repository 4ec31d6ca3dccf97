/*
 * Runs the start menu: inflation collapses its three buttons and six lines to zero vertical scale,
 * and each resume starts the menu music, grows them back after 500 ms and starts the activity's
 * shining after 1200 ms. All delays go through one Handler. Settings and saved-game dialogs are
 * built from MainActivity state and report choices back through the listener overrides, which
 * write into MainActivity. Every navigation first shrinks and disables the elements, then
 * navigates 300 ms later.
 */
package hu.miridex.milliomos.start

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.R
import hu.miridex.milliomos.sound.SoundManager.SoundType
import hu.miridex.milliomos.views.dialog.SavedGameDialog
import hu.miridex.milliomos.views.dialog.SavedGameDialogListener
import hu.miridex.milliomos.views.dialog.SettingsDialog
import hu.miridex.milliomos.views.dialog.SettingsDialogListener

class StartFragment : Fragment(), SettingsDialogListener, SavedGameDialogListener {

    /**
     * Shared by the delayed start-up steps in onResume and the delayed navigation in
     * hideButtonsTemporarily.
     */
    val handler = Handler()
    /**
     * Kept as a field so onPause can pass the same instance to removeCallbacks.
     */
    private val startShiningRunnable = Runnable { mActivity?.startShining() }


    /**
     * Lifecycle callbacks
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_start, container, false)

        // Prepare buttons and lines for animation
        val elements = arrayOf(
            view.findViewById<TextView>(R.id.settingsButton),
            view.findViewById<TextView>(R.id.playButton),
            view.findViewById<TextView>(R.id.statsButton),
            view.findViewById<TextView>(R.id.line0),
            view.findViewById<TextView>(R.id.line1),
            view.findViewById<TextView>(R.id.line2),
            view.findViewById<TextView>(R.id.line3),
            view.findViewById<TextView>(R.id.line4),
            view.findViewById<TextView>(R.id.line5)
        )

        for (element in elements) {
            // Zero scale hides each element until animateButtonsAndLinesIn grows it to 1. The `!!`
            // throws if one of the ids is missing from the layout.
            element!!.scaleY = 0f
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.playButton).setOnClickListener { onGameButtonTap() }
        view.findViewById<View>(R.id.settingsButton).setOnClickListener { onSettingsButtonTap() }
        view.findViewById<View>(R.id.statsButton).setOnClickListener { onResultsButtonTap() }
    }

    override fun onResume() {
        super.onResume()

        if (view == null)
            return

        mActivity?.startBackgroundSound(R.raw.main_bg)

        // Timing example: the grow animation starts at 500 ms and ends at 750 ms, so shining
        // begins 450 ms after the elements are fully shown.
        handler.postDelayed(startShiningRunnable, 1200)
        handler.postDelayed({ animateButtonsAndLinesIn() }, 500)
    }

    fun animateButtonsAndLinesIn() {
        val elements = getButtonsAndLines()

        // getButtonsAndLines returns an empty array once the view is gone, so a late-running post
        // animates nothing.
        for (view in elements) {
            view.animate()
                    .scaleY(1f)
                    .setDuration(250)
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing the stored runnable cancels a shining start that is still pending when pause
        // comes within 1200 ms of resume.
        handler.removeCallbacks(startShiningRunnable)
        mActivity?.stopShining()
    }


    /**
     * Helpers
     */

    val mActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Holds the same nine ids in the same order as onCreateView, so both lists cover the same
     * elements.
     */
    fun getButtonsAndLines(): Array<View> {
        return view?.let {
            arrayOf(
                it.findViewById<View>(R.id.settingsButton),
                it.findViewById<View>(R.id.playButton),
                it.findViewById<View>(R.id.statsButton),
                it.findViewById<View>(R.id.line0),
                it.findViewById<View>(R.id.line1),
                it.findViewById<View>(R.id.line2),
                it.findViewById<View>(R.id.line3),
                it.findViewById<View>(R.id.line4),
                it.findViewById<View>(R.id.line5)
            )
        } ?: emptyArray<View>()
    }


    /**
     * Button tap event handlers
     */

    fun onSettingsButtonTap() {
        playSound(SoundType.CLICK)

        // The click sound has already played, so it is heard even when the dialog cannot open.
        if (context == null || mActivity == null)
            return

        // Inflate dialog
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_settings, null) as SettingsDialog
        // Seeds the dialog with the activity's current values. Changes come back through this
        // fragment's SettingsDialogListener overrides.
        dialogView.initDialog(
                this,
                mActivity!!.answerSecondSettingsIndex,
                mActivity!!.difficultySettingsIndex,
                mActivity!!.soundOn,
                mActivity!!.bgMusicOn,
                mActivity!!.isAdfree)

        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
        mActivity?.showAlertDialog(dialog)
    }

    fun onGameButtonTap() {
        // With a saved game, a notification sound and a continue-or-new dialog are shown.
        // Otherwise a click plays and the game opens at once.
        if (mActivity != null && mActivity!!.hasSavedGame()) {
            // Show Continue / New Game dialog
            playSound(SoundType.NOTI)

            // Inflate new dialog
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_saved_game, null) as SavedGameDialog
            dialogView.initDialog(this)

            val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
            mActivity?.showAlertDialog(dialog)

        } else {
            playSound(SoundType.CLICK)
            showGameFragment()
        }
    }

    fun onResultsButtonTap() {
        playSound(SoundType.CLICK)

        hideButtonsTemporarily(Runnable {
            try {
                // navigate throws when the current destination has no such action, for instance
                // after an earlier navigation already left this screen. The exception is only
                // printed.
                findNavController().navigate(R.id.action_StartFragment_to_ResultFragment)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun showGameFragment() {
        // Navigate to game fragment
        mActivity?.stopBackgroundSound()

        hideButtonsTemporarily(Runnable { navigateToGame() })
    }


    /**
     * Interfaces
     */

    // General

    override fun playSound(soundType: SoundType) {
        mActivity?.playSound(soundType)
    }

    // Settings Dialog related

    override fun soundSettingChanged(on: Boolean) {
        mActivity?.soundOn = on
    }

    override fun bgMusicSettingChanged(on: Boolean) {

        if (mActivity != null) {
            mActivity!!.bgMusicOn = on

            // Turning music back on restarts the menu track rather than resuming a game track.
            if (on)
                mActivity!!.startBackgroundSound(R.raw.main_bg)
            else
                mActivity!!.stopBackgroundSound()
        }
    }

    override fun answerSecondSettingChanged(index: Int) {
        mActivity?.answerSecondSettingsIndex = index
    }

    override fun difficultySettingChanged(index: Int) {
        mActivity?.difficultySettingsIndex = index
    }

    override fun adfreeButtonTap() {
        mActivity?.onAskAdFree()
    }


    // Saved Game Dialog related
    override fun newGameButtonTap() {
        playSound(SoundType.CLICK)
        mActivity?.dismissAlertDialogIfPresent()

        // This removal before the shared navigation path is the only difference from
        // continueButtonTap.
        mActivity?.removeSavedGame(true)

        showGameFragment()
    }

    override fun continueButtonTap() {
        playSound(SoundType.CLICK)
        mActivity?.dismissAlertDialogIfPresent()

        showGameFragment()
    }


    // Back button pressed on any dialog
    override fun dialogBackButtonTap() {
        playSound(SoundType.CLICK)
        // Only closes the dialog, so the menu stays as it was.
        mActivity?.dismissAlertDialogIfPresent()
    }


    /**
     * Animations and navigation
     */

    fun hideButtonsTemporarily(endFunction: Runnable) {
        // Without a view nothing shrinks and endFunction is never posted, so the navigation
        // request is dropped.
        if (view == null)
            return

        // Hide buttons and lines
        val elements = getButtonsAndLines()

        for (view in elements) {
            // Disabling blocks repeat taps during the shrink. withEndAction re-enables each
            // element after 250 ms, but the elements stay at zero scale until the next onResume
            // grows them.
            view.isEnabled = false
            view.animate()
                    .setDuration(250)
                    .scaleY(0f)
                    .withEndAction { view.isEnabled = true }
        }

        // The 300 ms delay gives the 250 ms shrink a 50 ms margin before endFunction runs.
        handler.postDelayed(endFunction, 300)
    }

    fun navigateToGame() {
        try {
            // Guarded the same way as the results navigation, here toward the game destination.
            findNavController().navigate(R.id.action_StartFragment_to_GameFragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
