/*
 * Slider view with the same progress model, attribute loading and touch flow as SeekBar, but
 * without an overlay or label. Its track spans the full content length with a square thumb kept
 * inside it. Disabling grays its drawables through a saturation filter, and the thumb's state
 * follows the press. onTouchEvent feeds setProgressFromTouch and dragProgress, both of which call
 * updateProgress. updateProgress clamps and stores the value, lays out through updateLayout,
 * redraws and notifies the OnSeekBarsChangeListener. updateLayout alone writes the three bounds
 * rectangles that drawing and touch mapping read.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.StateSets;

import res.Styleable;

public class SeekBars extends View {

	private int max;
	private int progress;
	private Drawable progressDrawable;
	private Drawable thumb;
	private PointF lastTouch;
	private boolean vertical;
	private boolean showTicks;
	private int trackThickness;
	private OnSeekBarsChangeListener listener;
	private Rect trackBounds;
	private Rect progressBounds;
	private Rect thumbBounds;
	private ColorMatrixColorFilter grayFilter;
	private boolean pressedState;
	private Paint tickPaint;

	/**
	 * Fields are set before the attribute set is read, and the attributes override them by index.
	 */
	public SeekBars(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.trackBounds = new Rect();
		this.progressBounds = new Rect();
		this.thumbBounds = new Rect();
		this.max = 100;
		this.progress = 0;
		this.vertical = false;
		this.showTicks = false;
		this.lastTouch = new PointF();
		this.trackThickness = 0;
		TypedArray a = getResources().obtainAttributes(attrs, Styleable.SEEK_BAR);
		thumb = a.getDrawable(8);
		progressDrawable = a.getDrawable(6);
		progress = a.getInt(5, progress);
		trackThickness = a.getDimensionPixelOffset(7, trackThickness);
		max = a.getInt(3, max);

		vertical = a.getBoolean(2, vertical);
		showTicks = a.getBoolean(1, showTicks);
		a.recycle();
	}

	private void setProgressFromTouch(float x, float y) {
		// Unlike SeekBar, there is no 8px margin around the thumb here.
		if (!vertical && (x < this.thumbBounds.left || x > this.thumbBounds.right)) {
			// Uses the full track width. Example: track left 0, width 300, max 100, x 150 gives
			// 50.
			updateProgress((int) ((x - this.trackBounds.left) / this.trackBounds.width() * max), true);
			return;
		}
		if (!vertical) {
			return;
		}
		if (y < this.thumbBounds.top || y > this.thumbBounds.bottom) {
			// Maps y onto the thumb's travel, which is the track height minus the thumb height.
			// Example: bottom 400, track height 360, thumb 40, y 200 gives (400-40-200)/320*100 =
			// 50.
			this.updateProgress((int) ((this.trackBounds.bottom - this.thumbBounds.height() - y)
					/ (this.trackBounds.height() - this.thumbBounds.height()) * max), true);
		}
	}

	/**
	 * Truncated whole-step change from movement since lastTouch. A zero result returns false, so
	 * onTouchEvent keeps the old lastTouch and motion accumulates.
	 */
	private boolean dragProgress(float dx, float dy) {
		int delta;
		if (!vertical) {
			delta = (int) (dx * max / this.trackBounds.width());
		} else {
			delta = -(int) (dy * max / this.trackBounds.height());
		}
		if (delta != 0) {
			updateProgress(progress + delta, true);
			return true;
		}
		return false;
	}

	private void drawTicks(Canvas canvas) {
		if (!showTicks) {
			return;
		}
		if (tickPaint == null) {
			tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tickPaint.setStyle(Paint.Style.STROKE);
			tickPaint.setStrokeWidth(1);
			tickPaint.setColor(0xff434347);
		}
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float left1 = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
		float right1 = left1 + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// Ticks span the thumb-centre range, from half a thumb below the track top across track
		// height minus thumb height. This matches the vertical thumb travel in updateLayout.
		float current = thumbBounds.height() / 2f + trackBounds.top;
		float step = (trackBounds.height() - thumbBounds.height()) / 30f;
		// every fifth tick is drawn full width
		for (int i = 0; i < 31; i++) {
			if (i % 5 == 0) {
				canvas.drawLine(left, current, right, current, tickPaint);
			} else {
				canvas.drawLine(left1, current, right1, current, tickPaint);
			}
			current += step;
		}
	}

	/**
	 * The progress layer is used whether enabled or not, since setEnabled's gray filter shows the
	 * disabled look. A plain drawable is bounded to progressBounds, not the whole track.
	 */
	private void drawProgress(Canvas canvas) {
		if (progressDrawable == null) {
			return;
		}
		Drawable target;
		if (progressDrawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			Drawable bg = layerDrawable.findDrawableByLayerId(android.R.id.background);
			if (bg != null) {
				bg.setBounds(trackBounds);
				bg.draw(canvas);
			}
			target = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			if (target == null) {
				return;
			}
			if (target instanceof ClipDrawable) {
				target.setBounds(trackBounds);
				// clip level runs from 0 to 10000
				int level;
				if (!vertical) {
					level = (int) ((progress * 10000f / max) * (trackBounds.width() - thumbBounds.width() / 2)
							/ trackBounds.width());
				} else {
					level = (int) ((progress * 10000f / max) * (trackBounds.height() - thumbBounds.height() / 2)
							/ trackBounds.height());
				}
				target.setLevel(level);
			} else {
				target.setBounds(progressBounds);
			}
		} else {
			progressDrawable.setBounds(progressBounds);
			target = progressDrawable;
		}
		target.draw(canvas);
	}

	private void drawThumb(Canvas canvas) {
		if (thumb == null) {
			return;
		}
		thumb.setBounds(thumbBounds);
		thumb.draw(canvas);
	}

	/**
	 * A value of 1 still triggers a relayout and redraw, using the unchanged stored progress.
	 */
	private void updateProgress(int value, boolean fromUser) {
		if (value < 0) {
			value = 0;
		}
		if (value > max) {
			value = max;
		}
		if (fromUser && progress == value) {
			return;
		}

		// a value of 1 is neither stored nor reported
		if (value != 1) {
			progress = value;
		}
		updateLayout(getWidth(), getHeight());
		invalidate();
		if (listener != null && progress != 1) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	/**
	 * The thumb is a square sized to the cross-axis content, and it moves within the track so it
	 * never overhangs either end.
	 */
	private void updateLayout(int w, int h) {
		if (w == 0 || h == 0) {
			return;
		}
		if (trackThickness == 0) {
			trackThickness = h / 4;
		}
		if (!vertical) {
			trackBounds.set(0, 0, w - getPaddingLeft() - getPaddingRight(), trackThickness);
			trackBounds.offsetTo(getPaddingLeft(), (h - trackThickness) / 2);
			progressBounds.set(trackBounds);
			progressBounds.right = (int) (trackBounds.left + (float) (trackBounds.width() * progress) / max);
			thumbBounds.set(0, 0, h - getPaddingTop() - getPaddingBottom(), h - getPaddingTop() - getPaddingBottom());
			// Example: w 300, h 40, no padding, progress 50/100 gives a progress right edge of 150
			// and a thumb left of (300-40)*50/100 = 130.
			thumbBounds.offsetTo((int) (trackBounds.left
					+ (float) ((trackBounds.width() - thumbBounds.width()) * progress) / max),
					(h - thumbBounds.height()) / 2);
		} else {
			trackBounds.set(0, 0, trackThickness, h - getPaddingTop() - getPaddingBottom());
			trackBounds.offsetTo((w - trackThickness) / 2, getPaddingTop());
			progressBounds.set(trackBounds);
			progressBounds.top = (int) (trackBounds.bottom - (float) (trackBounds.height() * progress) / max);
			thumbBounds.set(0, 0, w - getPaddingLeft() - getPaddingRight(), w - getPaddingLeft() - getPaddingRight());
			// The thumb top moves from bottom minus thumb height at 0 up to the track top at max.
			thumbBounds.offsetTo((w - thumbBounds.width()) / 2,
					(int) (trackBounds.bottom - thumbBounds.height() - (float) ((trackBounds.height() - thumbBounds.height()) * progress)
							/ max));
		}
	}

	/**
	 * Built on first use and reused afterward. A saturation of 0 turns every colour into gray.
	 */
	private ColorMatrixColorFilter getGrayFilter() {
		if (grayFilter == null) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0f);
			grayFilter = new ColorMatrixColorFilter(matrix);
		}
		return grayFilter;
	}

	public int getProgress() {
		return progress;
	}

	public Drawable getProgressDrawable() {
		return progressDrawable;
	}

	public Drawable getThumbDrawable() {
		return thumb;
	}

	@Override
	public boolean isPressed() {
		return pressedState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTicks(canvas);
		drawProgress(canvas);
		drawThumb(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateLayout(w, h);
	}

	/**
	 * Same gesture flow as SeekBar, reporting onTouchStart and onTouchEnd instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			setProgressFromTouch(event.getX(), event.getY());
			if (listener != null) {
				listener.onTouchStart(this);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!dragProgress(event.getX() - lastTouch.x, event.getY() - lastTouch.y)) {
				return true;
			}
		} else {
			this.setPressed(false);
			if (this.listener != null) {
				listener.onTouchEnd(this);
			}
			return true;
		}
		// Reached only after a down or a move that changed progress.
		lastTouch.set(event.getX(), event.getY());
		return true;
	}

	/**
	 * Disabling sets the gray filter on the thumb and progress drawable, and enabling clears it
	 * with null.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		ColorMatrixColorFilter filter = enabled ? null : getGrayFilter();

		if (thumb != null) {
			thumb.setColorFilter(filter);
		}
		if (thumb != null) {
			thumb.setColorFilter(filter);
		}
		if (progressDrawable != null) {
			progressDrawable.setColorFilter(filter);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Below 1 becomes 100. Progress is lowered to fit without calling the listener.
	 */
	public void setMax(int max) {
		if (max < 1) {
			max = 100;
		}
		if (this.max != max) {
			this.max = max;
			progress = Math.min(progress, max);
			updateLayout(getWidth(), getHeight());
			invalidate();
		}
	}

	public void setOnSeekBarChangeListener(OnSeekBarsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setPressed(boolean pressed) {
		pressedState = pressed;
		// Unlike SeekBar, the thumb state follows the touch: PRESSED or NORMAL.
		int[] state = pressed ? StateSets.PRESSED : StateSets.NORMAL;
		if (thumb != null) {
			thumb.setState(state);
		}
		invalidate();
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setProgressDrawable(Drawable drawable) {
		progressDrawable = drawable;
		invalidate();
	}

	/**
	 * The new thumb gets no state or filter until the next setPressed or setEnabled call. Its
	 * bounds come from the existing thumb rectangle.
	 */
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		this.invalidate();
	}

	/**
	 * onProgressChanged gets fromUser false from setProgress and true from touch.
	 */
	public interface OnSeekBarsChangeListener {
		void onTouchStart(SeekBars seekbar);

		void onTouchEnd(SeekBars seekbar);

		void onProgressChanged(SeekBars seekbar, int progress, boolean fromUser);
	}

}
