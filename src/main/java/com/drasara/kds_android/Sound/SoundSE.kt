/*
 * Plays short sound effects through a SoundPool held by one shared instance from getInstance. The
 * constructor builds the pool for the running API level, then loads two raw clips and stores their
 * returned sound IDs in the companion fields, which callers pass to playSound. Once close has run,
 * the pool is gone and playSound does nothing.
 */
package com.drasara.kds_android.Sound

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.drasara.kds_android.R

class SoundSE(context: Context) {
    /**
     * Null after close; loadSoundIDs, playSound and close check it before use.
     */
    private var soundPool: SoundPool? = null

    init {
        createSoundPool()
        loadSoundIDs(context)
    }

    private fun createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool()
        } else {
            createOldSoundPool()
        }
    }

    @SuppressLint("NewApi")
    private fun createNewSoundPool(){
        val attributesBuilder = AudioAttributes.Builder()
        attributesBuilder.setUsage(AudioAttributes.USAGE_GAME)
        attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)

        val audioAttributes = attributesBuilder.build()
        val soundPoolBuilder = SoundPool.Builder()
        // At most two clips sound at once; a further play competes for one of these two streams.
        soundPoolBuilder.setMaxStreams(2)
        soundPoolBuilder.setAudioAttributes(audioAttributes)
        soundPool = soundPoolBuilder.build()
    }

    @Suppress("DEPRECATION")
    private fun createOldSoundPool(){
        soundPool = SoundPool(2, AudioManager.STREAM_MUSIC, 0)
    }

    private fun loadSoundIDs(context: Context){
        if(soundPool != null){
            // load returns an ID at once while the clip is still being prepared, so a play right
            // after start-up may be silent.
            SOUND_NEW_ORDER = soundPool!!.load(context, R.raw.decision17, 1)
            SOUND_STATUS_UPDATE = soundPool!!.load(context, R.raw.decision35, 1)
        }
    }

    fun playSound(soundID: Int){
        if(soundPool != null) {
            // Full volume on both channels, priority 1, loop 0 (play once), normal rate.
            soundPool!!.play(soundID, 1f, 1f, 1, 0, 1f)
        }
    }

    fun close(){
        if(soundPool != null){
            soundPool!!.release()
        }
        soundPool = null
    }

    companion object {
        var INSTANCE: SoundSE? = null
        /**
         * The defaults 0 and 1 stand only until the constructor overwrites them with the IDs from
         * load.
         */
        var SOUND_NEW_ORDER = 0
        var SOUND_STATUS_UPDATE = 1

        fun getInstance(context: Context): SoundSE {
            if (INSTANCE == null) {
                INSTANCE = SoundSE(context)
            }
            return INSTANCE!!
        }
    }
}
