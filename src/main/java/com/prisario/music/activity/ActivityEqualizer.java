/*
 * Drives the equalizer screen by filling every control from EqualizerManager and VolumeManager and
 * writing user edits back through the listener callbacks. Dials are sent through a delayed task,
 * seek bars write volume, boost or band levels, and select boxes switch features on or off.
 * onEqualizerChanged and refreshEqualizerState pull manager state back into the views. While a
 * dial or bar is being dragged, the scroll view and list stop intercepting touches so the gesture
 * is not taken for a scroll. bindTaggedView colours tagged views from the theme.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import app.adapter.EqualizerAdapter;

import viewhelper.GestureHelper;

import popup.EqualizerPresetPopup;

import task.DelayedTaskManager;

import menu.BasePopupMenu;

import theme.Theme;

import music.mp3.audioplayer.R;

import volume.VolumeManager;

import bus.EventBusManager;

import equalizer.EqualizerDialogs;
import equalizer.EqualizerManager;
import equalizer.EqualizerState;
import equalizer.EqualizerUtils;

import feature.FeatureUtils;

import observer.Subscribe;

import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.TintUtil;
import util.ViewUtil;

/**
 * Screen for the equalizer, bass/virtualizer dials, reverb, volume boost and balance. It mirrors
 * EqualizerManager and VolumeManager state and writes user changes back. It registers with both
 * managers in initViews and unregisters in onDestroy.
 */
