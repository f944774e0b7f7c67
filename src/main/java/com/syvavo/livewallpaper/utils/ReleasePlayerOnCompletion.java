package com.syvavo.livewallpaper.utils;

import android.media.MediaPlayer;

/**
 * Releases the {@code MediaPlayer} when the playback gets finished.
 */
class ReleasePlayerOnCompletion implements MediaPlayer.OnCompletionListener {

    /**
     * After this the player cannot be restarted or reused.
     */
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
