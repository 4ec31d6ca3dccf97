/*
 * Adds the stop confirmation to the inherited DialogListener callbacks.
 */
package hu.miridex.milliomos.views.dialog

interface StopDialogListener : DialogListener {
    fun onStopButtonTap()
}
