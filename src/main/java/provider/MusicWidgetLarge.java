/*
 * Supplies the large widget's layout; drawing and button handling come from the base provider.
 */
package provider;

import music.mp3.audioplayer.R;

/**
 * The 4x2 player widget.
 */
public class MusicWidgetLarge extends MusicWidgetProvider {

    /**
     * Only the layout differs between widget sizes.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.widget_player_large;
    }
}
