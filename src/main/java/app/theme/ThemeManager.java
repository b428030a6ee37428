/*
 * Singleton that owns the current theme: it assembles the theme list from the bundled skin.xml, a
 * flat default and user pictures, saves choices through ThemePreferences and pushes changes to
 * views. applyTheme, setThemeAccent, toggleDefaultTheme and removeCustomTheme save state and end
 * in notifyThemeChanged, which calls the player's theme listeners, refreshes the player's views
 * and re-themes the views registered here. getCurrentTheme loads the saved theme on first use and,
 * while useDefault is on, returns the shared defaultTheme, whose colours are kept in step with the
 * real current theme. View theming walks tagged view trees.
 */
package app.theme;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.theme.PictureColorTheme;

import theme.Theme;
import skin.ThemeController;
import skin.ViewThemeCallback;

import listener.ThemeChangeListener;

import data.BackgroundTask;

import player.MusicPlayer;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import utils.AppContext;
import util.AppLog;
import util.BackgroundExecutor;
import util.CollectionUtils;
import util.DensityUtil;
import util.IoUtils;
import util.MusicUtils;

public class ThemeManager implements ThemeController {
    private static ThemeManager instance;
    public static final int[] THEME_COLORS = {-15058, -14902017, -9966688, -35216, -10553112, -7607, -1815554, -15288351, -7579649,
            -977344, -694124, -29952, -12756226, -15149988, -1998605};
    /**
     * Shared and mutable: applyTheme, getCurrentTheme and setThemeAccent overwrite its colours,
     * and getCurrentTheme hands it out instead of currentTheme while useDefault is set.
     */
    public static final ColorTheme defaultTheme = new ColorTheme(1, false, -15937651, -15937651);
    private final ThemeViewApplier viewApplier = new ThemeViewApplier();
    /**
     * Used only as the monitor for the one-time load in getCurrentTheme.
     */
    private final byte[] lock = new byte[0];
    /**
     * Null until getCurrentTheme or applyTheme sets it; ApplyThemeTask.ThemeRefreshTask also
     * assigns it directly.
     */
    Theme currentTheme;
    private boolean useDefault;

    private ThemeManager() {
    }

    /**
     * Rebuilds the list from the stored string on each call, so only what was saved counts; the
     * list is written back only when no equal theme is already in it.
     */
    public static void addCustomTheme(PictureColorTheme customTheme) {
        List<PictureColorTheme> customThemes = getCustomThemes();
        if (!customThemes.contains(customTheme)) {
            customThemes.add(customTheme);
            ThemePreferences.getInstance().saveCustomThemePaths(joinThemePaths(customThemes));
        }
    }

    public static PictureColorTheme createImageTheme(String path) {
        PictureColorTheme pictureColorTheme = createPictureTheme(path);
        // A colour saved in preferences replaces the picture theme's default colour.
        if (ThemePreferences.getInstance().hasSavedColor()) {
            pictureColorTheme.setDefaultColor(ThemePreferences.getInstance().getSavedColor());
        }
        return pictureColorTheme;
    }

    public static PictureColorTheme createPictureTheme(String path) {
        // User pictures all get id -1 and use the same path for thumbnail and image; isSameTheme
        // compares them by path.
        PictureColorTheme pictureColorTheme = new PictureColorTheme(-1, -15058, -15058, path, path);
        pictureColorTheme.setTintColor(855638016);
        return pictureColorTheme;
    }

