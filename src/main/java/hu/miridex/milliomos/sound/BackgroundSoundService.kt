/*
 * Plays one looping raw audio resource through a single MediaPlayer, with res holding the track id
 * and -1 meaning none. play builds a fresh player for res, onCompletion calls play again so the
 * track repeats, and destroy clears res so later play calls do nothing.
 */
package hu.miridex.milliomos.sound

import android.content.Context
import android.media.MediaPlayer

class BackgroundSoundService(var context: Context, private var res: Int = -1) : MediaPlayer.OnCompletionListener {

    var mediaPlayer: MediaPlayer ?= null

    fun start(res: Int) {
        if (isPlaying()) {
            // A request for the track already playing is ignored.
            if (res == this.res)
                return
            destroy()
        }
        this.res = res
        play()
    }

    fun setRes(res: Int) {
        this.res = res
    }

    fun play() {
        if (res == -1)
            return

        release()

        mediaPlayer = MediaPlayer.create(context, res)
        mediaPlayer?.setVolume(0.3f, 0.3f)
        mediaPlayer?.setOnCompletionListener(this)
        mediaPlayer?.start()
    }

    fun isPlaying() : Boolean {
        mediaPlayer?.let {
            if (it.isPlaying)
                return true
        }
        return false
    }

    // Loops the current track
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        play()
    }

    fun release() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun destroy() {
        res = -1
        release()
    }
}
