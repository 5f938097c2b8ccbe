// Stand-in for ExoPlayer (not the real library): a media item that only holds its URI.
package com.google.android.exoplayer2;

public final class MediaItem {

    final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }

    @Override
    public String toString() {
        return "MediaItem(" + uri + ")";
    }
}
