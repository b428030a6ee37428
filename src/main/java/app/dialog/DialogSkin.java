/*
 * Lets the user preview and choose a color theme from a horizontal list. Themes load through
 * BaseDataDialog's loadData and fill ThemeAdapter. Each ThemeHolder shows a thumbnail and a check
 * mark, and for HTTP themes it follows the download state through DownloadManager and
 * DownloadListenerRegistry. Clicking a downloaded theme applies it at once as a preview, and the
 * theme in effect at creation is kept so that onDismiss can restore it unless OK was pressed.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDataDialog;

import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.theme.PictureColorTheme;

import app.theme.ColorTheme;
import app.theme.ThemeManager;

import helper.DownloadUtils;

import theme.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.BackgroundTask;

import music.mp3.audioplayer.R;

import app.download.DownloadListener;
import download.DownloadListenerRegistry;

import download.DownloadManager;

import util.DensityUtil;
import util.MusicUtils;
import util.ToastUtil;

public class DialogSkin extends BaseDataDialog implements View.OnClickListener {

    /**
     * The theme in effect when the content view was built, which is the rollback target.
     */
    private Theme currentTheme;
    /**
     * Set to true only by OK; cancel or any other dismissal leaves it false.
     */
    private boolean confirmed = false;
    private ThemeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Fixed thumbnails for the first four list positions; later positions draw the theme's own
     * background.
     */
    private final int[] themeDrawables = new int[4];

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    protected Object loadData(Object tag) {
        // The tag is ignored; the single startLoading call loads all themes.
        return ThemeManager.getAllThemes();
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        super.onDataLoaded(tag, data);
        // Guards against a load that finishes before the adapter exists.
        if (adapter != null) {
            adapter.setThemes((List<ColorTheme>) data);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themeDrawables[0] = R.drawable.bg_000;
        themeDrawables[1] = R.drawable.bg_001;
        themeDrawables[2] = R.drawable.bg_002;
        themeDrawables[3] = R.drawable.bg_003;
        View view = inflater.inflate(R.layout.dialog_skin, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new ThemeAdapter());
        // Captured before loading starts, so previews clicked later don't change the rollback
        // target.
        currentTheme = ThemeManager.getInstance().getCurrentTheme();
        startLoading();
        return view;
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> {
        private final List<ColorTheme> themes = new ArrayList<>();
        private final LayoutInflater inflater;

        ThemeAdapter() {
            this.inflater = DialogSkin.this.getLayoutInflater();
        }

        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.dialog_skin_item, parent, false);
            return new ThemeHolder(view);
        }

        @Override
        public void onBindViewHolder(ThemeHolder holder, int position) {
            holder.bind(themes.get(position), position);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        public void setThemes(List<ColorTheme> themeList) {
            // A null list keeps the current items instead of clearing them.
            if (themeList != null) {
                themes.clear();
                themes.addAll(themeList);
                notifyDataSetChanged();
            }
        }
    }

    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView image;
        private ImageView checkIcon;
        // States: 0 idle, 1 queued, 2 downloading, 3 downloaded.
        private DownloadProgressView progressView;
        private ColorTheme theme;

        ThemeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme_image);
            checkIcon = itemView.findViewById(R.id.theme_check);
            progressView = itemView.findViewById(R.id.theme_progress);
            itemView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        private void applyTheme() {
            if (theme.isAvailable(activity.getApplicationContext())) {
                ThemeManager.getInstance().applyTheme(theme);
            } else {
                ToastUtil.show(activity.getApplicationContext(), R.string.invalid_picture);
            }
        }

        @Override
        public void onDownloadProgress(String url, long currentPosition, long endPosition) {
            // Holders are recycled and registered per URL, so events for other themes' images are
            // ignored. Progress is current over end, e.g. 512 of 2048 bytes gives 0.25.
            if (theme != null && url.equals(theme.getImagePath())) {
                progressView.setState(2);
                progressView.setProgress(currentPosition / (float) endPosition);
            }
        }

        @Override
        public void onDownloadStarted(String url) {
            if (theme != null && url.equals(theme.getImagePath())) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String url, int downloadResultCode) {
            // A finished download marks the theme downloaded and a failed one shows a failure
            // toast. Other codes go to DownloadUtils. Any non-success result returns to idle so the
            // download can be retried.
            if (MusicUtils.isEqual(url, theme.getImagePath())) {
                if (downloadResultCode == DownloadManager.RESULT_OK) {
                    progressView.setState(3);
                    ToastUtil.show(activity, R.string.download_succeed);
                } else if (downloadResultCode == DownloadManager.RESULT_FAILED) {
                    progressView.setState(0);
                    ToastUtil.show(activity, R.string.download_failed);
                } else {
                    progressView.setState(0);
                    DownloadUtils.showDownloadError(activity);
                }
            }
        }

        void bind(ColorTheme colorTheme, int position) {
            this.theme = colorTheme;
            boolean check = theme.equals(ThemeManager.getInstance().getCurrentTheme());
            // Position 16, when it is the current theme, gets its own selected image and a color
            // filter on the check icon. Every other case clears that filter so recycled holders
            // don't keep it.
            if (check && position == 16) {
                image.setImageResource(R.drawable.bg_white_selected);
                checkIcon.setColorFilter(Integer.MIN_VALUE);
            } else {
                checkIcon.clearColorFilter();
                if (position >= 0 && position < themeDrawables.length) {
                    image.setImageResource(themeDrawables[position]);
                } else {
                    theme.applyBackground(image);
                }
            }
            checkIcon.setVisibility(check ? View.VISIBLE : View.GONE);
            // HTTP themes take their state from DownloadManager and listen for changes; local
            // themes are shown as downloaded (3).
            if (theme.getType() == PictureColorTheme.TYPE_HTTP) {
                progressView.setState(DownloadManager.getState(theme.getImagePath()));
                DownloadListenerRegistry.register(theme.getImagePath(), this);
            } else {
                progressView.setState(3);
            }
        }

        @Override
        public void onClick(View v) {
            if (activity.isDestroyed()) return;
            if (theme == null) return;
            // The progress control starts a download only from idle and moves to queued at once,
            // so repeated taps don't queue it twice.
            if (v == progressView) {
                if (progressView.getState() == 0) {
                    progressView.setState(1);
                    DownloadManager.download(theme.getImagePath(), this);
                }
                return;
            }
            // The item itself does nothing until the image is downloaded, and clicking the current
            // theme again is skipped.
            if (progressView.getState() != 3) {
                return;
            }
            if (!theme.equals(ThemeManager.getInstance().getCurrentTheme())) {
                // applyTheme runs as a background task; if the image isn't available it shows a
                // toast instead of applying.
                BackgroundTask.execute(this::applyTheme);
            }
        }

    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // A theme change re-applies the content background and window setup so the dialog follows
        // the preview, and rebinds the rows to move the check mark.
        applyContentBackground(contentView);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                setupWindow(dialog, window);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected float[] getCornerRadii() {
        // Of the eight radius values, the first four get 16 dp and the rest stay 0.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dpToPx(activity, 16));
        return radii;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                confirmed = true;
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                confirmed = false;
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every registered download listener so that holders of the destroyed view get no
        // further callbacks.
        DownloadListenerRegistry.unregisterAll();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without confirmation the previewed theme is rolled back.
        if (currentTheme != null && !confirmed) {
            ThemeManager.getInstance().applyTheme(currentTheme);
        }
    }
}
