/*
 * Theme picker that shows all themes in a grid, highlights the current one and scrolls to it. The
 * list comes from the base class's loadData/onDataLoaded pair, and later ThemeChangeResult events
 * add or remove single entries or reload the whole list. A picture theme is built in steps: a
 * result with request code 1 is sent to the cropper, the cropper returns with code 2, and the
 * cropped file becomes a theme. Its availability is checked on a background task, and it is saved
 * and applied back on the UI thread. The edit menu opens the editor for the current theme and is
 * shown only while that theme is a picture theme.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeAdapter;

import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;

import download.DownloadListenerRegistry;

import util.FileUtil;

import java.util.List;

import music.mp3.audioplayer.R;

import theme.Theme;
import app.theme.ThemeManager;

import data.BackgroundTask;

import app.theme.ColorTheme;
import app.theme.ThemeChangeResult;

import com.prisario.music.view.SpaceItemDecoration;

import util.CollectionUtils;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

public class ActivityTheme extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    private MenuItem editMenuItem;

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof ThemeChangeResult) {
            ThemeChangeResult result = (ThemeChangeResult) event;
            // Add and remove change the adapter in place and scroll again. An update reloads the
            // whole list, because the changed theme's data may differ.
            if (result.getType() == ThemeChangeResult.TYPE_ADD) {
                adapter.addTheme((PictureColorTheme) result.getTheme());
                scrollToCurrentTheme();
            } else if (result.getType() == ThemeChangeResult.TYPE_REMOVE) {
                adapter.removeTheme((PictureColorTheme) result.getTheme());
                scrollToCurrentTheme();
            } else if (result.getType() == ThemeChangeResult.TYPE_UPDATE) {
                startLoading();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 carries a chosen image to crop. Code 2 is the cropper's own result, because
        // cropPicture starts it with 2.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropPicture(data);
                    }
                });
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = ImageCrop.getOutput(data);
                // A missing uri or path ends the flow silently, and no theme is created.
                String path = uri == null ? null : uri.getPath();
                if (path != null) {
                    loadPictureTheme(path);
                }
            }
        }
    }

    private void loadPictureTheme(final String path) {
        // The theme object is built on the calling thread. Only the availability check runs on the
        // background task.
        final PictureColorTheme theme = ThemeManager.createImageTheme(path);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                applyPictureTheme(theme);
            }
        });
    }

    private void applyPictureTheme(PictureColorTheme theme) {
        // isAvailable runs on the background thread. Saving and applying go back to the UI thread,
        // since they touch the adapter and the RecyclerView.
        if (theme.isAvailable(getApplicationContext())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveAndApplyTheme(theme);
                }
            });
        } else {
            ToastUtil.show(getApplicationContext(), R.string.invalid_picture);
        }
    }

    /**
     * The theme is persisted first, then applied, and then added to the grid, so the scroll that
     * follows can find it as the current theme.
     */
    private void saveAndApplyTheme(PictureColorTheme theme) {
        ThemeManager.addCustomTheme(theme);
        ThemeManager.getInstance().applyTheme(theme);
        adapter.addTheme(theme);
        scrollToCurrentTheme();
    }

    private void cropPicture(Intent intent) {
        // Crop output uses the screen's shape and is capped at the screen's size. On a 1080x2340
        // screen the result is at most 1080x2340 with that same ratio.
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int screenHeight = ScreenUtil.getScreenHeight(this);
        ImageCrop.Options option = new ImageCrop.Options();
        option.setScreenHeight(screenHeight);
        ImageCrop.of(intent.getData(), Uri.fromFile(FileUtil.createCropFile()))
                .withAspectRatio(screenWidth, screenHeight)
                .withMaxResultSize(screenWidth, screenHeight)
                .withOptions(option)
                .start(this, 2);

    }


    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        toolbar.setOnMenuItemClickListener(item -> onEditMenuItemClick(item));
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, gridSpanCount(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this, 5.0F)));
        adapter = new ThemeAdapter(this);
        recyclerView.setAdapter(adapter);
        startLoading();
    }

    private boolean onEditMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            // The cast needs the current theme to be a PictureColorTheme. onThemeChanged shows
            // this item only in that case.
            ActivityThemeEdit.start(this, (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme());
        }
        // True is returned for every item, so any menu click counts as handled.
        return true;
    }

    private int gridSpanCount() {
        // Landscape adds a column and tablets add one more. A phone in portrait gets 3 columns,
        // and a tablet in landscape gets 5.
        int span = ScreenUtil.isLandscape(this) ? 4 : 3;
        return ScreenUtil.isTablet(this) ? span + 1 : span;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * The base class's load hook is used to fetch the full theme list. onDataLoaded receives it
     * as a List<ColorTheme>.
     */
    @Override
    protected Object loadData(Object entry) {
        return ThemeManager.getAllThemes();
    }

    @Override
    protected void onDataLoaded(Object entry, Object result) {
        // Unchecked cast that relies on loadData returning ThemeManager.getAllThemes().
        List<ColorTheme> list = (List<ColorTheme>) result;
        // A result can arrive before initViews creates the adapter, and it is dropped in that
        // case.
        if (adapter != null) {
            adapter.setThemes(list);
            scrollToCurrentTheme();
        }
    }

    private void scrollToCurrentTheme() {
        List<ColorTheme> list = adapter.getThemes();
        if (CollectionUtils.size(list) == 0) return;
        // indexOf gives -1 when the current theme is not in the list, and isIndexValid then skips
        // the scroll. Otherwise the target is one past the theme's index: index 4 scrolls to 5.
        int pos = list.indexOf((ColorTheme) ThemeManager.getInstance().getCurrentTheme());
        if (CollectionUtils.isIndexValid(list, pos)) {
            pos++;
            recyclerView.scrollToPosition(pos);
        }
    }

    /**
     * The null check covers theme updates that arrive before initViews has created the adapter and
     * menu item.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // The edit item is visible only for picture themes. The toolbar icon is tinted with
            // the new accent colour.
            editMenuItem.setVisible(theme instanceof PictureColorTheme);
            ((ImageView) toolbar.findViewById(R.id.setting_appwall_ad)).setColorFilter(theme.getAccentColor());
            adapter.setSelectedTheme((ColorTheme) theme);
        }
    }


    @Override
    protected void onDestroy() {
        // Every download listener is unregistered before the base teardown.
        DownloadListenerRegistry.unregisterAll();
        super.onDestroy();
    }
}
