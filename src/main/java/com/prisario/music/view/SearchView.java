/*
 * Compound search field that inflates an edit text with a clear button, styles them from the
 * current theme, and reports input to one QueryTextListener. Every text change sends the full
 * current text and shows the clear button only when the text is not empty. The search or done
 * editor action sends the text as a submit. Clearing goes through the same text-change path, so
 * the listener also receives the empty query.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import music.mp3.audioplayer.R;

import theme.Theme;
import app.theme.ThemeManager;
import util.DrawableUtil;
import app.util.EditTextUtils;
import util.ViewUtil;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

	private ImageView clearButton;
	private EditText editText;
	private QueryTextListener queryListener;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attaching to this LinearLayout places the inflated views inside it, so the findViewById
		// calls below search those views.
		LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);

		clearButton = findViewById(R.id.search_close_btn);
		editText = findViewById(R.id.search_src_text);
		// Input is capped at 120 characters.
		EditTextUtils.setMaxLength(editText, 120);
		clearButton.setOnClickListener(this);
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);
		// The theme is applied once, during construction. Later theme changes do not reach this
		// view through this code.
		applyTheme(ThemeManager.getInstance().getCurrentTheme());
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	private void applyTheme(Theme theme) {
		int color = theme.getTextColor();
		editText.setTextColor(color);
		// The hint uses the text color at alpha 128 of 255, about half opacity. The selection
		// highlight uses the accent color at 77, about 30 percent.
		editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
		editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
		// A transparent theme style removes the plate background. Other styles tint it with the
		// half-alpha text color.
		if (theme.isTransparentStyle()) {
			findViewById(R.id.search_plate).setBackground(null);
		} else {
			ViewUtil.tintBackground(findViewById(R.id.search_plate), ColorUtils.setAlphaComponent(color, 128));
		}
		ImageViewCompat.setImageTintList(clearButton, ColorStateList.valueOf(theme.getTextColor()));
		ViewUtil.setBackground(clearButton, DrawableUtil.createRectDrawable(Color.TRANSPARENT, theme.getPressedColor()));
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onClick(View view) {
		if (view == clearButton) {
			// Setting empty text runs onTextChanged, which sends "" to the listener and hides the
			// button.
			editText.setText("");
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
		if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE) {
			submitQuery();
			// Returns false so the editor still runs its default handling for the action. The
			// listener's boolean result is ignored.
			return false;
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		if (charSequence == null) {
			charSequence = "";
		}
		if (queryListener != null) {
			queryListener.onQueryTextChange(charSequence.toString());
		}
		// INVISIBLE rather than GONE keeps the button's space, so the field's width does not
		// change as text appears.
		clearButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void submitQuery() {
		if (queryListener != null) {
			// Sends the field's text as it is when the action fires.
			queryListener.onQueryTextSubmit(editText.getText().toString());
		}
	}

	public void setOnQueryTextListener(QueryTextListener queryTextListener) {
		this.queryListener = queryTextListener;
	}

	public interface QueryTextListener {
		boolean onQueryTextChange(String newText);

		boolean onQueryTextSubmit(String query);
	}
}
