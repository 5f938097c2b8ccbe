package com.example.ad_lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * ExoPlayer time bar that shows progress but ignores user input.
 */
public class CustomTimeBar extends DefaultTimeBar {

    public CustomTimeBar(Context context) {
        super(context);
    }

    public CustomTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTimeBar(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet timebarAttrs) {
        super(context, attrs, defStyleAttr, timebarAttrs);
    }

    public CustomTimeBar(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet timebarAttrs, int defStyleRes) {
        super(context, attrs, defStyleAttr, timebarAttrs, defStyleRes);
    }

    /**
     * Reports every touch as handled without passing it to DefaultTimeBar, so dragging or tapping
     * never seeks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
