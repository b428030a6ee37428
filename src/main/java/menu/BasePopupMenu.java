/*
 * Builds a themed popup list under an anchor view from the entries a subclass supplies. show()
 * asks createItems for fresh entries on each call, inflates one row per entry, colours text, icons
 * and the check mark from the current theme, and opens a focusable popup. A row tap first
 * dismisses the popup and then hands the entry to onItemClick, so the subclass acts with the popup
 * already closed. dismiss() also clears the stored window, which is null except while a popup from
 * show is held.
 */
package menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.theme.ThemeManager;
import music.mp3.audioplayer.R;
import theme.Theme;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtil;

/**
 * A list of entries in a popup under an anchor view, coloured by the current theme. Subclasses
 * give the entries and act on the tapped one after the popup has closed.
 */
public abstract class BasePopupMenu<A extends BaseActivity> {
    /**
     * Typed as A so subclasses reach methods of their own activity type, such as the fragment
     * manager.
     */
    protected final A activity;
    private PopupWindow popupWindow;

    public BasePopupMenu(A activity) {
        this.activity = activity;
    }

    /**
     * The entries, in order; built each time the popup is shown.
     */
    protected abstract List<PopupItem> createItems();

    protected abstract void onItemClick(PopupItem item);

    /**
     * Each call builds a new PopupWindow and new rows, so entries reflect state at the moment of
     * showing.
     */
    public void show(View anchor) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int textColor = theme.isPopupDark() ? Color.WHITE : 0xDE000000;
        int pressedColor = theme.isPopupDark() ? 0x1AFFFFFF : 0x1A000000;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.base_popup_menu_list, null);
        ViewUtil.setBackground(list, theme.getPopupDrawable());
        for (final PopupItem item : createItems()) {
            // Inflated against the list without attaching, so the row's layout params apply; it is
            // added explicitly below.
            View row = inflater.inflate(R.layout.base_popup_menu_item, list, false);
            ViewUtil.setBackground(row, DrawableUtil.createRectDrawable(Color.TRANSPARENT, pressedColor));
            ImageView icon = row.findViewById(R.id.popup_menu_item_icon);
            // An icon resource of 0 means no icon: it is hidden with GONE, while the check uses
            // INVISIBLE and keeps its space so titles stay aligned.
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes);
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(textColor));
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView title = row.findViewById(R.id.popup_menu_item_text);
            title.setText(item.title);
            title.setTextColor(textColor);
            ImageView check = row.findViewById(R.id.popup_menu_item_check);
            check.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
            ImageViewCompat.setImageTintList(check, ColorStateList.valueOf(theme.getAccentColor()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the action runs, so a dialog or screen opened by the
                    // action is not covered by it.
                    dismiss();
                    onItemClick(item);
                }
            });
            list.addView(row);
        }
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so touches outside and the back key can close the focusable popup;
        // transparent so the list's own themed background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(DensityUtil.dpToPx(activity, 8));
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when already closed, as after a touch outside.
        popupWindow = null;
    }

    /**
     * One entry: an id the subclass chooses, a title, an optional icon and a check mark.
     */
    public static class PopupItem {
        /**
         * Chosen by the subclass and compared in onItemClick to tell entries apart.
         */
        public final int id;
        public final CharSequence title;
        public final int iconRes;
        public final boolean checked;

        public PopupItem(int id, CharSequence title, int iconRes, boolean checked) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.checked = checked;
        }
    }
}
