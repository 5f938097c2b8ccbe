// Stand-in for ExoPlayer (not the real library): a player that keeps state but renders nothing.
// Listener callbacks are delivered on the main thread, never from inside the call that caused
// them. Use it from the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExoPlayer build() {
            return new ExoPlayer(context);
        }
    }

    private static final String TAG = "ExoPlayerStandIn";
    private static final int STATE_IDLE = 1;
    /** Duration value while the length of the media is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::reachEnd;

    private MediaItem mediaItem;
    private float volume = 1f;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private boolean released;
    private long durationMs = TIME_UNSET;
    /** Position at anchorRealtimeMs; while playing the position advances with the clock. */
    private long positionMs;
    private long anchorRealtimeMs = SystemClock.elapsedRealtime();

    private ExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Listener listener) {
        if (listener != null && !released) {
            listeners.add(listener);
        }
    }

    /** Replaces the media; if the player was already prepared, the new media is prepared too. */
    public void setMediaItem(MediaItem item) {
        if (released) {
            return;
        }
        mediaItem = item;
        positionMs = 0;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        durationMs = TIME_UNSET;
        handler.removeCallbacks(endRunnable);
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            prepare();
        }
    }

    /**
     * Makes the media ready: STATE_READY is reported to the listeners on the main thread after
     * this returns. The media length is read in the background (android MediaMetadataRetriever);
     * once it is known, playback reports STATE_ENDED when the position reaches it.
     */
    public void prepare() {
        if (released || mediaItem == null || state != STATE_IDLE) {
            return;
        }
        setState(STATE_READY);
        final MediaItem item = mediaItem;
        Thread reader = new Thread(() -> {
            final long d = readDurationMs(context, item.uri);
            if (d != TIME_UNSET) {
                handler.post(() -> {
                    if (!released && item == mediaItem) {
                        durationMs = d;
                        if (positionMs >= d) {
                            seekTo(d);
                        } else {
                            scheduleEnd();
                        }
                    }
                });
            }
        }, "ExoPlayerStandIn-duration");
        reader.setDaemon(true);
        reader.start();
    }

    public void play() {
        if (released) {
            return;
        }
        anchor();
        playWhenReady = true;
        scheduleEnd();
    }

    public void pause() {
        if (released) {
            return;
        }
        anchor();
        playWhenReady = false;
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** True while play was requested, the media is ready and the end is not reached. */
    public boolean isPlaying() {
        return !released && playWhenReady && state == STATE_READY;
    }

    /** Length of the media in milliseconds, or a negative value while it is not known. */
    public long getDuration() {
        return durationMs;
    }

    /** Moves the play position; reaching the known duration ends playback (STATE_ENDED). */
    public void seekTo(long positionMs) {
        if (released || mediaItem == null) {
            return;
        }
        anchor();
        long p = Math.max(0, positionMs);
        boolean known = durationMs != TIME_UNSET;
        if (known && p >= durationMs) {
            this.positionMs = durationMs;
            setState(STATE_ENDED);
        } else {
            this.positionMs = p;
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        }
        scheduleEnd();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    /** Stops playback for good: pending and future listener callbacks are dropped. */
    public void release() {
        if (released) {
            return;
        }
        anchor();
        released = true;
        playWhenReady = false;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private long currentPositionMs() {
        long p = positionMs;
        if (isPlaying()) {
            p += SystemClock.elapsedRealtime() - anchorRealtimeMs;
        }
        if (durationMs != TIME_UNSET && p > durationMs) {
            p = durationMs;
        }
        return p;
    }

    /** Fixes the current position before anything that changes whether the clock runs. */
    private void anchor() {
        positionMs = currentPositionMs();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (isPlaying() && durationMs != TIME_UNSET) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - currentPositionMs()));
        }
    }

    private void reachEnd() {
        if (!released && durationMs != TIME_UNSET) {
            seekTo(durationMs);
        }
    }

    private void setState(final int newState) {
        if (state == newState) {
            return;
        }
        anchor();
        state = newState;
        handler.post(() -> {
            if (released) {
                return;
            }
            for (Listener l : listeners) {
                l.onPlaybackStateChanged(newState);
            }
        });
    }

    private static long readDurationMs(Context context, String uri) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            Uri parsed = Uri.parse(uri);
            String scheme = parsed.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, parsed);
            }
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? TIME_UNSET : Long.parseLong(d.trim());
        } catch (Exception e) {
            Log.w(TAG, "media length unknown for " + uri, e);
            return TIME_UNSET;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing more to free
                }
            }
        }
    }
}
