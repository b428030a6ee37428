/*
 * Slider view that keeps an integer progress in [0, max] and runs horizontally or vertically. It
 * draws optional ticks, a progress drawable, a thumb with an optional inset overlay, and a value
 * label while pressed. On a touch down, onTouchEvent passes control to setProgressFromTouch, and
 * on each move to dragProgress. Both feed updateProgress, which clamps the value, recomputes
 * bounds through updateLayout, redraws and notifies the listener. The track, progress and thumb
 * rectangles are written only by updateLayout and read by the draw and touch helpers. They hold
 * meaningful positions only after a layout with a non-zero size.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lb.library.StateSets;
import util.DensityUtil;

import res.Styleable;

public class SeekBar extends View {

	private int max = 100;
	private int progress = 0;
	/**
	 * Pixels by which the overlay is shrunk on every side of the thumb rectangle in drawThumb.
	 */
	private int thumbInset = 0;
	private Drawable progressDrawable;
	private Drawable thumb;
	private Drawable thumbOverlay;
	/**
	 * Position of the last down or the last move that changed progress. dragProgress measures
	 * deltas from it, so small movements that round to no change add up until they reach a whole
	 * step.
	 */
	private PointF lastTouch;
	private boolean vertical;
	private boolean showTicks;
	/**
	 * labelMin and labelMax come from setDescriptionRange. Both at zero, the default, turns the
	 * label off.
	 */
	private int labelMax;
	private int labelMin;
	/**
	 * Zero means updateLayout derives a quarter of the view height on the first non-zero layout.
	 * That value is then kept for later size changes.
	 */
	private int trackThickness = 0;
	private OnSeekBarChangeListener listener;
	private Rect trackBounds = new Rect();
	private Rect progressBounds = new Rect();
	private Rect thumbBounds = new Rect();
	private Rect thumbOverlayBounds = new Rect();
	/**
	 * Backs the overridden isPressed and setPressed instead of View's own pressed state.
	 */
	private boolean pressedState;
	private Paint tickPaint;
	private Paint textPaint;

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index from the SEEK_BAR set, and each default is the field's
		// current value.
		TypedArray a = getResources().obtainAttributes(attrs, Styleable.SEEK_BAR);
		vertical = false;
		showTicks = false;
		lastTouch = new PointF();
		thumb = a.getDrawable(8);
		thumbOverlay = a.getDrawable(9);
		thumbInset = (int) a.getDimension(10, thumbInset);

		progressDrawable = a.getDrawable(6);
		progress = a.getInt(5, progress);
		trackThickness = a.getDimensionPixelOffset(7, trackThickness);
		max = a.getInt(3, max);

		vertical = a.getBoolean(2, vertical);
		showTicks = a.getBoolean(1, showTicks);
		a.recycle();
		// Re-applying the current enabled state pushes the ENABLED or DISABLED state set into the
		// overlay drawable just loaded.
		setEnabled(isEnabled());
	}

	/**
	 * Jumps progress to the touched fraction of the track when the touch lands outside the thumb.
	 * Touches on the thumb leave the value for dragging to change.
	 */
	private void setProgressFromTouch(float x, float y) {
		if (!vertical) {
			if (x < thumbBounds.left - 8 || x > thumbBounds.right + 8) {
				// The 8px margin widens the thumb's hit area. Example: track left 20, width 200,
				// max 100, x 120 gives 100/200*100 = 50.
				updateProgress((int) ((x - trackBounds.left) / trackBounds.width() * max), true);
				return;
			}
		}
		// A horizontal touch reaches this point only when it landed on the thumb, so progress is
		// left unchanged.
		if (!vertical) {
			return;
		}
		// Vertical mapping puts 0 at the track bottom and counts upward, as the layout does.
		if (y < thumbBounds.top || y > thumbBounds.bottom) {
			// Example: track bottom 300, height 200, max 100, y 200 gives 100/200*100 = 50.
			updateProgress((int) ((trackBounds.bottom - y) / trackBounds.height() * max), true);
		}
	}

	/**
	 * Converts finger movement into a truncated whole-number change. For example, dx 7 on a 200px
	 * track with max 100 gives (int) 3.5 = 3. A false result tells onTouchEvent to keep the old
	 * lastTouch.
	 */
	private boolean dragProgress(float dx, float dy) {
		int delta;
		if (!vertical) {
			delta = (int) ((dx * max) / trackBounds.width());
		} else {
			// Negated because screen y grows downward while progress grows upward.
			delta = -(int) ((dy * max) / trackBounds.height());
		}
		if (delta != 0) {
			updateProgress(progress + delta, true);
			return true;
		}
		return false;
	}

	/**
	 * Draws 31 evenly spaced lines over the thumb centre's range, the track. Every fifth
	 * line is full width. The others are half width, starting a quarter of the way in.
	 */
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
		float current = trackBounds.top;
		// Thirty gaps for 31 ticks, so the last tick lands on the track bottom.
		float step = trackBounds.height() / 30f;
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
	 * A LayerDrawable gets its background layer stretched over the track. Its progress layer, or
	 * its secondaryProgress layer when disabled, is then either clipped by level or bounded to
	 * progressBounds. Any other drawable is stretched over the whole track.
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
			target = layerDrawable
					.findDrawableByLayerId(isEnabled() ? android.R.id.progress : android.R.id.secondaryProgress);
			// Without the chosen layer, only the background is drawn.
			if (target == null) {
				return;
			}
			if (target instanceof ClipDrawable) {
				target.setBounds(trackBounds);
				// clip level runs from 0 to 10000
				int level;
				if (!vertical) {
					// Example: progress 50, max 100, track width 200, thumb width 40 gives 5000 *
					// 180 / 200 = 4500.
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
			progressDrawable.setBounds(trackBounds);
			target = progressDrawable;
		}
		target.draw(canvas);
	}

	/**
	 * Draws only while pressed and only when getText yields a string.
	 */
	private void drawLabel(Canvas canvas) {
		if (!isPressed()) {
			return;
		}
		String text = getText();
		if (text == null) {
			return;
		}
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(DensityUtil.dpToPx(getContext(), 20));
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		float baseX;
		float baseY;
		if (vertical) {
			float textSize = textPaint.getTextSize();
			baseX = getWidth() / 2;
			float paddingTop = getPaddingTop();
			float textSizePadding = textSize / 2;
			// Vertically, the label sits 16px plus half a text size above the thumb top. It never
			// rises closer than 8px plus half a text size to the top padding.
			float textY = Math.max(paddingTop + textSizePadding + 8, thumbBounds.top - 16 - textSizePadding);
			baseY = DensityUtil.centerTextBaseline(textPaint, textY);
		} else {
			float textWidth = textPaint.measureText(text);
			float contentRight = getWidth() - getPaddingRight();
			float textWidthPadding = textWidth / 2;
			// Horizontally, the label sits 16px right of the thumb. It is pulled back so its right
			// edge stays 8px inside the right padding.
			float textX = Math.min(contentRight - textWidthPadding - 8, thumbBounds.right + 16 + textWidthPadding);
			baseY = DensityUtil.centerTextBaseline(textPaint, getHeight() / 2);
			baseX = textX;
		}
		canvas.drawText(text, baseX, baseY, textPaint);
	}

	/**
	 * Both drawables get DISABLED when the view is disabled and PRESSED otherwise, whatever the
	 * touch state. The overlay is drawn on top of the thumb, inset on each side; for example, a
	 * 48px thumb with inset 6 gives a 36px overlay.
	 */
	private void drawThumb(Canvas canvas) {
		if (this.thumb != null) {
			if (!isEnabled()) {
				thumb.setState(StateSets.DISABLED);
			} else {
				thumb.setState(StateSets.PRESSED);
			}
			thumb.setBounds(thumbBounds);
			this.thumb.draw(canvas);
		}
		if (this.thumbOverlay != null) {
			if (!isEnabled()) {
				thumbOverlay.setState(StateSets.DISABLED);
			} else {
				thumbOverlay.setState(StateSets.PRESSED);
			}
			thumbOverlayBounds.set(thumbBounds);
			thumbOverlayBounds.inset(thumbInset, thumbInset);
			thumbOverlay.setBounds(thumbOverlayBounds);
			this.thumbOverlay.draw(canvas);
		}
	}

	/**
	 * Clamps to [0, max]. Touch updates (fromUser true) that don't change the value are
	 * dropped. Calls from setProgress always relay out and notify, and the flag is passed on as
	 * fromUser.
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

		progress = value;
		// Bounds are recomputed before the redraw so the thumb follows the new value. With a zero
		// size, updateLayout leaves them unchanged.
		updateLayout(getWidth(), getHeight());
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	/**
	 * Returns null, which hides the label, when the range is unset or not increasing. Example:
	 * range -15..15, max 100, progress 25 gives 0.25*30 - 15 = -7.5, truncated toward zero to -7
	 * and shown as "-7". Zero shows as "0".
	 */
	private String getText() {
		if (labelMin == 0 && labelMax == 0) {
			return null;
		}
		if (labelMin >= labelMax) {
			return null;
		}
		// maps the progress onto the label range
		int value = (int) ((float) progress / max * (labelMax - labelMin) + labelMin);
		return value > 0 ? "+" + value : String.valueOf(value);
	}

	/**
	 * Shortens the track by one thumb length and starts it half a thumb in, so the thumb centre
	 * can reach both ends while the thumb stays inside the padding. The thumb fills the cross-axis
	 * content and keeps the thumb drawable's aspect ratio.
	 */
	private void updateLayout(int w, int h) {
		if (w == 0 || h == 0) {
			return;
		}
		if (trackThickness == 0) {
			trackThickness = h / 4;
		}
		// A zero or negative max gives a fraction of 0 instead of dividing by it.
		float progressPercentage = max > 0 ? (float) progress / max : 0;
		if (!vertical) {
			int thumbHeight = h - getPaddingTop() - getPaddingBottom();
			// Example: an intrinsic size of 24x32 with a thumb height of 64 gives a width of
			// 24/32*64 = 48.
			int thumbWidth = thumb != null ? (int) (thumb.getIntrinsicWidth() / (float) thumb.getIntrinsicHeight() * thumbHeight) : thumbHeight;
			trackBounds.set(0, 0, w - getPaddingLeft() - getPaddingRight() - thumbWidth, trackThickness);
			trackBounds.offsetTo(getPaddingLeft() + thumbWidth / 2, (h - trackThickness) / 2);
			progressBounds.set(trackBounds);
			// Example: w 400, no padding, thumb 48 gives a track from 24 of width 352. At 50/100,
			// the right edge is 200 and the thumb left is 176.
			progressBounds.right = (int) (trackBounds.left + trackBounds.width() * progressPercentage);
			thumbBounds.set(0, 0, thumbWidth, thumbHeight);
			thumbBounds.offsetTo(progressBounds.right - thumbWidth / 2, (h - thumbBounds.height()) / 2);
		} else {
			int thumbWidth = w - getPaddingLeft() - getPaddingRight();
			int thumbHeight = thumb != null ? (int) (thumb.getIntrinsicHeight() / (float) thumb.getIntrinsicWidth() * thumbWidth) : thumbWidth;
			trackBounds.set(0, 0, trackThickness, h - getPaddingTop() - getPaddingBottom() - thumbHeight);
			trackBounds.offsetTo((w - trackThickness) / 2, getPaddingTop() + thumbHeight / 2);
			progressBounds.set(trackBounds);
			// Progress grows upward from the track bottom, so its top edge moves up as the value
			// rises.
			progressBounds.top = (int) (trackBounds.bottom - trackBounds.height() * progressPercentage);
			thumbBounds.set(0, 0, thumbWidth, thumbHeight);
			thumbBounds.offsetTo((w - thumbBounds.width()) / 2, progressBounds.top - thumbHeight / 2);
		}
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public Drawable getProgressDrawable() {
		return progressDrawable;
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
		drawLabel(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateLayout(w, h);
	}

	/**
	 * A disabled view consumes nothing. Down presses, jumps toward the touch and starts tracking.
	 * Move drags. Any other action value releases and stops tracking.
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
				listener.onStartTrackingTouch(this);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!dragProgress(event.getX() - lastTouch.x, event.getY() - lastTouch.y)) {
				return true;
			}
		} else {
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			return true;
		}
		// Reached only after a down or a move that changed progress.
		lastTouch.set(event.getX(), event.getY());
		return true;
	}

	/**
	 * Only the overlay's state follows enabled here. drawThumb chooses the thumb's state at draw
	 * time.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (thumbOverlay != null) {
			thumbOverlay.setState(enabled ? StateSets.ENABLED : StateSets.DISABLED);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Values below 1 become 100. Current progress is cut down to the new max.
	 */
	public void setMax(int max) {
		if (max < 1) {
			max = 100;
		}
		if (this.max != max) {
			this.max = max;
			// Progress is lowered without calling the listener.
			progress = Math.min(progress, max);
			updateLayout(getWidth(), getHeight());
			invalidate();
		}
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Only records the flag for isPressed and redraws, which shows or hides the label. Drawable
	 * states are not touched here.
	 */
	@Override
	public void setPressed(boolean pressed) {
		pressedState = pressed;
		invalidate();
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	/**
	 * Like setProgress, but the listener is told fromUser as given.
	 */
	public void setProgress(int progress, boolean fromUser) {
		updateProgress(progress, fromUser);
	}

	/**
	 * Sets the value, clamped to [0, max], without calling the listener.
	 */
	public void setProgressInner(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		updateLayout(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * Range the pressed label maps the progress onto, e.g. -15..15 shows "+15" at max.
	 */
	public void setDescriptionRange(int min, int max) {
		labelMin = min;
		labelMax = max;
		invalidate();
	}

	public void setProgressDrawable(Drawable drawable) {
		progressDrawable = drawable;
		invalidate();
	}

	/**
	 * Bounds are not recomputed, so a thumb with a different aspect ratio keeps the old rectangle
	 * until updateLayout runs again.
	 */
	public void setThumb(Drawable thumbDrawable) {
		thumb = thumbDrawable;
		invalidate();
	}

	/**
	 * Replaces the field with DrawableCompat's wrapped drawable before tinting it. Does nothing
	 * when there is no thumb.
	 */
	public void setThumbColor(int color) {
		if (thumb != null) {
			thumb = DrawableCompat.wrap(thumb);
			DrawableCompat.setTintList(thumb, ColorStateList.valueOf(color));
			invalidate();
		}
	}

	public void setThumbFilter(ColorFilter colorFilter) {
		if (thumb != null) {
			thumb.setColorFilter(colorFilter);
			invalidate();
		}
	}

	/**
	 * Same as setThumbColor, applied to the overlay.
	 */
	public void setThumbOverLayColor(int color) {
		if (thumbOverlay != null) {
			thumbOverlay = DrawableCompat.wrap(thumbOverlay);
			DrawableCompat.setTintList(thumbOverlay, ColorStateList.valueOf(color));
			invalidate();
		}
	}

	/**
	 * Tints without wrapping, then re-applies the enabled state so the list picks its colour.
	 * postInvalidate also works from threads other than the UI thread.
	 */
	public void setThumbOverlayColor(ColorStateList color) {
		if (thumbOverlay != null) {
			DrawableCompat.setTintList(thumbOverlay, color);
			thumbOverlay.setState(isEnabled() ? StateSets.ENABLED : StateSets.DISABLED);
			postInvalidate();
		}
	}

	/**
	 * onStartTrackingTouch and onStopTrackingTouch bracket a gesture. onProgressChanged comes only
	 * from updateProgress, so setProgressInner and setMax never trigger it.
	 */
	public interface OnSeekBarChangeListener {
		void onStartTrackingTouch(SeekBar seekbar);

		void onStopTrackingTouch(SeekBar seekbar);

		void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser);
	}

}
