package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, then scrolls.
 */
public class LyricScrollView extends ScrollView {
    private int maxHeight;

    public LyricScrollView(Context context) {
        super(context);
    }

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param px the largest height; 0 or less means no limit
     */
    public void setMaxHeight(int px) {
        this.maxHeight = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
