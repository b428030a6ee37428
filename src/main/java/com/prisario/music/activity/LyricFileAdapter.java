/*
 * Holds its own copy of the current folder's entries and builds one row per entry, showing a
 * folder or file icon and the name. setFiles replaces the whole list and redraws it, and getView
 * inflates and themes a row only when the list view has none to recycle.
 */
package com.prisario.music.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.LyricFile;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import image.MusicIconRes;
import music.mp3.audioplayer.R;

/**
 * The rows of the lyric file chooser: the folders and .lrc files of the current folder.
 */
class LyricFileAdapter extends BaseAdapter {
    private final ActivityLrcBrowse activity;
    private final List<LyricFile> files = new ArrayList<>();

    /**
     * The second argument is not used.
     */
    LyricFileAdapter(ActivityLrcBrowse activity, Object unused) {
        this.activity = activity;
    }

    /**
     * Copies the entries, so later changes to the caller's list don't show until the next call;
     * null gives an empty chooser.
     */
    void setFiles(List<LyricFile> list) {
        files.clear();
        if (list != null) {
            files.addAll(list);
        }
        notifyDataSetChanged();
    }

    LyricFile getLyricFile(int position) {
        return files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return getLyricFile(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_lrc_browser_item, parent, false);
            // Theming happens only here, so a recycled row keeps the look it was given when it was
            // inflated.
            ThemeManager.getInstance().apply(convertView, new LrcBrowseThemeCallback(activity));
        }
        LyricFile file = files.get(position);
        ImageView icon = convertView.findViewById(R.id.lrc_item_icon);
        icon.setImageResource(MusicIconRes.getLrcIcon(file.isDirectory()));
        TextView name = convertView.findViewById(R.id.lrc_item_name);
        name.setText(file.getName());
        return convertView;
    }
}
