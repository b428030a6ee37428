package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;

import com.prisario.music.entity.MusicSet;

/**
 * The songs of one album, artist or genre under its header, with a sliding player panel: the
 * same screen as ActivityPlayListMusic, opened for album, artist and genre rows.
 */
public class ActivityAlbumMusic extends ActivityPlayListMusic {

    /**
     * Passing false for showBannerAd hides the banner layout, as on ActivityPlayListMusic. A
     * missing extra counts as true.
     */
    public static void start(Context context, MusicSet musicSet, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }
}