public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, VolumeManager.OnVolumeChangedListener {
    private NestedScrollView scrollView;
    private GestureHelper gestureHelper;
    /**
     * Colour for the unselected state in the colour lists built for bar thumbs, dial indicators
     * and toggle buttons; being static, it is shared by every instance.
     */
    public static int defaultColor = 0xFF6F6F6F;
    private SelectBox equalizerBox;
    private TextView titleText;
    private ImageView presetImage;
    private ImageView arrowImage;
    private View textLayout;
    private RecyclerView recyclerView;
    private EqualizerAdapter presetAdapter;
    private TextView reverbText;
    private RotateStepBar bassRotateStepBar;
    private RotateStepBar virtualRotateStepBar;
    private SelectBox volumeBoostBox;
    private SeekBar volumeSeekBar;
    private SeekBar volumeBoostSeekBar;
    private SelectBox balanceBox;
    private RotateStepBar leftRotateStepBar;
    private RotateStepBar rightRotateStepBar;

    /**
     * Layers a rounded track under a state-dependent fill. For example, with a 4dp radius the fill
     * uses the disabled colour in the disabled state and the theme primary colour in the selected
     * state. The disabled entry is added first, and StateListDrawable uses the first entry that
     * matches.
     */
    public static Drawable createProgressDrawable(Context context, Theme theme) {
        float round = DensityUtil.dpToPx(context, 4.0f);
        Drawable trackDrawable = DrawableUtil.createRoundDrawable(round, 0xCC0B1016);
        Drawable disabledDrawable = DrawableUtil.createRoundDrawable(round, context.getResources().getColor(R.color.equalizer_disable_color));
        Drawable selectedDrawable = DrawableUtil.createRoundDrawable(round, theme.getPrimaryColor());
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(TintUtil.STATE_DISABLED, disabledDrawable);
        stateListDrawable.addState(TintUtil.STATE_SELECTED, selectedDrawable);
        return DrawableUtil.createLayerDrawable(trackDrawable, stateListDrawable);
    }

    /**
     * Calling this on the scroll view sets its own disallow flag as well as its parents', so it
     * stops taking over a drag that started on a dial or bar; each true must be followed by a
     * false or scrolling stays blocked.
     */
    private void setScrollInterceptDisabled(boolean disabled) {
        scrollView.requestDisallowInterceptTouchEvent(disabled);
    }

    /**
     * Used only to tint the arrow next to the preset title.
     */
    private ColorStateList createTextColorList() {
        return TintUtil.createColorStateList(Color.WHITE, 0x80FFFFFF);
    }

    /**
     * The index must lie within the equalizer_free_verb array, otherwise the array lookup throws;
     * it comes from EqualizerManager or from the reverb dialog.
     */
    public void setReverbText(int index) {
        String[] verbTexts = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(verbTexts[index]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(this, false);
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            // After the equalizer type changes, the preset count is read again and a synthetic
            // state change is passed straight to onEqualizerChanged, so the screen refreshes
            // without waiting for a bus event.
            private void resetEqualizer() {
                presetAdapter.setCount(EqualizerUtils.getPresetCount());
                onEqualizerChanged(new EqualizerState.StateChange(false, false, false, true));
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_equalizer_type) {
                    EqualizerDialogs.showTypeDialog(ActivityEqualizer.this, () -> resetEqualizer());
                } else {
                    EqualizerDialogs.showOptionsDialog(ActivityEqualizer.this);
                }
                // Every item click is consumed; any item other than the type item opens the
                // options dialog.
                return true;
            }
        });
        // The type menu item is hidden when the equalizer type feature is unavailable. Only the
        // options dialog is left.
        if (!FeatureUtils.isAvailable(FeatureUtils.FEATURE_EQUALIZER_TYPE)) {
            toolbar.getMenu().findItem(R.id.menu_equalizer_type).setVisible(false);
        }

        scrollView = findViewById(R.id.equalizer_scroll_view);
        equalizerBox = findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);

        titleText = findViewById(R.id.equalizer_text);
        presetImage = findViewById(R.id.equalizer_text_image);
        presetImage.setOnClickListener(this);

        arrowImage = findViewById(R.id.equalizer_text_arrow);
        ImageViewCompat.setImageTintList(arrowImage, createTextColorList());

        textLayout = view.findViewById(R.id.equalizer_text_layout);
        textLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerAdapter(getLayoutInflater(), true);
        presetAdapter.setCount(EqualizerUtils.getPresetCount());
        presetAdapter.setSeekBarListener(this);
        // Sets the starting interactivity only; later enable or disable events update it in
        // onEqualizerChanged.
        presetAdapter.setInteractive(EqualizerManager.getInstance().isEnabled());
        RecyclerView.LayoutManager layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(presetAdapter);

        reverbText = findViewById(R.id.equalizer_reverb);
        View reverbLayout = findViewById(R.id.equalizer_reverb_layout);
        reverbLayout.setOnClickListener(this);
        setReverbText(EqualizerManager.getInstance().getReverbIndex());

        bassRotateStepBar = findViewById(R.id.equalizer_bass_rotate);
        bassRotateStepBar.setOnRotateChangedListener(this);
        virtualRotateStepBar = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotateStepBar.setOnRotateChangedListener(this);
        // Manager strengths are fractions of the dial range, so progress is fraction times max,
        // truncated toward zero: with a max of 100, 0.337 gives 33.
        bassRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getBassStrength() * bassRotateStepBar.getMax()));
        virtualRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getVirtualStrength() * virtualRotateStepBar.getMax()));

        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        volumeSeekBar = findViewById(R.id.equalizer_volume_progress);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostSeekBar = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        // Main volume comes from VolumeManager rather than EqualizerManager, and onVolumeChanged
        // keeps it in sync afterwards.
        volumeSeekBar.setProgress((int) (VolumeManager.getInstance().getVolume() * volumeSeekBar.getMax()));
        volumeBoostSeekBar.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeekBar.getMax()));

        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotateStepBar = findViewById(R.id.equalizer_left_rotate);
        leftRotateStepBar.setOnRotateChangedListener(this);
        rightRotateStepBar = findViewById(R.id.equalizer_right_rotate);
        rightRotateStepBar.setOnRotateChangedListener(this);
        // Balance dials are filled even when balance is off; whether they are enabled follows the
        // box through onSelectChanged.
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        leftRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getLeftBalance() * leftRotateStepBar.getMax()));
        rightRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getRightBalance() * rightRotateStepBar.getMax()));

        gestureHelper = new GestureHelper(this);
        gestureHelper.attachSwitch(equalizerBox);
        gestureHelper.attachViews(textLayout, recyclerView, bassRotateStepBar, virtualRotateStepBar, reverbLayout);

        // One synthetic change runs onEqualizerChanged so the title, preset icon and enabled
        // styling show the current state before any bus event arrives.
        onEqualizerChanged(new EqualizerState.StateChange(true, true, false, true));
        // Registration comes last, after every view field is assigned, because the callbacks
        // dereference those fields.
        EventBusManager.getInstance().register(this);
        VolumeManager.getInstance().addListener(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture helper sees each event first; when it reports the event handled, normal
        // dispatch to the views is skipped completely.
        return gestureHelper.handleTouch(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Re-reads every EqualizerManager value into the views. It leaves out the main volume bar, the
     * preset title and the enabled styling, which onVolumeChanged and onEqualizerChanged handle.
     */
    public void refreshEqualizerState() {
        this.presetAdapter.notifyDataSetChanged();
        this.bassRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getBassStrength() * bassRotateStepBar.getMax()));
        this.virtualRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getVirtualStrength() * virtualRotateStepBar.getMax()));
        this.volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        this.volumeBoostSeekBar.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeekBar.getMax()));
        this.balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        this.leftRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getLeftBalance() * leftRotateStepBar.getMax()));
        this.rightRotateStepBar.setProgress((int) (EqualizerManager.getInstance().getRightBalance() * rightRotateStepBar.getMax()));
        setReverbText(EqualizerManager.getInstance().getReverbIndex());
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean isTouch) {
        // While a dial is touched the scroll view must not intercept, or a vertical drag on the
        // dial would scroll the page instead of turning the dial.
        setScrollInterceptDisabled(isTouch);
    }

    @Override
    public void onRotateChanged(final RotateStepBar bar, final int progress) {
        // All four dials share one task key, and the value is converted only when the task runs
        // after 100 ms. For example, progress 30 on a dial with max 60 becomes 0.5. Bass and
        // virtualizer setters take an extra true flag; the balance setters do not.
        DelayedTaskManager.postDelayed("onRotateChange", new Runnable() {
            @Override
            public void run() {
                float value = progress / (float) bar.getMax();
                if (bar == bassRotateStepBar)
                    EqualizerManager.getInstance().setBassStrength(value, true);
                else if (bar == virtualRotateStepBar)
                    EqualizerManager.getInstance().setVirtualStrength(value, true);
                else if (bar == leftRotateStepBar)
                    EqualizerManager.getInstance().setLeftBalance(value);
                else if (bar == rightRotateStepBar)
                    EqualizerManager.getInstance().setRightBalance(value);
            }
        }, 100);
    }

    @Override
    protected boolean isSkinEnabled(Theme theme) {
        return false;
    }

    @Override
    public void onClick(View v) {
        BasePopupMenu<BaseActivity> popupMenu;
        switch (v.getId()) {
            case R.id.equalizer_text_image:
                // Preset index 0 is the one shown with the save icon in onEqualizerChanged, so
                // tapping the icon then opens the save dialog instead of the preset list.
                if (EqualizerManager.getInstance().getEqualizer().getPresetIndex() == 0) {
                    EqualizerDialogs.showSaveDialog(this);
                    return;
                }
                popupMenu = new EqualizerPresetPopup(this);
                break;
            case R.id.equalizer_text_layout:
                popupMenu = new EqualizerPresetPopup(this);
                break;
            case R.id.equalizer_reverb_layout:
                // The listener only updates the label; nothing else on the screen changes here.
                EqualizerDialogs.showReverbDialog(this, new EqualizerDialogs.OnReverbSelectedListener() {
                    @Override
                    public void onReverbSelected(int index) {
                        setReverbText(index);
                    }
                });
                return;
            default:
                return;
        }
        // Both popup cases anchor at the title layout, even when the icon was tapped.
        popupMenu.show(textLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initViews. Without it, both managers would keep
        // calling a destroyed activity.
        EventBusManager.getInstance().unregister(this);
        VolumeManager.getInstance().removeListener(this);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.StateChange stateChange) {
        EqualizerState state = EqualizerManager.getInstance().getEqualizer();
        if (stateChange.isPresetChanged()) {
            titleText.setText(state.getPreset().getName(this));
            // Stored preset indices are shifted down by one to index the icon table. Index 0
            // becomes -1, which shows the save icon and marks the image selected. Index 3 shows
            // PRESET_ICONS[2]. Any index past the table shows the generic defined icon.
            int presetIndex = state.getPresetIndex() - 1;
            if (presetIndex < 0 || presetIndex >= EqualizerPresetPopup.PRESET_ICONS.length) {
                presetImage.setImageResource(presetIndex == -1 ? R.drawable.vector_equalizer_save : R.drawable.vector_effect_defined);
            } else {
                presetImage.setImageResource(EqualizerPresetPopup.PRESET_ICONS[presetIndex]);
            }
            presetImage.setSelected(presetIndex == -1);
        }

        // Only the preset title, band bars, bass dials and reverb row are dimmed; the volume and
        // balance sections keep their own boxes.
        if (stateChange.isEnabledChanged()) {
            boolean enabled = EqualizerManager.getInstance().isEnabled();
            presetAdapter.setInteractive(enabled);
            equalizerBox.setSelected(enabled);
            ViewUtil.setEnabledAlpha(textLayout, enabled);
            ViewUtil.setEnabledAlpha(findViewById(R.id.equalizer_seek_parent), enabled);
            ViewUtil.setEnabledAlpha(findViewById(R.id.equalizer_bass_parent), enabled);
            ViewUtil.setEnabledAlpha(findViewById(R.id.equalizer_reverb_layout), enabled);
        }

        if (stateChange.isBandsChanged() && presetAdapter != null) {
            presetAdapter.resetAnimation();
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        if (equalizerBox == selectBox) {
            if (byUser) {
                EqualizerManager.getInstance().setEnabled(selected, true);
            }
        } else if (volumeBoostBox == selectBox) {
            volumeBoostSeekBar.setEnabled(selected);
            if (byUser) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceBox == selectBox) {
            leftRotateStepBar.setEnabled(selected);
            rightRotateStepBar.setEnabled(selected);
            findViewById(R.id.equalizer_left_text).setEnabled(selected);
            findViewById(R.id.equalizer_right_text).setEnabled(selected);
            if (byUser) {
                EqualizerManager.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the horizontal band list and the vertical scroll view must stop intercepting during
        // a drag; onStopTrackingTouch releases both and must stay paired with this.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        setScrollInterceptDisabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as in initViews, is ignored here, so restoring values never
        // feeds back into the managers.
        if (fromUser) {
            // Progress becomes a fraction of the bar range: 75 on a bar with max 100 gives 0.75.
            float value = progress / (float) seekBar.getMax();
            if (seekBar == volumeSeekBar) {
                VolumeManager.getInstance().setVolume(value);
            } else if (seekBar == volumeBoostSeekBar) {
                EqualizerManager.getInstance().setVolumeBoost(value, true);
            } else {
                // Any bar other than the two volume bars is treated as a band bar, so the cast
                // needs an Integer band index stored under seek_bar_index.
                int index = (int) seekBar.getTag(R.id.seek_bar_index);
                // The band level is set on the equalizer state object, not through a setter on the
                // manager.
                EqualizerManager.getInstance().getEqualizer().setBandLevel(index, EqualizerUtils.toBandLevel(value));
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        recyclerView.requestDisallowInterceptTouchEvent(false);
        setScrollInterceptDisabled(false);
    }

    @Override
    public void onVolumeChanged() {
        // While the user holds the bar, outside volume changes are ignored so the thumb does not
        // jump under their finger.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (VolumeManager.getInstance().getVolume() * volumeSeekBar.getMax()));
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("equalizerSeekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            // The thumb colour list pairs the theme primary colour with defaultColor, the same
            // pair used for the dial indicators below.
            seekBar.setThumbOverlayColor(TintUtil.createColorStateList(theme.getPrimaryColor(), defaultColor));
            seekBar.setProgressDrawable(createProgressDrawable(this, theme));
            return true;
        }
        if ("equalizerRotateStepBar".equals(tag)) {
            RotateStepBar rotateStepBar = (RotateStepBar) view;
            rotateStepBar.setCircleProgressColor(theme.getPrimaryColor());
            rotateStepBar.setCircleBackgroundColor(0xCC0B1016);
            rotateStepBar.setIndicatorOverlayTintList(TintUtil.createColorStateList(theme.getPrimaryColor(), defaultColor));
            return true;
        }
        if ("effectTextColor".equals(tag)) {
            // A three-state list of white, primary and half-transparent white; it is applied as an
            // image tint or as a text colour depending on the view type.
            ColorStateList tintList = TintUtil.createColorStateList(Color.WHITE, theme.getPrimaryColor(), 0x80FFFFFF);
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, tintList);
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(tintList);
            }
        }
        if ("equalizerToggleButton".equals(tag)) {
            EqualizerToggleButton button = (EqualizerToggleButton) view;
            button.setColors(defaultColor, theme.getPrimaryColor());
            return true;
        }
        if ("reverbLayout".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtil.createGradientDrawable(0xCC1C222B, 0x1AFFFFFF));
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

}
