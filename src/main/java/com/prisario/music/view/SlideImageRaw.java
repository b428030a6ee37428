/*
 * Image view that cycles through three drawables every 500 ms while it is attached to a window.
 * The drawables are loaded once in the constructors. A self-rescheduling runnable starts on attach
 * and is removed on detach.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import music.mp3.audioplayer.R;

public class SlideImageRaw extends ImageView {
	/**
	 * Each slot in drawables holds the resource at the same index in drawableIds.
	 */
	private Drawable[] drawables = new Drawable[3];
	private int[] drawableIds = {R.drawable.raw_1, R.drawable.raw_2, R.drawable.raw_3};

	private int currentIndex;

	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// The task reschedules itself before advancing, so the loop runs until
			// removeCallbacks. Since currentIndex starts at 0, the first run shows index 1; after
			// that it goes 2, 0, 1 and so on.
			postDelayed(this, 500);
			currentIndex++;
			if (currentIndex > 2) {
				currentIndex = 0;
			}
			setImageDrawable(drawables[currentIndex]);
		}
	};

	public SlideImageRaw(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadDrawables();
	}

	public SlideImageRaw(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	private void loadDrawables() {
		for (int i = 0; i < drawables.length; i++) {
			drawables[i] = getResources().getDrawable(drawableIds[i]);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(slideTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the task here stops the loop, so a view that is attached again does not run two
		// loops at once.
		removeCallbacks(slideTask);
	}
}
