/*
 * Turns the music sets returned by getMusicSetList(-6) into a folder tree and shows one folder at
 * a time in a RecyclerView. buildTree maps each path to a FolderNode; onDataLoaded picks the node
 * for currentPath or falls back to the root, and showFolder makes it current. current and
 * currentPath are the shared state: DirectoryAdapter rows come from current, FolderHolder titles
 * and clicks read it or change it through showFolder, onBackPressed walks its parent chain, and
 * onSaveInstanceState keeps currentPath for recreation. A change to the music list runs the whole
 * load again.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.MusicManager;

import helper.MusicSetFactory;

import image.MusicIconRes;
import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.mp3.audioplayer.R;

import style.ThemeStyleHelper;

import theme.Theme;

import util.FileUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import widget.EmptyViewController;

/**
 * The library's music folders as a tree. It starts at the deepest folder that holds them all;
 * a folder with subfolders opens inside the screen, a folder without opens its songs, and back
 * goes up one level. Inside a folder that has songs of its own, the first row opens those.
 */
public class ActivityMusicDirectory extends BaseActivity {
    /**
     * Bundle key for currentPath across recreation.
     */
    private static final String KEY_PATH = "ActivityMusicDirectory_Path";
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyView;
    private DirectoryAdapter adapter;
    /**
     * The folder on screen; null when there is nothing to show.
     */
    private FolderNode current;
    /**
     * The folder to show after a load: the one shown before, or the saved one after recreation.
     */
    private String currentPath;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_list;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Read before startLoading, so the first onDataLoaded can reopen the same folder.
        if (savedInstanceState != null) {
            currentPath = savedInstanceState.getString(KEY_PATH);
        }
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DirectoryAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyImage(R.drawable.folder_empty_image);
        emptyView.setEmptyText(getString(R.string.no_music_folders));
        // Stays in the loading state until onDataLoaded clears it.
        emptyView.setLoading(true);
        startLoading();
    }

    @Override
    public void onMusicListChanged() {
        // No reload once the activity is destroyed, since onDataLoaded would touch its views.
        if (!isDestroyed()) {
            startLoading();
        }
    }

    @Override
    protected Object loadData(Object tag) {
        // buildTree reads each set's name as that set's folder path.
        return buildTree(MusicManager.getInstance().getMusicSetList(-6));
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        emptyView.setLoading(false);
        // The map that buildTree returns, keyed by normalized path.
        Map<String, FolderNode> nodes = (Map<String, FolderNode>) result;
        // If the remembered folder is not in the new tree, for example because its songs are gone,
        // the view falls back to the root; with an empty map both lookups give null and the empty
        // view shows.
        FolderNode node = currentPath != null ? nodes.get(currentPath) : null;
        if (node == null) {
            node = findRoot(nodes);
        }
        showFolder(node);
    }

    /**
     * Only the root is created without a parent in buildTree, so the first node with a null parent
     * is the root; an empty map gives null.
     */
    private static FolderNode findRoot(Map<String, FolderNode> nodes) {
        for (FolderNode node : nodes.values()) {
            if (node.parent == null) {
                return node;
            }
        }
        return null;
    }

    private void showFolder(FolderNode node) {
        current = node;
        currentPath = node != null ? node.path : null;
        toolbar.setSubtitle(node != null ? node.path : null);
        adapter.setFolder(node);
        // Each folder change starts at the top of the list.
        recyclerView.scrollToPosition(0);
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    public void onBackPressed() {
        // Back climbs one level at a time and leaves the screen only from the root or when nothing
        // is shown.
        if (current != null && current.parent != null) {
            showFolder(current.parent);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, currentPath);
    }

    private void openSongs(MusicSet set) {
        ActivityPlayListMusic.start(this, set, true);
    }

    /**
     * Builds the folders of the sets, by path, with every folder between them and the root: the
     * deepest folder above all of them. Each folder counts the songs of the sets inside it.
     */
    private static Map<String, FolderNode> buildTree(List<MusicSet> sets) {
        Map<String, FolderNode> nodes = new HashMap<>();
        // After this loop, rootPath is the deepest common ancestor of the parents of all set
        // paths. For example, "/music/a" and "/music/b/c" have parents "/music" and "/music/b",
        // and getCommonAncestor gives "/music".
        String rootPath = null;
        for (MusicSet set : sets) {
            String path = normalize(set.getName());
            if (path != null) {
                String parent = getParentPath(path);
                rootPath = rootPath == null ? parent : getCommonAncestor(rootPath, parent);
            }
        }
        // No set has a path, so the tree is empty.
        if (rootPath == null) {
            return nodes;
        }
        // Put in first so the upward recursion in obtainNode always stops here, since every parent
        // path lies at or below rootPath.
        nodes.put(rootPath, new FolderNode(rootPath, null));
        for (MusicSet set : sets) {
            String path = normalize(set.getName());
            if (path == null) {
                continue;
            }
            FolderNode node = obtainNode(nodes, path);
            node.set = set;
            // Adds the set's songs to its folder and to every ancestor up to the root. For
            // example, 5 songs in "/music/b/c" add 5 to c, b and /music.
            for (FolderNode n = node; n != null; n = n.parent) {
                n.songCount += set.getSongCount();
            }
        }
        // Case-insensitive order by folder name, applied to the children of every node.
        Comparator<FolderNode> byName = new Comparator<FolderNode>() {
            @Override
            public int compare(FolderNode a, FolderNode b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        };
        for (FolderNode node : nodes.values()) {
            Collections.sort(node.children, byName);
        }
        return nodes;
    }

    /**
     * Finds the node for path or creates it, after first creating any missing ancestors through
     * recursion on the parent path, and links it into its parent's children.
     */
    private static FolderNode obtainNode(Map<String, FolderNode> nodes, String path) {
        FolderNode node = nodes.get(path);
        if (node == null) {
            FolderNode parent = obtainNode(nodes, getParentPath(path));
            node = new FolderNode(path, parent);
            parent.children.add(node);
            nodes.put(path, node);
        }
        return node;
    }

    /**
     * The folder path without a trailing slash, or null for a set without a path.
     */
    private static String normalize(String path) {
        // A set with a null or empty name gets no node and is skipped by both loops.
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Strips trailing slashes but keeps a lone "/": "/music//" becomes "/music", and "/" stays
        // "/".
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static String getParentPath(String path) {
        int slash = path.lastIndexOf('/');
        // "/music/a" gives "/music"; "/music" gives "/" because its only slash is at index 0, and
        // a path with no slash also gives "/".
        return slash > 0 ? path.substring(0, slash) : "/";
    }

    private static boolean isAncestorOrSelf(String ancestor, String path) {
        // The appended "/" stops a prefix from matching part of a name: "/mus" is not an ancestor
        // of "/music", but "/" is an ancestor of any path.
        return "/".equals(ancestor) || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static String getCommonAncestor(String a, String b) {
        // Climbs from a one level at a time until it covers b; this ends at "/" at the latest,
        // because "/" covers every path.
        while (!isAncestorOrSelf(a, b)) {
            a = getParentPath(a);
        }
        return a;
    }

    private static class FolderNode {
        final String path;
        final String name;
        final FolderNode parent;
        final List<FolderNode> children = new ArrayList<>();
        /**
         * The set of the songs in this folder itself, null when it holds only subfolders.
         */
        MusicSet set;
        /**
         * Songs of this folder and of all folders below it, as summed in buildTree.
         */
        int songCount;

        FolderNode(String path, FolderNode parent) {
            this.path = path;
            this.parent = parent;
            String last = path.substring(path.lastIndexOf('/') + 1);
            // For "/" the last part is empty, so the name falls back to the whole path.
            this.name = last.isEmpty() ? path : last;
        }
    }

    private class DirectoryAdapter extends RecyclerView.Adapter<FolderHolder> {
        private final LayoutInflater inflater;
        /**
         * A MusicSet row for the folder's own songs, then a FolderNode row per subfolder.
         */
        private final List<Object> rows = new ArrayList<>();

        DirectoryAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setFolder(FolderNode node) {
            // Rows are the folder's own set, if it has one, followed by its sorted subfolders; a
            // null node leaves no rows.
            rows.clear();
            if (node != null) {
                if (node.set != null) {
                    rows.add(node.set);
                }
                rows.addAll(node.children);
            }
            notifyDataSetChanged();
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_set_check, parent, false);
            // The shared row layout has a check box, which this list hides.
            ViewUtil.setGone(view.findViewById(R.id.check_item_box), true);
            ThemeManager.getInstance().applyTheme(view);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView extra;
        Object row;

        FolderHolder(View view) {
            super(view);
            image = view.findViewById(R.id.check_item_image);
            title = view.findViewById(R.id.check_item_title);
            extra = view.findViewById(R.id.check_item_extra);
            view.setOnClickListener(this);
        }

        void bind(Object row) {
            this.row = row;
            if (row instanceof MusicSet) {
                MusicSet set = (MusicSet) row;
                MusicImageLoader.loadPlaceholder(image, MusicIconRes.getMusicSetIcon(-1));
                // The own-songs row belongs to the folder on screen, so it shows that folder's
                // name.
                title.setText(current.name);
                extra.setText(MusicSetFactory.formatSongCount(set.getSongCount()));
            } else {
                FolderNode node = (FolderNode) row;
                // The icon depends on whether FileUtil treats the folder as hidden.
                MusicImageLoader.loadPlaceholder(image, MusicIconRes.getFolderIconByFlag(FileUtil.isHiddenFolder(node.path)));
                title.setText(node.name);
                extra.setText(MusicSetFactory.formatSongCount(node.songCount));
            }
        }

        @Override
        public void onClick(View v) {
            if (row instanceof MusicSet) {
                openSongs((MusicSet) row);
                return;
            }
            FolderNode node = (FolderNode) row;
            // A node without children was only created for a set's own path, so its set is
            // non-null; a folder with subfolders opens inside this screen.
            if (node.children.isEmpty()) {
                openSongs(node.set);
            } else {
                showFolder(node);
            }
        }
    }
}
