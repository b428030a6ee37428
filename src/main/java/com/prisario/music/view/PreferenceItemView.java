/*
 * Draws a settings row onto its own canvas, with no child views. The constructor reads the title
 * from android:text and the colours from the theme. onMeasure and onDraw both branch on whether
 * tips is set, so that one field picks the row's height and whether a tips line or a switch is
 * drawn. setTips only ever sets a string, so once a row shows tips it has no switch from then on.
 * The switch mirrors isSelected(), and setSelected reports only real changes.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One row of a settings list, drawn by itself: a title (the layout's android:text) and either a
 * line of tips under it (once setTips is called, e.g. the current choice) or an on/off switch at
 * the end that shows the selected state. A change of the selected state is reported to the
 * listener.
 */
public class PreferenceItemView extends View {
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint switchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;
    private final int accentColor;
    private CharSequence title;
    private String tips;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Only android:text is asked for, so index 0 is the title; it stays null when the
        // attribute is absent, and onDraw then skips it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title = attributes.getText(0);
        attributes.recycle();
        // Each colour falls back to the given default when the theme does not define that
        // attribute.
        TypedArray colors = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.colorAccent});
        titlePaint.setColor(colors.getColor(0, 0xFF333333));
        tipsPaint.setColor(colors.getColor(1, Color.GRAY));
        accentColor = colors.getColor(2, 0xFFFFC52E);
        colors.recycle();
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        tipsPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        setClickable(true);
    }

    /**
     * Shows the text under the title; the row then has no switch.
     */
    public void setTips(int stringRes) {
        tips = getResources().getString(stringRes);
        // Tips raise the measured height from 56dp to 64dp, so a new layout pass is needed as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Compared before super runs, so setting the same state again never calls the listener.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && listener != null) {
            listener.onPreferenceChanged(this, selected);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed height plus padding; resolveSize keeps it within an AT_MOST limit and gives way
        // to an EXACTLY size.
        int height = (int) ((tips != null ? 64 : 56) * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 16 * density;
        float right = getWidth() - getPaddingRight() - 16 * density;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float textRight = right;
        if (tips == null) {
            // The switch: a rounded track with a knob at the end for "on".
            float trackWidth = 36 * density;
            float trackHeight = 14 * density;
            track.set(right - trackWidth, centerY - trackHeight / 2, right, centerY + trackHeight / 2);
            boolean on = isSelected();
            // When on, the track is the accent with its alpha replaced by 0x80: an accent of
            // 0xFFFFC52E gives 0x80FFC52E, a half-transparent track under the opaque knob.
            switchPaint.setColor(on ? (accentColor & 0x00FFFFFF) | 0x80000000 : 0x40808080);
            canvas.drawRoundRect(track, trackHeight / 2, trackHeight / 2, switchPaint);
            switchPaint.setColor(on ? accentColor : 0xFFE0E0E0);
            // The 10dp knob is wider than the 14dp track, so it overhangs the track by 3dp above
            // and below.
            float knobRadius = 10 * density;
            canvas.drawCircle(on ? track.right - knobRadius : track.left + knobRadius, centerY, knobRadius, switchPaint);
            textRight = track.left - 16 * density;
        }
        // Clamped so that a very narrow row gives ellipsize a width of 0, never a negative one.
        float width = Math.max(0, textRight - left);
        if (title != null) {
            CharSequence text = TextUtils.ellipsize(title, titlePaint, width, TextUtils.TruncateAt.END);
            // Alone, the baseline is set so the glyphs centre on centerY; above tips, the title's
            // descent ends 2dp above the centre.
            float y = tips == null ? centerY - (titlePaint.descent() + titlePaint.ascent()) / 2
                    : centerY - 2 * density - titlePaint.descent();
            canvas.drawText(text, 0, text.length(), left, y, titlePaint);
        }
        if (tips != null) {
            CharSequence text = TextUtils.ellipsize(tips, tipsPaint, width, TextUtils.TruncateAt.END);
            // Ascent is negative, so this baseline puts the top of the tips text 2dp below the
            // centre, mirroring the title's gap.
            canvas.drawText(text, 0, text.length(), left, centerY + 2 * density - tipsPaint.ascent(), tipsPaint);
        }
    }

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean selected);
    }
}
