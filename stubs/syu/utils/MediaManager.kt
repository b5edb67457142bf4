// Stand-in for the maker's media utilities: audio focus requests handed on to AudioManager.
package syu.utils

import android.content.Context
import android.media.AudioManager

class MediaManager private constructor(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Suppress("DEPRECATION")
    fun requestAudioFocus(streamType: Int, durationHint: Int, listener: AudioManager.OnAudioFocusChangeListener): Int =
        audioManager.requestAudioFocus(listener, streamType, durationHint)

    companion object {
        /** The name only labels the manager on the head unit. */
        fun createManager(context: Context, name: String) = MediaManager(context)
    }
}
