/*
 * initViews wires the toolbar and the done button, then, in a posted task, either starts the scan
 * or shows the permission message. startScan shows the spinner and calls startLoading, whose
 * loadData runs the library scan and whose onDataLoaded shows the count it returned. A later
 * permission grant also calls startScan, and the scanning flag keeps the two paths from starting a
 * second scan while one runs.
 */
package com.prisario.music.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import data.MusicManager;

import music.mp3.audioplayer.R;

import style.ThemeStyleHelper;

import theme.Theme;

import util.PermissionUtil;
import util.StatusBarUtil;

/**
 * Scans the device's music into the library as soon as it opens, showing a spinner meanwhile and
 * then the number of songs found. The lists load again through the player's observers, which the
 * library tells when the scan is done.
 */
public class ScanMusicActivity extends BaseActivity {
    private View progressView;
    private TextView messageText;
    private View doneButton;
    /**
     * True from startScan until onDataLoaded; while it is true, startScan does nothing.
     */
    private boolean scanning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.txt_drawer_scan);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressView = rootView.findViewById(R.id.scan_music_progress);
        messageText = rootView.findViewById(R.id.scan_music_text);
        doneButton = rootView.findViewById(R.id.scan_music_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posted so a missing permission is asked for by this screen, once it is in front; the
        // scan then starts when the permission is given.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (PermissionUtil.isGranted()) {
                    startScan();
                } else {
                    showMessage(getString(R.string.scan_music_no_permission));
                }
            }
        });
    }

    private void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        progressView.setVisibility(View.VISIBLE);
        messageText.setText(R.string.scan_music_scanning);
        // Invisible rather than gone, so the button keeps its place in the layout during the scan.
        doneButton.setVisibility(View.INVISIBLE);
        startLoading();
    }

    @Override
    protected Object loadData(Object tag) {
        // The result must be an Integer, since onDataLoaded casts it to one for the message.
        return MusicManager.getInstance().scanMedia(getApplicationContext());
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        scanning = false;
        showMessage(getString(R.string.scan_music_found, (Integer) result));
    }

    private void showMessage(String message) {
        // Both outcomes end the same way: the spinner goes, the message shows, and the done button
        // is offered to close the screen.
        progressView.setVisibility(View.GONE);
        messageText.setText(message);
        doneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code counts, and only the first result is looked at; a denial changes
        // nothing on screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }
}
