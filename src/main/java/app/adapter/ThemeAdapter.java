/*
 * Shows color and picture themes as a grid whose first tile opens the system image picker,
 * followed by one tile per theme. Tapping a ready theme applies it through ThemeManager off the
 * calling thread. Remote picture themes show a download indicator driven by DownloadManager
 * callbacks to the holder, and long-pressing a local picture theme opens its menu dialog. The
 * theme list is shared with the caller and edited through addTheme and removeTheme, whose row
 * notifications allow for the extra tile, while setSelectedTheme redraws only the check marks.
 */
package app.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogSkinMenu;
import download.DownloadManager;
import app.download.DownloadListener;
import download.DownloadListenerRegistry;
import app.theme.ThemeManager;
import helper.DownloadUtils;
import data.BackgroundTask;
import app.theme.ColorTheme;
import util.AppLog;
import util.BackgroundExecutor;
import util.CollectionUtils;
import util.MusicUtils;
import util.ToastUtil;
import util.ViewUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.theme.PictureColorTheme;

import java.util.List;

import music.mp3.audioplayer.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and changed in place by addTheme and removeTheme. It is null until
     * setThemes is called, and while it is null both methods do nothing.
     */
    private List<ColorTheme> themes;
    /**
     * Compared by reference in setSelectedTheme. In bind, a null selection hides the check.
     */
    private ColorTheme selectedTheme;
    private BaseActivity activity;

    public ThemeAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    private static void applyTheme(ColorTheme colorTheme) {
        ThemeManager.getInstance().applyTheme(colorTheme);
    }

    private void applyPicture(ColorTheme colorTheme) {
        // Only an available theme is applied, on BackgroundExecutor; otherwise the invalid-picture
        // toast is shown.
        if (colorTheme.isAvailable(activity)) {
            BackgroundExecutor.getInstance().execute(() -> applyTheme(colorTheme));
        } else {
            ToastUtil.show(activity, R.string.invalid_picture);
        }
    }

    private void applyPictureAsync(final ColorTheme colorTheme) {
        // The availability check itself runs as a BackgroundTask, and applyPicture then passes the
        // apply step on to BackgroundExecutor.
        BackgroundTask.execute(() -> applyPicture(colorTheme));
    }

    // The first position is the "add" item, shown only when themes exist
    @Override
    public int getItemCount() {
        // Example: 3 themes give 4 rows, with the add tile at 0 and the themes at 1 to 3. No
        // themes give 0 rows.
        int count = CollectionUtils.size(themes);
        return count > 0 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add tile and type 1 is a theme; binding and holder creation branch on
        // these values.
        return position == 0 ? 0 : 1;
    }

    public void addTheme(ColorTheme colorTheme) {
        if (themes != null) {
            // The stored list is changed in place, so getThemes returns it with the new theme
            // included.
            themes.add(colorTheme);
            // The new theme is the last row, because the add tile shifts every theme by one. The
            // first theme brings the add tile with it.
            if (themes.size() == 1) {
                notifyItemRangeInserted(0, 2);
            } else {
                // Example: adding a fourth theme makes the count 5, so row 4 is inserted.
                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    public List<ColorTheme> getThemes() {
        return themes;
    }

    public void removeTheme(ColorTheme colorTheme) {
        if (this.themes == null) return;
        // indexOf uses equals, so the first equal theme in the list is the one removed.
        int index = themes.indexOf(colorTheme);
        if (index >= 0) {
            themes.remove(index);
            // Shifted by one for the add tile, which goes with the last theme.
            if (themes.isEmpty()) {
                notifyItemRangeRemoved(0, 2);
            } else {
                // Example: removing list index 2 removes row 3.
                notifyItemRemoved(index + 1);
            }
        }
    }

    public void setThemes(List<ColorTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setSelectedTheme(ColorTheme selected) {
        // Compared by reference. The payload sent to rows 1 onward makes each theme holder update
        // only its check. With no themes the count is 0 and nothing is sent.
        if (selectedTheme != selected) {
            selectedTheme = selected;
            int itemCount = getItemCount();
            if (itemCount > 1) {
                notifyItemRangeChanged(1, itemCount - 1, "updateState");
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            ThemeViewHolder singleHolder = (ThemeViewHolder) holder;
            // position - 1 skips the add tile.
            singleHolder.bind(themes.get(position - 1));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload on a theme row only updates the check; the add tile and binds with
        // no payload take the full bind.
        if (holder.getItemViewType() == 1 && !payloads.isEmpty()) {
            ((ThemeViewHolder) holder).updateCheck();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        return viewType == 0
                ? new AddThemeHolder(inflater.inflate(R.layout.activity_theme_item_add, parent, false))
                : new ThemeViewHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener, DownloadListener {

        private ColorTheme theme;
        private ImageView imageView;
        private ImageView checkView;
        private DownloadProgressView progressView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.theme_image);
            this.checkView = itemView.findViewById(R.id.theme_check);
            this.progressView = itemView.findViewById(R.id.theme_progress);
            imageView.setOnLongClickListener(this);
            imageView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String url, long progress, long total) {
            // Callbacks are matched against the current theme's path, because a recycled holder
            // can be rebound to another theme after it registered. The fraction is progress over
            // total; for example, 512 of 2048 gives 0.25.
            if (MusicUtils.isEqual(url, theme.getImagePath())) {
                progressView.setState(2);
                progressView.setProgress((float) progress / total);
            }
        }

        @Override
        public void onDownloadStarted(String url) {
            if (MusicUtils.isEqual(url, theme.getImagePath())) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onDownloadFinished(String url, int result) {
            if (MusicUtils.isEqual(url, theme.getImagePath())) {
                int text;
                // A finished download marks the theme ready (progress state 3). A failed one resets
                // to 0 so the user can retry. Any other result shows a generic download error and
                // no toast.
                switch (result) {
                    case DownloadManager.RESULT_OK:
                        progressView.setState(3);
                        text = R.string.download_succeed;
                        break;
                    case DownloadManager.RESULT_FAILED:
                        progressView.setState(0);
                        text = R.string.download_failed;
                        break;
                    default:
                        progressView.setState(0);
                        DownloadUtils.showDownloadError(activity);
                        return;
                }
                ToastUtil.show(activity, text);
            }
        }

        void bind(ColorTheme colorTheme) {
            this.theme = colorTheme;
            // The check shows only for a selected theme that is not a preview and equals this one.
            boolean isCurrent = selectedTheme != null
                    && !selectedTheme.isPreview()
                    && selectedTheme.equals(colorTheme);
            ViewUtil.setInvisible(checkView, !isCurrent);
            // Light themes get a fixed tint on the check and all others have the tint cleared,
            // since a recycled holder may still carry the previous theme's tint.
            ImageViewCompat.setImageTintList(checkView,
                    colorTheme.isLightTheme() ? ColorStateList.valueOf(0x80000000) : null);
            colorTheme.applyBackground(imageView);
            // Remote picture themes take their indicator state from DownloadManager and register
            // this holder for their path. Every other theme is set to state 3, ready, so a tap can
            // apply it.
            if (colorTheme.getType() == PictureColorTheme.TYPE_HTTP) {
                progressView.setState(DownloadManager.getState(colorTheme.getImagePath()));
                DownloadListenerRegistry.register(colorTheme.getImagePath(), this);
            } else {
                progressView.setState(3);
            }
        }

        public void updateCheck() {
            ViewUtil.setInvisible(checkView, !MusicUtils.isEqual(theme, selectedTheme));
        }

        @Override
        public void onClick(View v) {
            if (v == imageView) {
                // A tap applies the theme only when it is ready and not already checked; the
                // check's visibility serves as the test for the current theme.
                boolean downloadFinished = progressView.getState() == 3;
                boolean checked = checkView.getVisibility() == View.VISIBLE;
                if (downloadFinished && !checked) {
                    applyPictureAsync(theme);
                }
            } else if (v == progressView && progressView.getState() == 0) {
                progressView.setState(1);
                DownloadManager.download(theme.getImagePath(), this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only local picture themes have a long-press menu, and the cast relies on this type
            // check. Returning true marks the long press as handled.
            if (theme != null && theme.getType() == PictureColorTheme.TYPE_LOCAL) {
                DialogSkinMenu.newInstance((PictureColorTheme) theme).show(activity.getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

    private class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddThemeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Picks an image from external media, and the result comes back to the activity
                // under request code 1. If the picker cannot be started, the exception is logged
                // and a failure toast is shown.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtil.show(activity, R.string.failed);
                AppLog.logError("AddHolder", e);
            }
        }
    }
}
