/*
 * Base dialog callback: a back-button tap, plus everything SoundPlayer requires.
 */
package hu.miridex.milliomos.views.dialog

import hu.miridex.milliomos.sound.SoundPlayer

interface DialogListener : SoundPlayer {
    fun dialogBackButtonTap()
}
