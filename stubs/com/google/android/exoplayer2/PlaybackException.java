// Stand-in for ExoPlayer (not the real library): the error type passed to Player.Listener.onPlayerError.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
