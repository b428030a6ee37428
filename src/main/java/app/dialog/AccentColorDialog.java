/*
 * Lets the user pick an accent colour from a four-column grid of preset colours or from a free
 * colour picker, shown as two pages of a ViewFlipper, and applies it through ThemeManager on OK.
 * The grid adapter, the picker and the default toggle all write into selectedColor. Each of them
 * also keeps the default toggle's selected state in step with whether that colour equals the
 * theme's default accent. Cancel drops the choice, and the picker's height is matched to the
 * flipper after layout, both on start and on configuration changes.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AccentColorAdapter;
import app.base.BaseDialog;
import app.theme.ThemeManager;

import com.prisario.music.view.ColorPickerView;
import com.prisario.music.view.ColorPickerView.OnColorChangedListener;
import com.prisario.music.view.SpaceItemDecoration;

import theme.Theme;

import music.mp3.audioplayer.R;

import util.ScreenUtil;
import util.DensityUtil;
import util.TintUtil;

public class AccentColorDialog extends BaseDialog implements AccentColorAdapter.OnColorSelectListener, View.OnClickListener, OnColorChangedListener {
    /**
     * Page 0 holds the preset grid and page 1 the colour picker; previousButton is visible only
     * while page 1 shows.
     */
    private ViewFlipper flipper;
    private RecyclerView recycler;
    /**
     * defaultSelect and defaultText act as one toggle and are always set to the same selected
     * state together.
     */
    private View defaultSelect;
    private Theme theme;
    /**
     * Colour applied on OK; it starts as the current accent and is overwritten by the grid, the
     * picker or the default toggle.
     */
    private int selectedColor;
    private ColorPickerView colorPicker;
    private View previousButton;
    private AccentColorAdapter accentAdapter;
    private View defaultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        theme = ThemeManager.getInstance().getCurrentTheme();
        flipper = view.findViewById(R.id.accent_color_flipper);
        // Both pages fade over 150 ms whenever the flipper switches children.
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(150);
        flipper.setInAnimation(animation1);
        AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
        animation2.setDuration(150);
        flipper.setOutAnimation(animation2);
        colorPicker = view.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);
        recycler = view.findViewById(R.id.accent_color_recycler);
        recycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 8)));
        accentAdapter = new AccentColorAdapter(inflater, ThemeManager.THEME_COLORS);
        accentAdapter.setOnColorSelectListener(this);
        recycler.setLayoutManager(new GridLayoutManager(activity, 4));
        recycler.setAdapter(accentAdapter);
        defaultSelect = view.findViewById(R.id.accent_color_default_select);
        defaultText = view.findViewById(R.id.accent_color_default_text);
        defaultSelect.setOnClickListener(this);
        defaultText.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        previousButton = view.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        // The dialog opens on the grid page, so there is no earlier page to go back to.
        previousButton.setVisibility(View.GONE);
        selectedColor = theme.getAccentColor();
        // The toggle starts selected only when the current accent already equals the theme's
        // default accent.
        boolean isDefaultSelected = theme.getAccentColor() == theme.getDefaultAccentColor();
        defaultSelect.setSelected(isDefaultSelected);
        defaultText.setSelected(isDefaultSelected);
        // Picker and grid are both seeded with the current accent, so either page opens showing
        // it.
        colorPicker.setColor(selectedColor);
        accentAdapter.selectColor(theme.getAccentColor());
        return view;
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // box select
        if ("dialogSelectBox".equals(tag)) {
            // The box tint comes from TintUtil.createColorStateList, fed a base colour chosen by
            // isDarkTheme and the theme's default accent.
            ImageViewCompat.setImageTintList((ImageView) view,
                    TintUtil.createColorStateList(theme.isDarkTheme() ? 0x66000000 : 0x80ffffff,
                            theme.getDefaultAccentColor()));
            return true;
        }
        // select item
        if ("dialogSelectMessage".equals(tag)) {
            ((TextView) view).setTextColor(TintUtil.createColorStateList(theme.getTextColor(),
                    theme.getDefaultAccentColor()));
            return true;
        }
        // Tags not handled here fall through to the base dialog.
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onCustomColorClick() {
        // Reached from the grid's custom-colour cell: it switches to the picker page and shows the
        // way back.
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int calculateDialogHeight(Configuration configuration) {
        // In landscape on a screen narrower than 500 by ScreenUtil's measure, the dialog takes 90%
        // of the screen height, so a height of 720 becomes 648; otherwise the base height applies.
        if (ScreenUtil.isLandscape(configuration) && ScreenUtil.getScreenWidth(activity) < 500)
            return (int) (ScreenUtil.getScreenHeight(activity) * 0.9f);
        return super.calculateDialogHeight(configuration);
    }

    @Override
    public void onColorChanged(int color) {
        selectedColor = color;
        boolean isDefaultSelected = color == theme.getDefaultAccentColor();
        defaultSelect.setSelected(isDefaultSelected);
        defaultText.setSelected(isDefaultSelected);
    }

    @Override
    public void onColorSelected(int color) {
        selectedColor = color;
        boolean isDefaultSelected = color == theme.getDefaultAccentColor();
        defaultSelect.setSelected(isDefaultSelected);
        defaultText.setSelected(isDefaultSelected);
        colorPicker.setColor(color);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // The dialog is dismissed before the accent is applied through ThemeManager.
            dismiss();
            ThemeManager.getInstance().setThemeAccent(selectedColor);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            flipper.setDisplayedChild(0);
        } else if (!defaultSelect.isSelected()) {
            selectedColor = theme.getDefaultAccentColor();
            colorPicker.setColor(selectedColor);
            accentAdapter.selectColor(selectedColor);
            defaultSelect.setSelected(true);
            defaultText.setSelected(true);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePickerHeight();

    }

    private void updatePickerHeight() {
        // Covers a configuration change that arrives before onCreateView has found the picker.
        if (colorPicker != null) {
            // Posted so it runs after layout, when flipper.getHeight() returns the measured height
            // rather than 0.
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = colorPicker.getLayoutParams();
                    if (params != null) {
                        params.height = flipper.getHeight();
                        colorPicker.setLayoutParams(params);
                    }
                }
            });
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        updatePickerHeight();
    }
}
