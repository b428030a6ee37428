/*
 * Supplies the small widget's layout; drawing and button handling come from the base provider.
 */
package provider;

import music.mp3.audioplayer.R;

/**
 * The 4x1 player widget.
 */
public class MusicWidgetSmall extends MusicWidgetProvider {

    /**
     * Only the layout differs between widget sizes.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.widget_player_small;
    }
}
