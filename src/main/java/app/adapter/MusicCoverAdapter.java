/*
 * Fills CoverAdapter's two image hooks. A song gets its own image, with the set icon for -1 as the
 * fallback resource, and a set gets only a placeholder icon chosen from a hash of its name.
 */
package app.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.FileUtil;
import image.MusicIconRes;
import image.MusicImageLoader;

public class MusicCoverAdapter extends CoverAdapter {

    public MusicCoverAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void bindMusicImage(ImageView imageView, Music music) {
        MusicImageLoader.loadMusicImageRes(imageView, music, MusicIconRes.getMusicSetIcon(-1));
    }

    @Override
    protected void bindSetImage(ImageView imageView, MusicSet musicSet) {
        MusicImageLoader.loadPlaceholder(imageView, MusicIconRes.getSetIcon(FileUtil.getNameHash(musicSet.getName())));
    }
}
