// Stand-in for ExoPlayer's player view (not the real library): a plain FrameLayout that holds
// its player and controller setting and draws no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout {

    private Player player;
    private boolean useController = true;

    public StyledPlayerView(Context context) {
        super(context);
    }

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Player getPlayer() {
        return player;
    }

    /** Attaches the player, or detaches it when null. */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    /** Nothing to resume: this view has no video surface. */
    public void onResume() {
    }

    /** Nothing to pause: this view has no video surface. */
    public void onPause() {
    }
}
