/*
 * Callbacks for starting a new game or continuing, added to DialogListener.
 */
package hu.miridex.milliomos.views.dialog

interface SavedGameDialogListener : DialogListener {
    fun newGameButtonTap()
    fun continueButtonTap()
}
