/*
 * Text view that draws a line across its bottom edge with the text's own paint, between the left
 * and right padding. lineWidth is 1 dp in pixels and only sets how far above the bottom the line
 * sits.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import util.DensityUtil;

public class UnderlineTextView extends AppCompatTextView {
	private float lineWidth;

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineWidth = DensityUtil.dpToPx(context, 1f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: height 100 and lineWidth 3 give y = 100 - 1.5 - 0.5 = 98.
		float y = getHeight() - lineWidth / 2 - 0.5f;
		canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, getPaint());
	}
}
