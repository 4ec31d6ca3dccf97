/*
 * Builds and shows the game's modal dialogs (stop, audience help, phone help, not won) by
 * inflating a layout into a custom view, initializing it with this handler as its listener, and
 * handing it to the activity inside an AlertDialog. Button taps in those views call back here.
 * Each callback dismisses the current dialog with a click sound, then tells the fragment how the
 * game continues. All sounds are forwarded to the fragment.
 */
package hu.miridex.milliomos.game

import android.os.Handler
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.R
import hu.miridex.milliomos.sound.SoundManager
import hu.miridex.milliomos.views.dialog.AudienceHelpDialog
import hu.miridex.milliomos.views.dialog.NotWonDialog
import hu.miridex.milliomos.views.dialog.NotWonDialogListener
import hu.miridex.milliomos.views.dialog.PhoneHelpDialog
import hu.miridex.milliomos.views.dialog.StopDialog
import hu.miridex.milliomos.views.dialog.StopDialogListener

class GameDialogHandler(
    private val fragment: GameFragment,
    private val view: View,
    private val handler: Handler,
): StopDialogListener, NotWonDialogListener {

    fun showStopDialog(stopLevel: Int) {
        // Returns without showing anything if the fragment has no context, so the requireContext
        // call below cannot throw.
        fragment.context ?: return
        playSound(SoundManager.SoundType.STOP)
        val dialog = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_stop, null) as StopDialog
        dialog.initStopDialog(this@GameDialogHandler, stopLevel)
        makeAndShowDialog(dialog)
    }

    fun showAudienceHelpDialog(rightAnswerIndex: Int, level: Int) {
        fragment.context ?: return
        val dialog = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_audience_help, null) as AudienceHelpDialog
        dialog.initDialog(this@GameDialogHandler,
            getAudienceHelpPercents(rightAnswerIndex, level)
        )
        makeAndShowDialog(dialog)
    }

    fun showPhoneDialog(rightAnswerIndex: Int, level: Int) {
        fragment.context ?: return
        val dialog = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_phone_help, null) as PhoneHelpDialog
        dialog.initDialog(this@GameDialogHandler,
            getPhoneHelpText(rightAnswerIndex, level)
        )
        makeAndShowDialog(dialog)
        // The ring sound plays ANSWER_SHOW_DELAY after the dialog is handed to the activity,
        // posted on the shared handler.
        handler.postDelayed({
            playSound(SoundManager.SoundType.PHONE_RING)
        }, ANSWER_SHOW_DELAY)
    }

    /**
     * setCancelable(false) means the dialog closes only through dismissDialog, so one of the
     * listener callbacks must run for it to go away.
     */
    private fun makeAndShowDialog(customView: View) {
        val alertDialog = AlertDialog.Builder(fragment.requireContext())
            .setView(customView)
            .setCancelable(false)
            .create()
        // If the activity reference is null, the dialog is built but never shown.
        fragment.mActivity?.showAlertDialog(alertDialog)
    }

    fun showWonNothingDialog() {
        fragment.context ?: return
        val dialog = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_not_won, null) as NotWonDialog
        dialog.initDialog(this@GameDialogHandler)
        makeAndShowDialog(dialog)
    }

    override fun onStopButtonTap() {
        dismissDialog()
        fragment.onStopGame()
    }

    /**
     * Unlike the other callbacks, this one notifies the fragment before the dialog is dismissed.
     */
    override fun dialogBackButtonTap() {
        fragment.onDialogClosed()
        dismissDialog()
    }

    override fun onBackButtonChosen() {
        dismissDialog()
        fragment.exitGame()
    }

    override fun onNewGameButtonChosen() {
        dismissDialog()
        fragment.restartGame()
    }

    fun dismissDialog() {
        // The click sound plays before dismissal is handed to the activity, even when the activity
        // reference is null.
        playSound(SoundManager.SoundType.CLICK)
        fragment.mActivity?.dismissAlertDialogIfPresent()
    }

    override fun playSound(soundType: SoundManager.SoundType) = fragment.playSound(soundType)
}
