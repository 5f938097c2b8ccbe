// Stand-in for ExoPlayer (not the real library): the Player type with its listener and the
// playback state constants ad_lib reads.
package com.google.android.exoplayer2;

public interface Player {

    /** The player has media loaded and can play immediately. */
    int STATE_READY = 3;
    /** The player reached the end of the media. */
    int STATE_ENDED = 4;

    /** Receives player events on the main thread. Every method has an empty default. */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
