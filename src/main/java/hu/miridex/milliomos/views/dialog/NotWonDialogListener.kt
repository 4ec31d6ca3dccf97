/*
 * Two choice callbacks, back and new game, added to DialogListener.
 */
package hu.miridex.milliomos.views.dialog

interface NotWonDialogListener : DialogListener {
    fun onBackButtonChosen()
    fun onNewGameButtonChosen()
}
