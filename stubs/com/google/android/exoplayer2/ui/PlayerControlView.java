// Stand-in for ExoPlayer's control view (not the real library): a plain FrameLayout that holds
// its player; its children (e.g. a time bar) come from the layout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {

    private Player player;

    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Attaches the player, or detaches it when null. */
    public void setPlayer(Player player) {
        this.player = player;
    }
}
