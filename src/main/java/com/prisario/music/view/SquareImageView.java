package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import res.Styleable;

public class SquareImageView extends AppCompatImageView {
	private float squareRatio = 1.0f;

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.SQUARE_VIEW);
		// The ratio is read from index 1 of SQUARE_VIEW. If unset it is 1, a true square.
		squareRatio = typedArray.getFloat(1, 1.0f);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the parent spec, and height is width × squareRatio. For example, 400 px
		// × 0.5 = 200 px.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (width * squareRatio), MeasureSpec.EXACTLY));
	}

	/**
	 * Takes effect on the next measure pass; no layout is requested here.
	 */
	public void setSquareRatio(float ratio) {
		this.squareRatio = ratio;
	}
}
