/*
 * Image view whose height is its width times a ratio from styled attribute 1, which defaults to 1
 * for a square. If a SquareSize has been set in code, that object chooses the measure specs
 * instead.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.view.square.SquareUtil;

import res.Styleable;

public class SquareImageView extends AppCompatImageView {
	private float squareRatio = 1.0f;
	private SquareUtil.SquareSize square;

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.SQUARE_VIEW);
		squareRatio = typedArray.getFloat(1, 1.0f);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures first at the default sizes for the given specs, so the width the parent allows
		// can be read back.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
		if (square != null) {
			// A SquareSize set from code replaces the ratio, sized as in SquareTextView.
			int[] sizes = square.measure(width, getMeasuredHeight());
			super.onMeasure(sizes[0], sizes[1]);
			return;
		}
		// Example: width 300 and ratio 0.75 give an exact height of 225; the int cast truncates
		// any fraction.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (width * squareRatio), MeasureSpec.EXACTLY));
	}

	/**
	 * Neither setter requests a layout. The new value applies at the next measure pass.
	 */
	public void setSquareRatio(float ratio) {
		this.squareRatio = ratio;
	}

	public void setSquare(SquareUtil.SquareSize square) {
		this.square = square;
	}
}
