/*
 * Adds a clear-stats callback to the back and sound callbacks.
 */
package hu.miridex.milliomos.views.dialog

interface ClearStatsDialogListener : DialogListener {
    fun onClearStatsButtonClick()
}
