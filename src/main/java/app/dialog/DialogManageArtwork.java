/*
 * Offers ways to change the artwork of a song or a music set: a web image search, a gallery image
 * that is then cropped, the album's existing artwork, or a reset. The request arrives as a
 * parcelable argument. Before leaving for another activity, onClick stores it in ArgumentStore
 * under the same key. The static handleResult reads it back when the gallery pick (code 10) or the
 * crop (code 11) returns, so the host activity must forward its results there. Chosen paths reach
 * applyArtwork, which either only posts an ArtworkUpdateEvent or saves through MusicManager and
 * MusicPlayer and deletes the replaced file.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.base.BaseDataDialog;

import com.prisario.crop.ImageCrop;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import theme.Theme;
import data.BackgroundTask;
import util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import data.MusicManager;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import app.event.ArtworkUpdateEvent;

import util.AppLog;
import util.ArgumentStore;
import util.ScreenUtil;
import util.ToastUtil;
import util.DrawableUtil;
import util.TintUtil;
import util.ViewUtil;

public class DialogManageArtwork extends BaseDataDialog implements View.OnClickListener {

    /**
     * Album artwork found by the LOAD_ALBUM_ARTWORK query; it stays null until the query loads,
     * and the album option is only shown once it is non-null.
     */
    private String artworkPath;
    /**
     * Read from the arguments in createContentView; the click, load and view-building code below
     * all dereference it.
     */
    private ArtworkRequest request;
    private View albumView;
    private ImageView applyAllBox;

    /**
     * Puts the request into the arguments bundle so it survives re-creation of the dialog;
     * createContentView reads it back under the same key.
     */
    public static DialogManageArtwork newInstance(ArtworkRequest request) {
        DialogManageArtwork dialog = new DialogManageArtwork();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The apply-all row toggles its checkbox and the request's flag, then returns before
        // dismiss so the dialog stays open.
        if (view.getId() == R.id.album_apply_all) {
            boolean selected = !applyAllBox.isSelected();
            applyAllBox.setSelected(selected);
            if (request.isMusicSet()) {
                ((MusicSetArtworkRequest) request).setApplyAll(selected);
            }
            return;
        }
        // Every other option closes the dialog before acting.
        dismiss();
        // Reset applies a null path, while the album option applies the path set in onDataLoaded.
        if (view.getId() == R.id.album_from_reset) {
            applyArtwork(request, null);
            return;
        } else if (view.getId() == R.id.album_from_album_artwork) {
            applyArtwork(request, artworkPath);
            return;
        }
        // Stored before leaving the dialog because the static handleResult has no instance to read
        // it from; it fetches it back with a second argument of true.
        ArgumentStore.put("KEY_ARTWORK_REQUEST", request);
        if (view.getId() == R.id.album_from_net) {
            try {
                String key = request.getSearchKeyword();
                // The keyword is URL-encoded so spaces or symbols in titles can't break the query
                // string, and FLAG_ACTIVITY_NEW_TASK starts the viewer as its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s&tbs=isz:l", Uri.encode(key))));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                AppLog.logError("DialogManageArtwork", e);
                ToastUtil.show(activity, R.string.failed);
            }
        } else if (view.getId() == R.id.album_from_gallery) {
            try {
                // Request code 10 matches the first branch of handleResult, which then starts the
                // crop.
                final Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(pickIntent, 10);
            } catch (Exception e) {
                AppLog.logError("DialogManageArtwork", e);
                ToastUtil.show(activity, R.string.failed);
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. Code 10 starts a square crop of
     * the picked image, code 11 applies the cropped file's path, and code 12 applies an imageUrl
     * extra; a non-OK result, null data or a missing output returns without doing anything.
     */
    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.runOnUiThread(() -> startCrop(activity, data));
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri output = ImageCrop.getOutput(data);
                if (output == null) {
                    return;
                }
                // The request comes from ArgumentStore rather than a field, so when nothing was
                // stored it is null and applyArtwork returns at once.
                applyArtwork((ArtworkRequest) ArgumentStore.get("KEY_ARTWORK_REQUEST", true), output.getPath());
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String imageUrl = data.getStringExtra("imageUrl");
                if (imageUrl == null) {
                    return;
                }
                applyArtwork((ArtworkRequest) ArgumentStore.get("KEY_ARTWORK_REQUEST", true), imageUrl);
            }
        }
    }

    private static void applyArtwork(final ArtworkRequest request, final String artworkPath) {
        if (request == null) {
            return;
        }
        // Requests that need no save only post an event carrying the path; no database or file
        // changes happen.
        if (!request.isSaveRequired()) {
            MusicPlayer.getInstance().postEvent(new ArtworkUpdateEvent(request, artworkPath));
            return;
        }
        // Saving touches the database, so it is moved off the main thread.
        if (BackgroundTask.isMainThread()) {
            // When already off the main thread, it saves directly instead of queueing another
            // task.
            BackgroundTask.execute(() -> applyArtworkAsync(request, artworkPath));
        } else {
            saveArtwork(request, artworkPath);
        }
    }

    private static void startCrop(Activity activity, Intent data) {
        // The crop is fixed at 1:1 and capped at the screen width, e.g. at most 1080x1080 on a
        // 1080-pixel-wide screen; its result comes back to handleResult as request code 11.
        int size = ScreenUtil.getScreenWidth(activity);
        ImageCrop.Options option = new ImageCrop.Options();
        option.setStatusBarHeight(ScreenUtil.getStatusBarHeight(activity));
        ImageCrop.of(data.getData(), Uri.fromFile(FileUtil.createCropFile(false))).withAspectRatio(1, 1).withMaxResultSize(size, size).withOptions(option).start(activity, 11);
    }

    private static void applyArtworkAsync(final ArtworkRequest request, final String artworkPath) {
        saveArtwork(request, artworkPath);
    }

    private static void saveArtwork(ArtworkRequest request, String artworkPath) {
        if (AppLog.DEBUG) {
            Log.e("DialogManageArtwork", "updateAlbumData :" + artworkPath);
        }
        // Read before the update so the replaced file can be deleted afterwards.
        String originalPath = request.getOriginalPath();
        // A song updates its stored artwork and the player's copy by id. A set updates the set
        // itself and, with apply-all, every song in it; otherwise it only tells the player that
        // artwork changed.
        if (request.isMusic()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicManager.getInstance().updateMusicArtwork(music, artworkPath);
            MusicPlayer.getInstance().updateMusicArtwork(music.getId(), artworkPath);
        } else if (request.isMusicSet()) {
            MusicSetArtworkRequest artworkRequest = (MusicSetArtworkRequest) request;
            MusicSet musicSet = artworkRequest.getMusicSet();
            MusicManager.getInstance().updateMusicSetArtwork(musicSet, artworkPath, artworkRequest.isApplyAll());
            if (artworkRequest.isApplyAll()) {
                ArrayList<Music> musicArrayList = MusicManager.getInstance().getMusicList(musicSet);
                MusicPlayer.getInstance().updateMusicListArtwork(musicArrayList, artworkPath);
            } else {
                MusicPlayer.getInstance().notifyArtworkChanged();
            }
        }
        // Remove the previous artwork file once nothing refers to it any more.
        if (originalPath != null && !MusicManager.getInstance().isArtworkInUse(originalPath)) {
            FileUtil.deleteFile(new File(originalPath));
        }
    }

    @Override
    protected Object loadData(Object tag) {
        // Only a song request starts this load, so the cast holds; the lookup uses the song's
        // album with -5, the same set id createContentView treats as album.
        if ("LOAD_ALBUM_ARTWORK".equals(tag)) {
            MusicArtworkRequest artworkRequest = (MusicArtworkRequest) request;
            return MusicManager.getInstance().queryArtwork(-5, artworkRequest.getMusic().getAlbum());
        }
        return super.loadData(tag);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        super.onDataLoaded(tag, data);
        if ("LOAD_ALBUM_ARTWORK".equals(tag)) {
            artworkPath = (String) data;
            // With no album artwork the option stays hidden, so it never offers an empty path.
            if (artworkPath != null) {
                albumView.setVisibility(View.VISIBLE);
                albumView.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            // The unselected tint is the text color at alpha 128, about half opacity; the selected
            // tint is the theme color.
            int secondTextColor = ColorUtils.setAlphaComponent(theme.getTextColor(), 128);
            ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createColorStateList(secondTextColor, theme.getThemeColor()));
            return true;
        } else if ("dialogTitle".equals(tag)) {
            // Only a clickable title gets the pressed-state background, and this branch still
            // falls through to the base binding.
            if (view.isClickable()) {
                ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(Color.TRANSPARENT, theme.getPressedColor()));
            }
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The request is set here, before any click or load can use it.
            request = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumView = view.findViewById(R.id.album_from_album_artwork);
        applyAllBox = view.findViewById(R.id.apply_all_checkbox);
        // Songs load the album artwork to offer as an option; sets may show the apply-all row
        // instead.
        if (request.isMusic()) {
            startLoading("LOAD_ALBUM_ARTWORK");
        } else if (request.isMusicSet()) {
            MusicSetArtworkRequest artworkRequest = (MusicSetArtworkRequest) request;
            if (artworkRequest.canApplyAll()) {
                View applyAll = view.findViewById(R.id.album_apply_all);
                applyAll.setVisibility(View.VISIBLE);
                applyAll.setOnClickListener(this);
                TextView textView = view.findViewById(R.id.album_apply_all_type);
                // The set id picks the label: -5 album, -4 artist, -8 genre. Any other id returns
                // with the row visible but its label left as the layout default.
                int type = artworkRequest.getMusicSet().getId();
                int textId;
                if (type == -5) {
                    textId = R.string.album_apply_all_album;
                } else if (type == -4) {
                    textId = R.string.album_apply_all_artist;
                } else if (type == -8) {
                    textId = R.string.album_apply_all_genre;
                } else {
                    return view;
                }
                textView.setText(textId);
            }
        }
        return view;
    }
}
