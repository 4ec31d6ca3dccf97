/*
 * Declares a one-method contract for playing a sound selected by SoundManager.SoundType.
 */
package hu.miridex.milliomos.sound

interface SoundPlayer {
    fun playSound(soundType: SoundManager.SoundType)
}