    // Custom theme image paths are stored as one "&&"-separated string
    private static String joinThemePaths(List<PictureColorTheme> themes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < themes.size(); i++) {
            builder.append(themes.get(i).getImagePath());
            // For /a.jpg and /b.jpg this gives "/a.jpg&&/b.jpg"; an empty list gives an empty
            // string, which getCustomThemes reads back as no themes.
            if (i != themes.size() - 1) {
                builder.append("&&");
            }
        }
        return builder.toString();
    }

    public static ThemeManager getInstance() {
        // Creates the single instance lazily; the synchronized second check keeps two threads from
        // both constructing it.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public static ColorTheme createDefaultTheme() {
        // Each call makes a new theme with id 0 and the dark flag set, which is distinct by equals
        // from the shared defaultTheme field with id 1.
        return new ColorTheme(0, true, -15937651, -15937651);
    }

    private static boolean isSameTheme(PictureColorTheme theme, PictureColorTheme other) {
        // Only image paths are compared, so themes that differ just in colour match.
        return MusicUtils.isEqual(other.getImagePath(), theme.getImagePath());
    }

    /**
     * Each <item> in skin/skin.xml becomes a theme. A parse error stops reading and returns the
     * items already collected.
     */
    private static List<PictureColorTheme> loadBuiltInThemes() {
        List<PictureColorTheme> themes = new ArrayList<>();
        InputStream inputStream = null;
        try {
            try {
                XmlPullParser parser = Xml.newPullParser();
                inputStream = AppContext.getInstance().getApplication().getAssets().open("skin/skin.xml");
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("item".equals(parser.getName())) {
                            String id = parser.getAttributeValue(null, "id");
                            String color = parser.getAttributeValue(null, "color");
                            String thumb = parser.getAttributeValue(null, "thumb");
                            String url = resolveSkinUrl(parser.getAttributeValue(null, "url"));
                            int themeId = MusicUtils.parseInt(id, 10, 100);
                            int themeColor = MusicUtils.parseInt(color, 16, -15058);
                            // An item without a url, or with a remote url and no server
                            // configured, is skipped.
                            if (url != null) {
                                themes.add(new PictureColorTheme(themeId, themeColor, themeColor, thumb, url));
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                if (AppLog.DEBUG) {
                    e.printStackTrace();
                }
            }
            IoUtils.close(inputStream);
            return themes;
        } catch (Throwable error) {
            IoUtils.close(inputStream);
            throw error;
        }
    }

    /**
     * A url outside the assets names a picture on the skin server set in ThemePreferences. Without
     * a server there is nothing to download, so null leaves such a skin out.
     */
    private static String resolveSkinUrl(String url) {
        // A missing url and asset paths starting with "skin" come back unchanged.
        if (url == null || url.startsWith("skin")) {
            return url;
        }
        // Example: with server S, url bg_01.webp becomes S/bg_01.webp; with no server saved the
        // result is null.
        String server = ThemePreferences.getInstance().getSkinServer();
        return TextUtils.isEmpty(server) ? null : server + "/" + url;
    }

    private static List<PictureColorTheme> getCustomThemes() {
        List<PictureColorTheme> themes = new ArrayList<>();
        String customThemePaths = ThemePreferences.getInstance().getCustomThemePaths();
        if (TextUtils.isEmpty(customThemePaths)) {
            return themes;
        }
        for (String path : customThemePaths.split("&&")) {
            // Only absolute paths are kept, and empty pieces, such as those from a doubled
            // separator, are dropped: "/a.jpg&&&&rel.jpg" yields one theme.
            if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                themes.add(createPictureTheme(path));
            }
        }
        return themes;
    }

    public static List<ColorTheme> getAllThemes() {
        // The order is bundled skins, then the flat default, then user pictures; a saved colour
        // then becomes the default colour of every one of them.
        List<ColorTheme> themes = new ArrayList<>();
        themes.addAll(loadBuiltInThemes());
        themes.add(createDefaultTheme());
        themes.addAll(getCustomThemes());
        if (ThemePreferences.getInstance().hasSavedColor()) {
            int savedColor = ThemePreferences.getInstance().getSavedColor();
            for (ColorTheme colorTheme : themes) {
                colorTheme.setDefaultColor(savedColor);
            }
        }
        return themes;
    }

    @Override
    public ViewThemeCallback getViewApplier() {
        return this.viewApplier;
    }

    @Override
    public void applyTheme(Theme theme) {
        // Besides storing the theme, this copies its colours into defaultTheme and clears
        // useDefault in memory and in preferences, so getCurrentTheme returns this theme
        // afterwards.
        this.currentTheme = theme;
        defaultTheme.setAccentColor(theme.getAccentColor());
        defaultTheme.setDefaultColor(theme.getDefaultColor());
        this.useDefault = false;
        ThemePreferences.getInstance().saveUseDefault(false);
        ThemePreferences.getInstance().saveTheme(theme);
        notifyThemeChanged(theme);
    }

    @Override
    public Theme getCurrentTheme() {
        // The first call loads the saved theme and useDefault from preferences and copies the
        // theme's default colour into defaultTheme; the second check inside the lock stops two
        // threads from loading twice.
        if (this.currentTheme == null) {
            synchronized (this.lock) {
                if (this.currentTheme == null) {
                    this.currentTheme = ThemePreferences.getInstance().getSavedTheme();
                    this.useDefault = ThemePreferences.getInstance().isUseDefault();
                    defaultTheme.setDefaultColor(this.currentTheme.getDefaultColor());
                }
            }
        }
        return this.useDefault ? defaultTheme : this.currentTheme;
    }

    public Theme createWallpaperTheme() {
        // A theme built on the bundled asset image with id 100; a saved colour replaces its
        // default colour.
        ColorTheme pictureColorTheme = new PictureColorTheme(100, -15058, -15058, "skin/res/bg_000.webp", "skin/res/bg_000.webp");
        if (ThemePreferences.getInstance().hasSavedColor()) {
            pictureColorTheme.setDefaultColor(ThemePreferences.getInstance().getSavedColor());
        }
        return pictureColorTheme;
    }

    public void ensureValidTheme(Context context) {
        // Called first so that currentTheme is loaded. Availability is checked on the real theme,
        // not on defaultTheme, and an unavailable one is replaced by a new flat default through
        // applyTheme, which also clears useDefault.
        getCurrentTheme();
        if (!this.currentTheme.isAvailable(context)) {
            applyTheme(createDefaultTheme());
        }
    }

    public boolean isUsingDefault() {
        return this.useDefault;
    }

    public void notifyThemeChanged(Theme theme) {
        // Listeners restyle views, so a call from a worker thread is passed to the main thread.
        if (!BackgroundTask.isMainThread()) {
            BackgroundExecutor.getInstance().execute(() -> notifyThemeChanged(theme));
            return;
        }
        // Listeners come first, then all player views, then the views registered with register and
        // addDividerView; null listeners are skipped.
        for (ThemeChangeListener themeChangeListener : MusicPlayer.getInstance().getThemeListeners()) {
            if (themeChangeListener != null) {
                themeChangeListener.onThemeChanged(theme);
            }
        }
        MusicPlayer.getInstance().refreshAllViews();
        refreshRegisteredViews(theme);
    }

    public void removeCustomTheme(PictureColorTheme pictureColorTheme) {
        List<PictureColorTheme> customThemes = getCustomThemes();
        // Removal uses equals on the list rebuilt from preferences, and then the shorter list is
        // saved.
        customThemes.remove(pictureColorTheme);
        ThemePreferences.getInstance().saveCustomThemePaths(joinThemePaths(customThemes));
        Application application = AppContext.getInstance().getApplication();
        // Removing the current theme switches to the bundled wallpaper theme through
        // ApplyThemeTask on a background task; otherwise views are just refreshed with the
        // unchanged current theme.
        if (MusicUtils.isEqual(pictureColorTheme, this.currentTheme)) {
            BackgroundTask.execute(new ApplyThemeTask(this, createWallpaperTheme(), application));
        } else {
            notifyThemeChanged(getCurrentTheme());
        }
    }

    public ThemeChangeResult replaceCustomTheme(PictureColorTheme oldTheme, PictureColorTheme newTheme) {
        // Only absolute file paths are accepted; anything else returns null and nothing is saved.
        if (!newTheme.getImagePath().startsWith("/")) {
            return null;
        }
        List<PictureColorTheme> customThemes = getCustomThemes();
        // The stored entry is looked up by oldTheme's image path, so differences in colour do not
        // matter.
        PictureColorTheme existingTheme = CollectionUtils.find(customThemes, candidate -> {
            return isSameTheme(oldTheme, candidate);
        });
        ThemeChangeResult themeChangeResult;
        if (existingTheme != null) {
            // The same old and new path means no change, so the method returns null and saves
            // nothing.
            if (MusicUtils.isEqual(oldTheme.getImagePath(), newTheme.getImagePath())) {
                return null;
            }
            // The found entry in the rebuilt list gets the new path, and that list is saved below;
            // if oldTheme was not stored, newTheme is appended as an addition instead.
            existingTheme.setPath(newTheme.getImagePath());
            themeChangeResult = new ThemeChangeResult(ThemeChangeResult.TYPE_UPDATE, newTheme);
        } else {
            customThemes.add(newTheme);
            themeChangeResult = new ThemeChangeResult(ThemeChangeResult.TYPE_ADD, newTheme);
        }
        ThemePreferences.getInstance().saveCustomThemePaths(joinThemePaths(customThemes));
        return themeChangeResult;
    }

    public void setThemeAccent(int color) {
        Theme currentTheme = getCurrentTheme();
        // Compares against the accent color, then stores the value as both the default and the
        // accent color. With useDefault on, this changes and saves the shared defaultTheme.
        boolean changed = color != currentTheme.getAccentColor();
        ThemePreferences.getInstance().saveAccentChanged(changed);
        // The cast on the next line requires the current theme to be a ColorTheme.
        currentTheme.setDefaultColor(color);
        ((ColorTheme) currentTheme).setAccentColor(color);
        // defaultTheme is synced afterwards so that both themes carry the new colour.
        defaultTheme.setAccentColor(currentTheme.getAccentColor());
        defaultTheme.setDefaultColor(currentTheme.getDefaultColor());
        ThemePreferences.getInstance().saveTheme(currentTheme);
        notifyThemeChanged(currentTheme);
    }

    public void toggleDefaultTheme() {
        // Flips and saves the flag, then notifies with whichever theme getCurrentTheme now
        // returns: defaultTheme when the flag is on, the real current theme when it is off.
        this.useDefault = !this.useDefault;
        ThemePreferences.getInstance().saveUseDefault(this.useDefault);
        notifyThemeChanged(getCurrentTheme());
    }

    /**
     * Makes an edited picture theme the current one, so its tint and blur are kept with it.
     */
    public void saveCustomTheme(PictureColorTheme theme) {
        // Goes through applyTheme(Theme), so it also saves the theme, clears useDefault and
        // notifies.
        applyTheme(theme);
    }

    /**
     * Themes the tagged views under root with the current theme.
     */
    public void applyTheme(View root) {
        applyTheme(root, getCurrentTheme(), null);
    }

    public void apply(View root, ViewThemeCallback callback) {
        // Like applyTheme(View), but each tagged view goes to callback first.
        applyTheme(root, getCurrentTheme(), callback);
    }

    /**
     * Walks root and its descendants. Each view with a string tag goes to the callback first,
     * and to ThemeViewApplier when there is no callback or it returns false. A view tagged
     * "ignore" is left alone together with its children.
     */
    public void applyTheme(View root, Theme theme, ViewThemeCallback callback) {
        if (root == null || theme == null) {
            return;
        }
        Object tag = root.getTag();
        if ("ignore".equals(tag)) {
            return;
        }
        if (tag instanceof String) {
            // Tags that are not strings are not styled, but the children below them are still
            // visited.
            if (callback == null || !callback.bindTaggedView(theme, tag, root)) {
                ThemeViewApplier.applyAttribute(root, theme, tag);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, callback);
            }
        }
    }

    /**
     * Styles a view that carries no tag as if it were tagged with tag.
     */
    public void applyThemeWithTag(View view, String tag) {
        // Only this view is styled; its own tag and its children are not looked at.
        ThemeViewApplier.applyAttribute(view, getCurrentTheme(), tag);
    }

    /**
     * Themes view now and again on every theme change while view and callback are alive. A view
     * registered again keeps only its latest callback.
     */
    public void register(View view, ViewThemeCallback callback) {
        synchronized (registeredViews) {
            // The list doubles as its own lock. Registering again removes the old entry first and
            // also sweeps out entries whose view was collected.
            removeRegistration(view);
            registeredViews.add(new RegisteredView(view, callback));
        }
        applyTheme(view, getCurrentTheme(), callback);
    }

    /**
     * Gives view the theme's divider colour now and on every theme change: the underline of an
     * edit text for DividerKeys.DIVIDER, lines between the rows of a RecyclerView otherwise. tag
     * names the divider, so adding it again replaces it instead of adding a second one.
     */
    public void addDividerView(View view, int key, String tag) {
        synchronized (registeredViews) {
            removeRegistration(view);
            registeredViews.add(new RegisteredView(view, key, tag));
        }
        applyDivider(view, key, tag, getCurrentTheme());
    }

    private void removeRegistration(View view) {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = registeredViews.size() - 1; i >= 0; i--) {
            View registered = registeredViews.get(i).view.get();
            if (registered == null || registered == view) {
                registeredViews.remove(i);
            }
        }
    }

    private void refreshRegisteredViews(Theme theme) {
        List<RegisteredView> views;
        synchronized (registeredViews) {
            // A copy is iterated so theming runs outside the lock and a register call made from a
            // callback cannot change the list mid-loop.
            views = new ArrayList<>(registeredViews);
        }
        for (RegisteredView registered : views) {
            View view = registered.view.get();
            if (view == null) {
                continue;
            }
            // A null callback reference marks a divider entry. Callbacks are held weakly, so a
            // callback referenced nowhere else may be collected, after which its view is skipped.
            if (registered.callback == null) {
                applyDivider(view, registered.key, registered.tag, theme);
            } else {
                ViewThemeCallback callback = registered.callback.get();
                if (callback != null) {
                    applyTheme(view, theme, callback);
                }
            }
        }
    }

    private static void applyDivider(View view, int key, String tag, Theme theme) {
        if (key == DividerKeys.DIVIDER) {
            // The focused state is listed first because the empty state set matches any state:
            // focused views get the default colour and all others the divider colour.
            int[][] states = {{android.R.attr.state_focused}, {}};
            int[] colors = {theme.getDefaultColor(), theme.getDividerColor()};
            ViewCompat.setBackgroundTintList(view, new ColorStateList(states, colors));
            return;
        }
        if (!(view instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) view;
        // Decorations with the same tag are removed, walking backwards, so re-theming swaps the
        // old line colour instead of stacking a second line.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);
            if (decoration instanceof DividerDecoration && ((DividerDecoration) decoration).tag.equals(tag)) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        // Math.max keeps the line at least one pixel high whatever dpToPx returns for 0.5dp.
        int color = key == DividerKeys.RECYCLER ? theme.getRecyclerDividerColor() : theme.getDividerColor();
        recyclerView.addItemDecoration(new DividerDecoration(tag, color,
                Math.max(1, DensityUtil.dpToPx(view.getContext(), 0.5f))));
    }

    /**
     * Holds views and callbacks weakly, so registration alone does not keep a view alive; code
     * that uses the list synchronizes on it.
     */
    private final List<RegisteredView> registeredViews = new ArrayList<>();

    /**
     * A view themed again on theme changes: through its callback, or as a divider of a key.
     */
    private static class RegisteredView {
        final WeakReference<View> view;
        final WeakReference<ViewThemeCallback> callback;
        final int key;
        final String tag;

        RegisteredView(View view, ViewThemeCallback callback) {
            this.view = new WeakReference<>(view);
            this.callback = new WeakReference<>(callback);
            // Callback entries have key 0 and no tag; they are never treated as dividers because
            // their callback reference is not null.
            this.key = 0;
            this.tag = null;
        }

        RegisteredView(View view, int key, String tag) {
            this.view = new WeakReference<>(view);
            this.callback = null;
            this.key = key;
            this.tag = tag;
        }
    }

    /**
     * A line of one colour under every row but the last.
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration {
        final String tag;
        private final Paint paint = new Paint();
        private final int height;

        DividerDecoration(String tag, int color, int height) {
            this.tag = tag;
            this.height = height;
            paint.setColor(color);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only the space below a row is reserved. With 5 items, positions 0 to 3 get height
            // and position 4 gets 0; a view with no adapter position (-1) gets nothing.
            outRect.set(0, 0, 0, position >= 0 && position < state.getItemCount() - 1 ? height : 0);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position < 0 || position >= state.getItemCount() - 1) {
                    continue;
                }
                // The line starts at the child's bottom plus its translation, so it moves with
                // rows that are animating.
                float top = child.getBottom() + child.getTranslationY();
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
            }
        }
    }

    /**
     * Background half of removeCustomTheme's switch: it saves the theme, calls isAvailable on it,
     * and then hands ThemeRefreshTask to BackgroundExecutor.
     */
    static class ApplyThemeTask implements Runnable {
        final ThemeManager manager;
        final Theme theme;
        final Context context;

        ApplyThemeTask(ThemeManager manager, Theme theme, Context context) {
            this.manager = manager;
            this.theme = theme;
            this.context = context;
        }

        @Override
        public void run() {
            ThemePreferences.getInstance().saveTheme(this.theme);
            this.theme.isAvailable(this.context);
            BackgroundExecutor.getInstance().execute(new ThemeRefreshTask(this));
        }

        static class ThemeRefreshTask implements Runnable {
            final ApplyThemeTask applyTask;

            ThemeRefreshTask(ApplyThemeTask applyTask) {
                this.applyTask = applyTask;
            }

            @Override
            public void run() {
                // Unlike applyTheme, this assigns the field directly and leaves useDefault and
                // defaultTheme as they were, so with useDefault on the notification carries
                // defaultTheme.
                this.applyTask.manager.currentTheme = this.applyTask.theme;
                this.applyTask.manager.notifyThemeChanged(this.applyTask.manager.getCurrentTheme());
            }
        }
    }
}
