package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that either scrolls sideways (marquee) or ends in an ellipsis.
 */
public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontalScrollable(true);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        if (scrollable) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setMarqueeRepeatLimit(-1);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        // A TextView runs its marquee only while focused or selected.
        setSelected(scrollable);
    }
}
