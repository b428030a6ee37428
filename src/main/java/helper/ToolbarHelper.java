package helper;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.appwall.GiftManager;
import com.prisario.music.view.AppWallView;

import music.mp3.audioplayer.R;
import theme.Theme;

/**
 * Sets up and colours the screens' toolbars.
 */
public class ToolbarHelper {

    /**
     * Gives the title its style and makes the app-wall item of the menu open the app wall. The
     * menu may be inflated before or after this call, so the item is wired whenever the toolbar
     * lays out its menu.
     */
    public static void setupToolbar(final Toolbar toolbar) {
        applyStyle(toolbar);
        wireAppWall(toolbar);
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                wireAppWall(toolbar);
            }
        });
    }

    private static void wireAppWall(final Toolbar toolbar) {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_appwall);
        if (item == null || item.getActionView() == null || item.getActionView().hasOnClickListeners()) {
            return;
        }
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftManager.getInstance().openGiftWall(v.getContext());
            }
        });
    }

    /**
     * Colours the bar, its title, the navigation and overflow icons and the menu icons.
     */
    public static void applyTheme(Toolbar toolbar, Theme theme) {
        toolbar.setBackgroundColor(theme.getToolbarColor());
        int titleColor = theme.getTitleColor();
        toolbar.setTitleTextColor(titleColor);
        toolbar.setSubtitleTextColor(theme.getExtraTextColor());
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), titleColor));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), theme.getIconColor()));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), theme.getIconColor()));
            if (item.getActionView() instanceof AppWallView) {
                ((AppWallView) item.getActionView()).setColor(theme.getIconColor());
            }
        }
    }

    /**
     * The title text style of the app's toolbars.
     */
    public static void applyStyle(Toolbar toolbar) {
        toolbar.setTitleTextAppearance(toolbar.getContext(), R.style.ToolbarTitleText);
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }
}
