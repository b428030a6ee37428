package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {

	private OnSelectChangedListener listener;

	public SelectBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public OnSelectChangedListener getOnSelectChangedListener() {
		return listener;
	}

	@Override
	public void onClick(View view) {
		// setSelected already notifies the listener with byUser=false. Each click therefore reaches
		// the listener twice: first with byUser=false, then with byUser=true.
		setSelected(!isSelected());
		if (listener != null) {
			listener.onSelectChanged(this, true, isSelected());
		}
	}

	public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
		this.listener = onSelectChangedListener;
	}

	/**
	 * Every selection change notifies the listener with byUser=false, including changes made in code.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (listener != null) {
			listener.onSelectChanged(this, false, isSelected());
		}
	}

	public interface OnSelectChangedListener {
		void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected);
	}
}
