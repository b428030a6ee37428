/*
 * Horizontal seek bar whose progress snaps to multiples of stepSize between 0 and maxProgress,
 * with a thumb drawn at every step. onSizeChanged works out the track, progress and thumb
 * rectangles from the size and padding. onDraw paints the track, then the filled part, then the
 * step thumbs, in that order. Touch moves and releases turn x into a snapped progress and notify
 * the listener only when it changes. Touch down and release or cancel also report the touch state.
 * setProgress snaps the same way but does not notify.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import res.Styleable;
import util.AppLog;
import util.TintUtil;

public class StepSeekBar extends View {

	private static final String TAG = "StepSeekBar";

	/**
	 * The track is inset by half a thumb on each side, so the first and last step thumbs center on
	 * the track's ends.
	 */
	private Rect trackBounds = new Rect();
	private Rect progressBounds = new Rect();
	private Rect thumbBounds = new Rect();

	// Attrs
	private Drawable backgroundThumb;
	private Drawable stepThumb;
	private Drawable progressDrawable;
	/**
	 * stepSize must not be 0, because drawing, measuring and snapping all divide by it.
	 * maxProgress / stepSize gives the number of step intervals.
	 */
	private int maxProgress;
	private int progress;
	private int stepSize;
	private int thumbSize;
	private int trackHeight;
	/**
	 * A value of -1 means unset. Otherwise onMeasure replaces fixedWidth with the available width
	 * times this ratio.
	 */
	private float widthRatio;

	/**
	 * The width of one step interval, used only when the width spec is AT_MOST.
	 */
	private int fixedWidth;
	private OnStepChangedListener stepListener;

	public StepSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults when attributes are absent: step 5, max 100, progress 0, thumb 48 px, track 6
		// px, step width 128 px.
		TypedArray typedArray = getResources().obtainAttributes(attrs, Styleable.STEP_SEEK_BAR);
		backgroundThumb = typedArray.getDrawable(1);
		stepThumb = typedArray.getDrawable(8);
		progressDrawable = typedArray.getDrawable(4);
		progress = typedArray.getInt(3, 0);
		maxProgress = typedArray.getInt(2, 100);
		stepSize = typedArray.getInt(0, 5);
		thumbSize = typedArray.getDimensionPixelSize(9, 48);
		trackHeight = typedArray.getDimensionPixelSize(5, 6);
		fixedWidth = typedArray.getDimensionPixelSize(6, 128);
		widthRatio = typedArray.getFloat(7, -1);
		typedArray.recycle();
	}

	private void drawBackground(Canvas canvas) {
		if (progressDrawable == null) {
			return;
		}
		Drawable drawable;
		if (progressDrawable instanceof LayerDrawable) {
			// For a LayerDrawable, only the layer with the background id is drawn. If that layer
			// is missing, no track is drawn.
			drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.background);
			if (drawable == null) {
				return;
			}
			drawable.setBounds(trackBounds);
		} else {
			progressDrawable.setBounds(trackBounds);
			drawable = progressDrawable;
		}
		drawable.draw(canvas);
	}

	private void drawProgress(Canvas canvas) {
		if (isEnabled() && progressDrawable != null && progress > 0) {
			// Example: progress 30, max 100 and a 400 px track put the filled part's right edge
			// 120 px past the track's left edge.
			progressBounds.right = progressBounds.left + (int) ((float) progress / maxProgress * trackBounds.width());
			Drawable drawable;
			if (progressDrawable instanceof LayerDrawable) {
				drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
				if (drawable == null) {
					return;
				}
				if (drawable instanceof ClipDrawable) {
					drawable.setBounds(trackBounds);
					// ClipDrawable levels run from 0 to 10000, so the same example gives 120 *
					// 10000 / 400 = 3000.
					drawable.setLevel((int) (progressBounds.width() * 10000f) / trackBounds.width());
				} else {
					drawable.setBounds(progressBounds);
				}
			} else {
				progressDrawable.setBounds(progressBounds);
				drawable = progressDrawable;
			}
			drawable.draw(canvas);
		}
	}

	private void drawSteps(Canvas canvas) {
		// Example: max 100 and step 5 give 20 intervals and 21 thumbs. Thumb i starts at
		// paddingLeft + i * stepWidth, which centers it on trackLeft + i * stepWidth.
		int stepCount = maxProgress / stepSize;
		float stepWidth = (float) trackBounds.width() / stepCount;
		Drawable stepDrawable;
		int currentStep = progress / stepSize;
		for (int step = 0; step <= stepCount; step++) {
			thumbBounds.offsetTo((int) (getPaddingLeft() + step * stepWidth), thumbBounds.top);
			// Only the current step uses stepThumb; every other step uses backgroundThumb. With
			// progress 30 and step 5, the current step is 6: steps 0 to 6 are drawn checked when
			// enabled, and steps 7 to 20 use the default state.
			stepDrawable = currentStep < step ? backgroundThumb : (currentStep == step ? stepThumb : backgroundThumb);
			if (stepDrawable != null) {
				stepDrawable.setState((isEnabled() && currentStep >= step) ? TintUtil.STATE_CHECKED : TintUtil.STATE_DEFAULT);
				stepDrawable.setBounds(thumbBounds);
				// getCurrent draws the child chosen by the state, for example in a state list
				// drawable.
				stepDrawable.getCurrent().draw(canvas);
			}
		}
	}

	private void updateProgressFromTouch(float x, float y) {
		// x is measured from the track's left edge, scaled to 0..maxProgress and clamped, then
		// rounded to the nearest step. Example: track left 24, width 400 and x 150 give 126 / 400
		// * 100 = 31.5, which rounds to 32; 32 / 5 = 6.4 rounds to 6, so progress becomes 30.
		int touchProgress = Math.min(Math.max(0, Math.round((x - trackBounds.left) / trackBounds.width() * maxProgress)), maxProgress);
		int stepProgress = Math.round((float) touchProgress / stepSize) * stepSize;
		if (AppLog.DEBUG) {
			Log.e(TAG, "handleUpTouch-->progress:" + touchProgress + " stepProgress:" + stepProgress);
		}
		if (stepProgress != progress) {
			progress = stepProgress;
			// Progress is updated before the listener runs, so the listener sees the new value.
			postInvalidate();
			if (stepListener != null) {
				stepListener.onStepChanged(this, progress);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawProgress(canvas);
		drawSteps(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (widthRatio != -1) {
			int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
			// Example: a ratio of 0.1 with 1080 px available sets fixedWidth to 108. This replaces
			// the attribute value for later passes.
			fixedWidth = (int) (availableWidth * widthRatio);
		}

		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			int stepCount = maxProgress / stepSize;
			// Only an AT_MOST spec is resized, and the result is capped by the available size.
			// Example: 20 * 128 + 48 = 2608 px is cut to 1080. EXACTLY and UNSPECIFIED specs pass
			// through unchanged.
			int width = (fixedWidth * stepCount) + thumbSize + getPaddingLeft() + getPaddingRight();
			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (AppLog.DEBUG) {
				Log.e(TAG, "mMaxWidth:" + maxWidth + " width:" + width);
			}
			width = (maxWidth > 0 && width > maxWidth ? maxWidth : width);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// The desired height is the thumb or the track, whichever is taller, plus vertical
			// padding.
			int height = Math.max(thumbSize, trackHeight) + getPaddingTop() + getPaddingBottom();
			int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (AppLog.DEBUG) {
				Log.e(TAG, "mMaxHeight:" + maxHeight + " height:" + height);
			}
			height = (maxHeight > 0 && height > maxHeight ? maxHeight : height);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		thumbBounds.set(0, 0, thumbSize, thumbSize);
		// The track is centered vertically. Example: height 48, no padding and a 6 px track give a
		// top of 21.
		int trackTop = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - trackHeight) / 2;
		trackBounds.set(getPaddingLeft() + thumbBounds.width() / 2, trackTop, w - getPaddingRight() - thumbBounds.width() / 2,
				trackTop + trackHeight);
		// The filled part starts with zero width at the track's left edge; drawProgress sets its
		// right edge.
		progressBounds.set(trackBounds.left, trackBounds.top, trackBounds.left, trackBounds.bottom);
		// This only centers the thumb vertically. drawSteps moves it horizontally for each step.
		thumbBounds.offsetTo(0, getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - thumbSize) / 2);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (AppLog.DEBUG) {
			Log.d(TAG, "onTouchEvent:" + event.getX() + " " + event.getY());
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release, so the cancel event's x still sets the final
			// step.
			case MotionEvent.ACTION_UP: {
				updateProgressFromTouch(event.getX(), event.getY());
				if (stepListener != null) {
					stepListener.onTouchStateChanged(this, false);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				updateProgressFromTouch(event.getX(), event.getY());
				break;
			}
			// Touch down does not move the progress, so a tap without movement takes effect on
			// release.
			case MotionEvent.ACTION_DOWN: {
				if (stepListener != null) {
					stepListener.onTouchStateChanged(this, true);
				}
				break;
			}
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	public void setBackgroundThumbDrawable(Drawable drawable) {
		this.backgroundThumb = drawable;
		postInvalidate();
	}

	public void setOnStepChangedListener(OnStepChangedListener listener) {
		this.stepListener = listener;
	}

	public void setProgress(int progress) {
		// Snaps like touch input but without clamping to 0..maxProgress and without notifying the
		// listener. Example: 33 / 5 = 6.6 rounds to 7, giving 35.
		int stepProgress = Math.round((float) progress / stepSize) * stepSize;
		if (AppLog.DEBUG) {
			Log.e(TAG, "progress:" + progress + " stepProgress:" + stepProgress);
		}
		if (stepProgress != this.progress) {
			this.progress = stepProgress;
			postInvalidate();
		}
	}

	public void setProgressDrawable(Drawable drawable) {
		this.progressDrawable = drawable;
		postInvalidate();
	}

	public void setStepThumbDrawable(Drawable drawable) {
		this.stepThumb = drawable;
		postInvalidate();
	}

	public interface OnStepChangedListener {
		void onTouchStateChanged(StepSeekBar bar, boolean isStartTouch);

		void onStepChanged(StepSeekBar bar, int newProgress);
	}
}
