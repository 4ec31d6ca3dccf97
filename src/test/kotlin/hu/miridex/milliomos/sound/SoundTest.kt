/*
 * Tests sound through Robolectric's shadows of SoundPool and MediaPlayer. Click effects should
 * play only while sound is on. The menu music should play, replace its player each time the track
 * loops, stop and start with its switch, and stop when a game begins. The tests reach the
 * activity's private SoundManager by reflection to get at its pool.
 */
package hu.miridex.milliomos.sound

import android.view.View
import hu.miridex.milliomos.App
import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class SoundTest {
    // The activity's own SoundManager; its sounds load in the background, here at once
    private fun soundManager(activity: MainActivity): SoundManager {
        // The field is private, so reflection is needed to read it.
        val field = MainActivity::class.java.getDeclaredField("soundManager").apply { isAccessible = true }
        return field.get(activity) as SoundManager
    }

    @Test
    fun soundEffectsPlayWhenSoundIsOnAndNotWhenOff() {
        // Runs AsyncTask work at once on the calling thread, so the sounds are loaded before
        // launch returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val activity = App.launch()
        val pool = shadowOf(soundManager(activity).mySoundPool)
        // The shadow pool only plays a sound once it is marked as loaded.
        pool.notifyResourceLoaded(R.raw.click, true)

        App.tap(activity, R.id.settingsButton)
        assertTrue(pool.wasResourcePlayed(R.raw.click))

        // Turns sound off, from its default on state.
        App.dialog()!!.findViewById<View>(R.id.soundSwitch).performClick()
        // Clears the play record so that only taps after the switch count.
        pool.clearPlayed()
        App.tapDialog(R.id.backButton)
        App.tap(activity, R.id.settingsButton)
        assertFalse(pool.wasResourcePlayed(R.raw.click))
    }

    @Test
    fun menuMusicStartsAndStopsWithItsSetting() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Gives every data source empty media info, so the shadow players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Records each player as it is created, so the newest one is always the last in the list.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        val activity = App.launch()
        assertTrue(players.last().isReallyPlaying)
        // Each loop of the track releases the player it replaces
        assertTrue(players.size > 2)
        // Every earlier player must already be released (END).
        assertTrue(players.dropLast(1).all { it.state == ShadowMediaPlayer.State.END })

        App.tap(activity, R.id.settingsButton)
        App.dialog()!!.findViewById<View>(R.id.bgMusicSwitch).performClick()
        // Advances time by 500 ms, so the switch's change takes effect before the state is
        // checked.
        App.idle(500)
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)

        App.dialog()!!.findViewById<View>(R.id.bgMusicSwitch).performClick()
        App.idle(500)
        // Turning the switch back on starts a new player.
        assertTrue(players.last().isReallyPlaying)

        App.tapDialog(R.id.backButton)
        App.tap(activity, R.id.playButton)
        // Starting a game releases the menu music.
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
    }
}
