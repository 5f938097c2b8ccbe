// Stand-in for ExoPlayer's time bar (not the real library): a plain View with the constructors
// subclasses call; it draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {

    public DefaultTimeBar(Context context) {
        super(context);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** timebarAttrs is accepted and ignored: this bar has no styling of its own. */
    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr,
            AttributeSet timebarAttrs) {
        super(context, attrs, defStyleAttr);
    }

    /** timebarAttrs is accepted and ignored: this bar has no styling of its own. */
    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr,
            AttributeSet timebarAttrs, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
