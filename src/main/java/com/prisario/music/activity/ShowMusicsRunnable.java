/*
 * Runs on the UI thread and forwards the collected songs, with the pressed button's id, to
 * `handleMenuAction`.
 */
package com.prisario.music.activity;

import java.util.List;

class ShowMusicsRunnable implements Runnable {
    final MusicSetLoadTask task;
    final List musics;

    ShowMusicsRunnable(MusicSetLoadTask task, List list) {
        this.task = task;
        this.musics = list;
    }

    @Override
    public void run() {
        this.task.activity.handleMenuAction(this.task.view.getId(), this.musics);
    }
}
