package provider;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;
import widget.WidgetItem;

/**
 * The home-screen widgets of the app, in the order the widget screen lists them.
 */
public class WidgetHelper {

    public static List<WidgetItem> getWidgets() {
        List<WidgetItem> items = new ArrayList<>();
        items.add(new WidgetItem(R.drawable.widget_preview_small, R.string.widget_name_small, MusicWidgetSmall.class));
        items.add(new WidgetItem(R.drawable.widget_preview_large, R.string.widget_name_large, MusicWidgetLarge.class));
        return items;
    }
}
