package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;

import java.util.Arrays;

import app.theme.ThemeManager;
import app.theme.ThemeViewApplier;
import listener.ThemeChangeListener;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import skin.ViewThemeCallback;
import theme.Theme;
import util.DensityUtil;
import util.ScreenUtil;

/**
 * Base of the app's dialogs. Subclasses build their view in onCreateView; the base themes its
 * tagged views, follows theme changes and gives the window a rounded background in the theme's
 * colour. A dialog whose bottom corners are square sits at the bottom of the screen.
 */
public abstract class BaseDialog extends DialogFragment implements ThemeChangeListener, ViewThemeCallback {
    public BaseActivity activity;
    protected boolean landscape;
    private boolean cancelled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text without a theme tag takes the style's colours, so they must suit the card colour.
        boolean light = ThemeManager.getInstance().getCurrentTheme().isDark();
        setStyle(DialogFragment.STYLE_NO_TITLE, light ? R.style.AppTheme_Dialog_Light : R.style.AppTheme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        MusicPlayer.getInstance().getThemeListeners().add(this);
    }

    @Override
    public void onDestroyView() {
        MusicPlayer.getInstance().getThemeListeners().remove(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWindow(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindow(newConfig);
    }

    private void updateWindow(Configuration configuration) {
        landscape = ScreenUtil.isLandscape(configuration);
        applyImageRatio(landscape);
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        float[] radii = getCornerRadii();
        boolean bottomSheet = radii[0] > 0 && radii[4] == 0 && radii[6] == 0;
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int width = bottomSheet
                ? Math.min(screenWidth, DensityUtil.dpToPx(activity, 560))
                : Math.min(screenWidth - DensityUtil.dpToPx(activity, 48), DensityUtil.dpToPx(activity, 400));
        window.setLayout(width, calculateDialogHeight(configuration));
        window.setGravity(bottomSheet ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadii(radii);
        background.setColor(ThemeManager.getInstance().getCurrentTheme().getCardColor());
        window.setBackgroundDrawable(background);
        window.setDimAmount(getDimAmount());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        View view = getView();
        if (view != null) {
            ThemeManager.getInstance().applyTheme(view, theme, this);
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        ThemeViewApplier.applyAttribute(view, theme, tag);
        return true;
    }

    /**
     * The window height in pixels for this configuration; wrap content by default.
     */
    protected int calculateDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The orientation was read again; dialogs with a picture fit its shape here.
     */
    protected void applyImageRatio(boolean landscape) {
    }

    protected int getRadiusDp() {
        return 8;
    }

    /**
     * Eight radii, as GradientDrawable.setCornerRadii takes them.
     */
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        Arrays.fill(radii, DensityUtil.dpToPx(activity, getRadiusDp()));
        return radii;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * Identifies the kind of dialog; 0 when a subclass names none.
     */
    protected int getDialogId() {
        return 0;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        boolean byCancel = cancelled;
        cancelled = false;
        onDismissState(byCancel);
    }

    /**
     * The dialog went away; dismissedByCancel tells a back press or an outside touch.
     */
    public void onDismissState(boolean dismissedByCancel) {
    }

    protected FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
