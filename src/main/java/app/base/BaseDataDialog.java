package app.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import data.BackgroundTask;
import player.MusicPlayer;
import util.BackgroundExecutor;
import util.ViewUtil;

/**
 * A dialog whose content comes from createContentView and carries its own background. It listens
 * to the player while its view exists and loads data like the screens do.
 */
public abstract class BaseDataDialog extends BaseDialog implements MusicObserver {
    /**
     * How long an auto-dismissing dialog stays open without use.
     */
    private static final long AUTO_DISMISS_DELAY = 3000;
    protected View contentView;
    private final List<View> hiddenViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        applyContentBackground(contentView);
        MusicPlayer.getInstance().getObservers().add(this);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            setupWindow(dialog, dialog.getWindow());
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(dismissTask);
        MusicPlayer.getInstance().getObservers().remove(this);
        super.onDestroyView();
        contentView = null;
    }

    /**
     * The content background: the theme's card colour with the dialog's corners.
     */
    protected Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(getCornerRadii());
        drawable.setColor(ThemeManager.getInstance().getCurrentTheme().getCardColor());
        return drawable;
    }

    /**
     * Sets the background on the content and clips the content to the dialog's corners.
     */
    protected void applyContentBackground(View view) {
        if (view == null) {
            return;
        }
        ViewUtil.setBackground(view, getBackgroundDrawable());
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                float[] radii = getCornerRadii();
                // Square bottom corners: the rounded rectangle reaches past the bottom edge.
                int extra = radii[4] == 0 && radii[6] == 0 ? (int) radii[0] : 0;
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight() + extra, radii[0]);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * The window itself stays clear, since the content draws the background.
     */
    protected void setupWindow(Dialog dialog, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(getDimAmount());
    }

    protected void startLoading() {
        startLoading(null);
    }

    /**
     * Runs loadData(tag) on a worker thread, then onDataLoaded on the main thread unless the
     * dialog's view is gone by then.
     */
    protected void startLoading(final Object tag) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(tag);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && contentView != null) {
                            onDataLoaded(tag, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object result) {
    }

    /**
     * False hides the sheet around the bar being dragged, with the background and the dim, so
     * what lies behind the dialog shows; true brings everything back.
     */
    protected void setExtraLayoutVisible(boolean visible) {
        if (contentView == null) {
            return;
        }
        if (visible) {
            for (View view : hiddenViews) {
                view.setAlpha(1f);
            }
            hiddenViews.clear();
        } else {
            hideAroundPressed(contentView);
        }
        Drawable background = contentView.getBackground();
        if (background != null) {
            background.mutate().setAlpha(visible ? 255 : 0);
        }
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(visible ? getDimAmount() : 0f);
        }
    }

    /**
     * Hides every branch that does not hold the pressed view; returns whether view holds it.
     */
    private boolean hideAroundPressed(View view) {
        if (view.isPressed()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        List<View> others = new ArrayList<>();
        boolean holds = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (hideAroundPressed(child)) {
                holds = true;
            } else {
                others.add(child);
            }
        }
        if (holds) {
            for (View other : others) {
                if (other.getAlpha() != 0f) {
                    other.setAlpha(0f);
                    hiddenViews.add(other);
                }
            }
        }
        return holds;
    }

    /**
     * True makes the dialog dismiss itself after a few seconds; false keeps it open.
     */
    protected void setAutoDismiss(boolean autoDismiss) {
        handler.removeCallbacks(dismissTask);
        if (autoDismiss) {
            handler.postDelayed(dismissTask, AUTO_DISMISS_DELAY);
        }
    }
}
