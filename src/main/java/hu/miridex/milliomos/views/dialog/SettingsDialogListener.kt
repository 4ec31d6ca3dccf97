/*
 * Callbacks the settings panel sends, added to the inherited DialogListener ones.
 */
package hu.miridex.milliomos.views.dialog

interface SettingsDialogListener : DialogListener {
    fun difficultySettingChanged(index: Int)
    fun answerSecondSettingChanged(index: Int)
    fun soundSettingChanged(on: Boolean)
    fun bgMusicSettingChanged(on: Boolean)
    fun adfreeButtonTap()
}
