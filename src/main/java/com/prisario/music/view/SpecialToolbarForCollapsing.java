/*
 * Toolbar whose height is forced to the theme's action bar size plus, on KitKat and newer, the
 * status bar height. In that case the top padding is set to the status bar height so the content
 * sits below it. The height spec from the parent is replaced by an exact value.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;

import music.mp3.audioplayer.R;

import util.ScreenUtil;

public class SpecialToolbarForCollapsing extends Toolbar {
	public SpecialToolbarForCollapsing(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialToolbarForCollapsing(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int getActionBarSize() {
		TypedValue tv = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
		// Resolves the theme attribute and converts its dimension to pixels.
		return (int) tv.getDimension(getContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int actionbarSizeTmp = getActionBarSize();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
			setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
			actionbarSizeTmp += statusBarHeight;
		}

		// EXACTLY ignores the height offered by the parent. Example: an action bar of 168 px plus
		// a 72 px status bar gives exactly 240 px.
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(actionbarSizeTmp, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}
}
