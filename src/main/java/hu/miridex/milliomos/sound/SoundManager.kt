/*
 * Loads a fixed set of short effects into a SoundPool in the background and plays them on demand.
 * create builds a pool of up to three streams and starts SoundLoadTask, which loads every
 * SoundType and stores each returned sample id on its enum entry; onLoadComplete then matches ids
 * back to entries and flags them loaded. playSoundEffect plays only flagged entries and does
 * nothing before create or after release.
 */
package hu.miridex.milliomos.sound

import android.content.Context
import android.media.SoundPool
import android.os.AsyncTask
import android.util.Log
import hu.miridex.milliomos.R
import java.lang.ref.WeakReference

class SoundManager(context : Context) : SoundPool.OnLoadCompleteListener {

    enum class SoundType {
        ALARM, APPLAUSE, AUDIENCE_HELP, CHEQUE, CHOOSE, CLEAR, CLICK, GAME_START,
            GOOD_ANSWER_L1, GOOD_ANSWER_L2, GOOD_ANSWER_L3, HALF_HELP, LEVEL_CLICK, LEVEL_FALL, LEVEL_UP,
            NOTI, PHONE_HELP, PHONE_RING, SHOW_QUESTION, STOP, STOP_DECISION, SUSPENSE,
        TICK, WRONG_ANSWER;

        /**
         * Held on the enum constant itself, so it is shared by every SoundManager instance; 0
         * until loading assigns an id.
         */
        var mySoundId: Int = 0
        var isLoaded: Boolean = false

        fun getWavResourceId(): Int {
            return when (this) {
                ALARM -> R.raw.alarm
                APPLAUSE -> R.raw.applause
                AUDIENCE_HELP -> R.raw.audience
                CHEQUE -> R.raw.cheque
                CHOOSE -> R.raw.choose
                CLEAR -> R.raw.clear
                CLICK -> R.raw.click
                GAME_START -> R.raw.game_start
                GOOD_ANSWER_L3 -> R.raw.success_2
                GOOD_ANSWER_L1 -> R.raw.success_0
                GOOD_ANSWER_L2 -> R.raw.good_answer_final
                HALF_HELP -> R.raw.half
                LEVEL_CLICK -> R.raw.level_click
                LEVEL_FALL -> R.raw.level_fall
                LEVEL_UP -> R.raw.level_change
                NOTI -> R.raw.noti
                PHONE_HELP -> R.raw.phone
                PHONE_RING -> R.raw.phone_ring
                SHOW_QUESTION -> R.raw.show_question
                STOP -> R.raw.stop
                STOP_DECISION -> R.raw.stop_final
                SUSPENSE -> R.raw.suspense
                TICK -> R.raw.tick
                WRONG_ANSWER -> R.raw.wrong_answer
            }
        }

        fun getVolume(): Float {
            return when (this) {
                GAME_START -> 0.6f
                PHONE_RING -> 0.6f
                else -> 0.9f
            }
        }

        companion object {
            /**
             * Linear search over all entries; returns the first with a matching id, or null if
             * none matches.
             */
            fun getSoundWithId(id: Int): SoundType? {
                SoundType.values().forEach {
                    if (it.mySoundId == id) {
                        return it
                    }
                }
                return null
            }
        }
    }

    var mySoundPool : SoundPool? = null
    /**
     * Weak reference, so the manager does not keep the context alive; the load task reads the
     * context through here.
     */
    var contextRef : WeakReference<Context> = WeakReference<Context>(context)

    fun playSoundEffect(soundType: SoundType) {
        if (mySoundPool == null)
            return
        try {
            if (soundType.isLoaded) {
                val volume = soundType.getVolume()
                // Priority 0, no repeat (loop 0) and normal playback rate 1.
                mySoundPool?.play(soundType.mySoundId, volume, volume, 0, 0, 1F)
            }
        }catch(e: Exception) {
            Log.d("DEBUG", "Error while playing sound: ${e.message}")
        }
    }

    fun create() {
        mySoundPool = SoundPool.Builder().setMaxStreams(3).build()
        SoundLoadTask(this).execute()

    }

    fun release() {
        mySoundPool?.release()
        mySoundPool = null
    }

    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        // Status 0 means the sample loaded; any other status leaves the entry unflagged, so
        // playSoundEffect skips it.
        if (status == 0) {
            val soundType = SoundType.getSoundWithId(sampleId)
            soundType?.isLoaded = true
        } else {
            Log.d("DEBUG", "Error while loading sound $sampleId, status $status")
        }
    }

    class SoundLoadTask(soundManager: SoundManager) : AsyncTask<Void, Void, Void>() {

        /**
         * Weak, so a pending task does not keep the manager alive; if it is gone, manager is null
         * and the loop below returns at once.
         */
        var soundManagerRef : WeakReference<SoundManager> = WeakReference(soundManager)

        override fun doInBackground(vararg voids: Void): Void? {
            val manager = soundManagerRef.get()
            val context = manager?.contextRef?.get()
            // Registered before the loads below so their completions reach onLoadComplete.
            manager?.mySoundPool?.setOnLoadCompleteListener(manager)

            // Stops loading once the pool has been released
            SoundType.values().forEach {
                manager?.mySoundPool?.let { soundPool ->
                    it.mySoundId = soundPool.load(context, it.getWavResourceId(), 1)
                } ?: return null
            }

            return null
        }
    }
}
