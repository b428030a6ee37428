package com.prisario.music.activity.helper;

import android.content.Context;
import android.os.Environment;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Walks the folders of the shared storage for the lyric file chooser. A folder lists its visible
 * sub-folders first, then its .lrc files, each group by name. The storage root has depth 0.
 */
public class LyricFileBrowser {

    private final LyricFile root;
    private LyricFile currentDir;

    public LyricFileBrowser(Context context) {
        root = new LyricFile(Environment.getExternalStorageDirectory().getAbsolutePath(), true, 0);
        currentDir = root;
    }

    public LyricFile getCurrentDir() {
        return currentDir;
    }

    /**
     * Lists the current folder. Blocking, but a folder listing is quick.
     */
    public List<LyricFile> getFiles() {
        List<LyricFile> result = new ArrayList<>();
        File[] files = new File(currentDir.getPath()).listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().toLowerCase(Locale.ROOT).compareTo(b.getName().toLowerCase(Locale.ROOT));
            }
        });
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            boolean directory = file.isDirectory();
            if (directory || file.getName().toLowerCase(Locale.ROOT).endsWith(".lrc")) {
                result.add(new LyricFile(file.getAbsolutePath(), directory, currentDir.getDepth() + 1));
            }
        }
        return result;
    }

    public void toRoot() {
        currentDir = root;
    }

    /**
     * Goes up to the parent of currentDir.
     *
     * @return false at the root, where nothing changes
     */
    public boolean back(LyricFile currentDir) {
        File parent = new File(currentDir.getPath()).getParentFile();
        if (currentDir.getDepth() <= 0 || parent == null) {
            return false;
        }
        this.currentDir = new LyricFile(parent.getAbsolutePath(), true, currentDir.getDepth() - 1);
        return true;
    }

    /**
     * @return false when dir is not a folder that can be read
     */
    public boolean enter(LyricFile dir) {
        File file = new File(dir.getPath());
        if (!dir.isDirectory() || !file.canRead()) {
            return false;
        }
        currentDir = dir;
        return true;
    }
}
