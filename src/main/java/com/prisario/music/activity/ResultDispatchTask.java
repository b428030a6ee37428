/*
 * Delivers loaded tracks on the UI thread. It does nothing once the editor is destroyed, and
 * otherwise it calls handleMenuAction with the clicked button's id.
 */
package com.prisario.music.activity;

import java.util.List;

class ResultDispatchTask implements Runnable {
    final MusicLoadTask loadTask;
    final List musics;

    ResultDispatchTask(MusicLoadTask task, List list) {
        this.loadTask = task;
        this.musics = list;
    }

    @Override
    public void run() {
        if (!loadTask.editor.isDestroyed()) {
            loadTask.editor.handleMenuAction(this.loadTask.anchorView.getId(), musics);
        }
    }
}
