/*
 * Text view whose measure specs come from a SquareUtil.SquareSize. The SquareSize is built from
 * styled attributes, using an int mode at index 0 and a ratio string at index 1, or from
 * SquareUtil's default when no attributes are given.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.music.view.square.SquareUtil;
import com.prisario.music.view.square.SquareUtil.SquareSize;

import res.Styleable;

public class SquareTextView extends AppCompatTextView {
	private SquareSize square;

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			//resolve attrs
			TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.SQUARE_VIEW);
			// The mode defaults to 0 when the attribute is absent. The ratio string is parsed by
			// SquareUtil.parseRatio.
			square = SquareUtil.create(typedArray.getInt(0, 0), SquareUtil.parseRatio(typedArray.getString(1)));
			typedArray.recycle();
		} else {
			square = SquareUtil.createDefault();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default sizes are set first, so square.measure receives the width and height the parent
		// allows.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int[] sizes = square.measure(width, height);
		// The two values returned by square.measure are used as the width and height measure
		// specs.
		super.onMeasure(sizes[0], sizes[1]);
	}

	/**
	 * No layout is requested here; the new square applies at the next measure.
	 */
	public void setSquare(SquareSize square) {
		this.square = square;
	}
}
