/*
 * Lets the user edit a picture theme and previews each change live on the local list and mini
 * player. The tint alpha slider, the blur slider, the restore button and the picture picker all
 * write into editTheme, which is a working copy of sourceTheme. Both themes travel through
 * ArgumentStore: start or onSaveInstanceState puts them there, and parseIntent reads them back.
 * parseIntent must run before initViews, which dereferences editTheme. Bitmap work goes through
 * startLoading, which runs loadData on a LoadTask and hands the result to onDataLoaded and
 * onThemeChanged on the UI thread. Saving closes the screen and swaps the theme in the background.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import app.album.LocalFragment;
import app.album.MiniPlayerFragment;

import data.BackgroundTask;

import util.FileUtil;

import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import base.BaseFragment;

import java.io.File;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import task.LoadTask;

import theme.Theme;
import app.theme.ThemeManager;

import app.theme.ThemeBitmaps;
import app.theme.ThemeChangeResult;

import util.AppLog;
import util.ArgumentStore;
import util.DensityUtil;
import util.DrawableUtil;
import util.MusicUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * The floating button and location index are kept hidden here, but refreshFloatingButton still
     * hands them to the fragments.
     */
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    /**
     * Working copy that every slider, restore and picture change writes to. It is the theme that
     * is previewed and saved.
     */
    private PictureColorTheme editTheme;
    /**
     * Theme as passed in, or the current theme. saveTheme replaces it with editTheme and compares
     * picture paths against it.
     */
    private PictureColorTheme sourceTheme;
    private ScaleRelativeLayout scaleLayout;
    /**
     * Created on the first startLoading and reused for every reload. finish and onDestroy cancel
     * it and drop it.
     */
    private LoadTask loadTask;

    /**
     * Takes the crop output path. If the theme was not already a local picture, it gets a white
     * theme colour and a 0x33000000 tint, and the alpha slider moves to 0x33 (51) to match. A
     * theme that is already local keeps its colours.
     */
    private void applyPicturePath(String path) {
        if (editTheme.getType() != PictureColorTheme.TYPE_LOCAL) {
            editTheme.setThemeColor(Color.WHITE);
            editTheme.setTintColor(0x33000000);
            if (alphaSeekBar != null) {
                alphaSeekBar.setProgress(Color.alpha(editTheme.getTintColor()));
            }
        }
        // The use-default flag is cleared and both the full and thumbnail paths point at the
        // cropped file. Then the reload builds the new blurred bitmap.
        editTheme.setUseDefault(false);
        editTheme.setPath(path);
        editTheme.setThumbPath(path);
        startLoading();
    }

    /**
     * The theme goes through ArgumentStore under "SourceTheme", not as an Intent extra, and
     * parseIntent reads it back under the same key.
     */
    public static void start(Context context, PictureColorTheme theme) {
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        ArgumentStore.put("SourceTheme", theme);
        context.startActivity(intent);
    }

    /**
     * The screen closes first. The work then runs on BackgroundTask with the Application as its
     * context, so it does not depend on the finishing activity.
     */
    private void saveTheme() {
        onBackPressed();
        Application app = getApplication();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // editTheme's bitmap is loaded before replaceCustomTheme receives it.
                editTheme.loadBitmap(app);
                ThemeChangeResult result = ThemeManager.getInstance().replaceCustomTheme(sourceTheme, editTheme);
                // A replaced local picture is no longer referenced, so its file is removed
                if (sourceTheme.getType() == PictureColorTheme.TYPE_LOCAL) {
                    // Skipped when both paths match, because the same file is then still in use by
                    // editTheme.
                    if (!MusicUtils.isSamePath(sourceTheme.getPath(), editTheme.getPath())) {
                        FileUtil.deleteFile(new File(sourceTheme.getPath()));
                    }
                }

                // Saving the custom theme and posting the event happen back on the UI thread,
                // after the replacement is done.
                runOnUiThread(() -> applyResult(result));
            }

            private void applyResult(ThemeChangeResult result) {
                ThemeManager.getInstance().saveCustomTheme(editTheme);
                // A null result posts no event, but the custom theme is saved either way.
                if (result != null) {
                    MusicPlayer.getInstance().postEvent(result);
                }
            }
        });
    }

    /**
     * Crops the picked image under request code 2 into a new file from FileUtil.createCropFile.
     * The frame has the screen's aspect ratio and is capped at the screen size: a 1080x2340 screen
     * gives a 1080:2340 frame of at most 1080x2340 pixels.
     */
    private void cropPickedImage(Intent data) {
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int screenHeight = ScreenUtil.getScreenHeight(this);
        ImageCrop.Options options = new ImageCrop.Options();
        options.setScreenHeight(screenHeight);
        ImageCrop.of(data.getData(), Uri.fromFile(FileUtil.createCropFile()))
                .withAspectRatio(screenWidth, screenHeight)
                .withMaxResultSize(screenWidth, screenHeight)
                .withOptions(options)
                .start(ActivityThemeEdit.this, 2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser act on the theme.
        if (fromUser) {
            if (seekBar == alphaSeekBar) {
                // Progress from 0 to 255 becomes the alpha of a black tint, so 128 gives
                // 0x80000000. Only scaleLayout is re-themed, because the bitmap does not change.
                editTheme.setTintColor(Color.argb(progress, 0, 0, 0));
                ThemeManager.getInstance().applyTheme(scaleLayout, editTheme,this);
            } else if (seekBar == blurSeekBar) {
                // A new blur size needs a new bitmap, so this goes through startLoading instead
                // of only re-theming.
                editTheme.setSize(progress);
                startLoading();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected Bitmap loadData(Object param) {
        // Runs on the LoadTask thread through startLoading. It blurs editTheme's picture by its
        // current size, which is 0 to 50 from the blur slider.
        return ThemeBitmaps.loadBlurredBackground(this, editTheme, editTheme.getSize());
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // Views tagged seekBar get a rounded progress drawable: a faint white track (0x1affffff),
        // the theme colour and an 8dp radius, plus a matching thumb. Views tagged colorSelectView
        // take the theme colour. Any other tag goes to BaseActivity.
        if ("seekBar".equals(tag)) {
            int radius = DensityUtil.dpToPx(this, 8);
            Drawable normalDrawable = DrawableUtil.createProgressDrawable(0x1affffff, theme.getThemeColor(), radius);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(normalDrawable);
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("colorSelectView".equals(tag)) {
            ColorSelectView selectView = (ColorSelectView) view;
            selectView.setColor(theme.getThemeColor());
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShown(false);

        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = rootView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);
        // The preview is the normal local list and mini player. onThemeChanged later themes both
        // of them with editTheme.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, LocalFragment.newInstance(), LocalFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        alphaSeekBar = rootView.findViewById(R.id.image_edit_alpha);
        blurSeekBar = rootView.findViewById(R.id.image_edit_blur);
        // The alpha slider spans the full 0 to 255 alpha range and starts at the current tint
        // alpha. The blur slider spans 0 to 50 and starts at the current size.
        alphaSeekBar.setMax(255);
        alphaSeekBar.setProgressInner((int) ((float) Color.alpha(editTheme.getTintColor()) / alphaSeekBar.getMax() * alphaSeekBar.getMax()));
        blurSeekBar.setMax(50);
        blurSeekBar.setProgressInner((int) ((float) editTheme.getSize() / blurSeekBar.getMax() * blurSeekBar.getMax()));

        rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(this);

        // Listeners are attached only after the starting values are set.
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

        // The first load builds the preview bitmap from editTheme's current picture and blur size.
        startLoading();
    }

    @Override
    protected int getLayoutId() {
        return isLandscape ? R.layout.activity_theme_edit_land : R.layout.activity_theme_edit;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // With no stored source theme, the current theme is the one edited.
        sourceTheme = (PictureColorTheme) ArgumentStore.get("SourceTheme", true);
        if (sourceTheme == null) {
            sourceTheme = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        }
        // onSaveInstanceState puts EditTheme, so a recreated activity keeps unsaved edits.
        // Otherwise the edit starts as a copy of the source that shares its bitmap until the first
        // load replaces it.
        editTheme = (PictureColorTheme) ArgumentStore.get("EditTheme", true);
        if (AppLog.DEBUG) {
            Log.e("jdoe", "interceptBeforeSetContentView :" + editTheme);
        }
        if (editTheme == null) {
            editTheme = sourceTheme.copy(false);
            editTheme.setBitmap(sourceTheme.getBitmap());
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected void startLoading(Object param) {
        if (loadTask == null) {
            loadTask = new LoadTask();
        }
        loadTask.execute(new LoadTask.Job(0) {

            @Override
            public void doInBackground() {
                // isCancelled is checked here and again on the UI thread. finish or onDestroy may
                // cancel the task while the bitmap loads or while the result waits to be posted.
                Bitmap bitmap = loadData(param);
                if (!isCancelled()) {
                    runOnUiThread(() -> deliverResult(param, bitmap));
                }
            }

            private void deliverResult(Object param, Object value) {
                if (!isCancelled()) {
                    onDataLoaded(param, value);
                }
            }
        });
    }

    @Override
    protected void onDataLoaded(Object param, Object bitmap) {
        // A null bitmap keeps the previous one, and the screen is still re-themed.
        if (bitmap != null) {
            editTheme.setBitmap((Bitmap) bitmap);
        }
        onThemeChanged(editTheme);
    }

    @Override
    public void finish() {
        // Both stored themes are fetched with the same flag parseIntent uses, and the values are
        // dropped. The pending load is then cancelled.
        ArgumentStore.get("SourceTheme", true);
        ArgumentStore.get("EditTheme", true);
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        super.finish();
    }

    @Override
    protected void resetViews(boolean changed) {
        super.resetViews(changed);
        restoreState(new Bundle());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The activity's own views get the passed theme, but the fragments always get editTheme.
        // The fragment step is posted to the view's queue, so it runs after this call returns.
        ThemeManager.getInstance().applyTheme(rootView, theme,this);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.onThemeChanged(editTheme);
                }
                BaseFragment bottomFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (bottomFragment != null) {
                    bottomFragment.onThemeChanged(editTheme);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: image picked from the gallery, 2: result of the crop screen
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The crop starts from the Uri of the picked image.
                    runOnUiThread(() -> cropPickedImage(data));

                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only a file path is taken from the crop output. A missing Uri or path
                    // changes nothing.
                    Uri uri = ImageCrop.getOutput(data);
                    String path = uri != null ? uri.getPath() : null;
                    if (path != null) {
                        applyPicturePath(path);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.image_edit_change_picture == v.getId()) {
            try {
                // Picks from the shared images collection. An exception, such as no app able to
                // handle the pick, shows a failure toast instead.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.failed);
            }
        } else if (R.id.crop_image_close == v.getId()) {
            finish();
        } else if (R.id.crop_image_save == v.getId()) {
            saveTheme();
        } else if (R.id.crop_image_restore == v.getId()) {
            // Restore zeroes the blur and resets the tint: 0x33000000 (alpha 51) for a local
            // picture, fully clear otherwise. Both sliders then move to match, and the bitmap
            // reloads.
            editTheme.setSize(0);
            editTheme.setTintColor(editTheme.getType() == PictureColorTheme.TYPE_LOCAL ? 0x33000000 : 0);
            alphaSeekBar.setProgress(Color.alpha(editTheme.getTintColor()));
            blurSeekBar.setProgress(editTheme.getSize());
            startLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // The task is also cancelled here, because onDestroy can be reached without finish, for
        // example when the activity is recreated.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Themes are stored only while the activity is still alive, for parseIntent to pick up
        // after it is recreated.
        if (!isDestroyed()) {
            ArgumentStore.put("SourceTheme", sourceTheme);
            ArgumentStore.put("EditTheme", editTheme);
        }
    }

    @Override
    public void refreshFloatingButton() {
        if (rootView != null) {
            // Posted so the fragments are attached first. Each container's fragment sets up the
            // shared button and index, and an empty container detaches them. The bottom container
            // is handled second, so its outcome is applied last.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment content = ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
                    if (content != null) {
                        content.setupFloatingButton(floatButton, locationView);
                    } else {
                        floatButton.attach(null, null);
                        locationView.setAllowShown(false);
                    }

                    BaseFragment bottom = ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container));

                    if (bottom != null) {
                        bottom.setupFloatingButton(floatButton, locationView);
                    } else {
                        floatButton.attach(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }
}
