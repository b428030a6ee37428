package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import music.mp3.audioplayer.R;
import util.DensityUtil;

/**
 * A sheet at the bottom of the screen: a header the subclass fills, then one row per menu entry.
 * Tapping a row calls onMenuItemClick.
 */
public abstract class BottomMenuDialog extends BaseMenuDialog {

    /**
     * Makes entries that are followed by a divider line.
     */
    public static class MenuEntryFactory {
        public static MenuEntry create(int titleRes, int iconRes, boolean dividerAfter) {
            MenuEntry entry = new MenuEntry(titleRes, iconRes);
            entry.dividerAfter = dividerAfter;
            return entry;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_bottom_menu, container, false);
        readArguments(getArguments());
        addHeaderView(inflater, view.findViewById(R.id.bottom_menu_header));
        LinearLayout list = view.findViewById(R.id.bottom_menu_list);
        for (final MenuEntry entry : createMenuItems()) {
            View row = inflater.inflate(R.layout.base_bottom_menu_item, list, false);
            ((ImageView) row.findViewById(R.id.bottom_menu_item_icon)).setImageResource(entry.iconRes);
            ((TextView) row.findViewById(R.id.bottom_menu_item_text)).setText(entry.titleRes);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(entry);
                }
            });
            list.addView(row);
            if (entry.dividerAfter) {
                list.addView(inflater.inflate(R.layout.base_bottom_menu_divider, list, false));
            }
        }
        return view;
    }

    /**
     * Reads the dialog's fields from its arguments before anything is built.
     */
    public void readArguments(Bundle args) {
    }

    /**
     * Fills the header above the entries. Subclasses call super first.
     */
    protected void addHeaderView(LayoutInflater inflater, LinearLayout container) {
        container.removeAllViews();
    }

    protected abstract List<BaseMenuDialog.MenuEntry> createMenuItems();

    /**
     * Closes the sheet; subclasses act on the entry.
     */
    protected void onMenuItemClick(BaseMenuDialog.MenuEntry entry) {
        dismiss();
    }

    /**
     * Only the top corners are round, which puts the sheet at the bottom of the screen.
     */
    @Override
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dpToPx(activity, 16));
        return radii;
    }
}
