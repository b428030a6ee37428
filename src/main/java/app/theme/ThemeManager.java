package app.theme;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.prisario.music.model.theme.PictureColorTheme;

import theme.Theme;
import skin.ThemeController;
import skin.ViewThemeCallback;

import listener.ThemeChangeListener;

import data.BackgroundTask;

import player.MusicPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import utils.AppContext;
import util.AppLog;
import util.BackgroundExecutor;
import util.CollectionUtils;
import util.IoUtils;
import util.MusicUtils;

/**
 * Singleton theme controller. While useDefault is set, getCurrentTheme returns the shared
 * defaultTheme instead of currentTheme.
 */
public class ThemeManager implements ThemeController {
    private static ThemeManager instance;
    public static final int[] THEME_COLORS = {-15058, -14902017, -9966688, -35216, -10553112, -7607, -1815554, -15288351, -7579649,
            -977344, -694124, -29952, -12756226, -15149988, -1998605};
    /**
     * Shared mutable instance. applyTheme, setThemeAccent and the first getCurrentTheme copy
     * colors into it.
     */
    public static final ColorTheme defaultTheme = new ColorTheme(1, false, -15937651, -15937651);
    private final ThemeViewApplier viewApplier = new ThemeViewApplier();
    /**
     * Guards the lazy first load of currentTheme from preferences.
     */
    private final byte[] lock = new byte[0];
    Theme currentTheme;
    private boolean useDefault;

    private ThemeManager() {
    }

    /**
     * The list is rebuilt from preferences, so the theme is saved only when it is not already
     * contained.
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
        if (ThemePreferences.getInstance().hasSavedColor()) {
            pictureColorTheme.setDefaultColor(ThemePreferences.getInstance().getSavedColor());
        }
        return pictureColorTheme;
    }

    public static PictureColorTheme createPictureTheme(String path) {
        // Every path-based theme gets id -1, and the path doubles as both its thumbnail and its
        // image.
        PictureColorTheme pictureColorTheme = new PictureColorTheme(-1, -15058, -15058, path, path);
        pictureColorTheme.setTintColor(855638016);
        return pictureColorTheme;
    }

    // Custom theme image paths are stored as one "&&"-separated string
    private static String joinThemePaths(List<PictureColorTheme> themes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < themes.size(); i++) {
            builder.append(themes.get(i).getImagePath());
            if (i != themes.size() - 1) {
                builder.append("&&");
            }
        }
        return builder.toString();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new instance each call, with id 0 and dark set. It is distinct from the shared
     * defaultTheme.
     */
    public static ColorTheme createDefaultTheme() {
        return new ColorTheme(0, true, -15937651, -15937651);
    }

    private static boolean isSameTheme(PictureColorTheme theme, PictureColorTheme other) {
        return MusicUtils.isEqual(other.getImagePath(), theme.getImagePath());
    }

    /**
     * Each <item> in skin/skin.xml becomes a theme. 1 and 2 are XmlPullParser's END_DOCUMENT and
     * START_TAG. A parse error stops reading and returns the items already collected.
     */
    private static List<PictureColorTheme> loadBuiltInThemes() {
        List<PictureColorTheme> themes = new ArrayList<>();
        InputStream inputStream = null;
        try {
            try {
                XmlPullParser parser = Xml.newPullParser();
                inputStream = App.getInstance().getApplication().getAssets().open("skin/skin.xml");
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != 1) {
                    if (eventType == 2) {
                        if ("item".equals(parser.getName())) {
                            String id = parser.getAttributeValue(null, "id");
                            String color = parser.getAttributeValue(null, "color");
                            String thumb = parser.getAttributeValue(null, "thumb");
                            String url = parser.getAttributeValue(null, "url");
                            int themeId = MusicUtils.parseInt(id, 10, 100);
                            int themeColor = MusicUtils.parseInt(color, 16, -15058);
                            themes.add(new PictureColorTheme(themeId, themeColor, themeColor, thumb, url));
                        }
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                if (AppLog.enabled) {
                    e.printStackTrace();
                }
            }
            // The stream is closed on both the normal path and the rethrow path.
            IoUtils.close(inputStream);
            return themes;
        } catch (Throwable error) {
            IoUtils.close(inputStream);
            throw error;
        }
    }

    /**
     * Built fresh from preferences, so edits to the returned list last only if saved again. Only
     * absolute paths starting with "/" are kept.
     */
    private static List<PictureColorTheme> getCustomThemes() {
        List<PictureColorTheme> themes = new ArrayList<>();
        String customThemePaths = ThemePreferences.getInstance().getCustomThemePaths();
        if (TextUtils.isEmpty(customThemePaths)) {
            return themes;
        }
        for (String path : customThemePaths.split("&&")) {
            if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                themes.add(createPictureTheme(path));
            }
        }
        return themes;
    }

    /**
     * Order is built-ins, then one default theme, then custom themes. A saved color overrides the
     * default color of every entry.
     */
    public static List<ColorTheme> getAllThemes() {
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
        // Clears useDefault so the applied theme becomes visible. The shared defaultTheme takes
        // its colors, and listeners are told only after both are saved.
        this.currentTheme = theme;
        ColorTheme colorTheme = defaultTheme;
        colorTheme.setAccentColor(theme.getAccentColor());
        colorTheme.setDefaultColor(theme.getDefaultColor());
        this.useDefault = false;
        ThemePreferences.getInstance().saveUseDefault(false);
        ThemePreferences.getInstance().saveTheme(theme);
        notifyThemeChanged(theme);
    }

    @Override
    public Theme getCurrentTheme() {
        if (this.currentTheme == null) {
            synchronized (this.lock) {
                if (this.currentTheme == null) {
                    this.currentTheme = ThemePreferences.getInstance().getSavedTheme();
                    this.useDefault = ThemePreferences.getInstance().isUseDefault();
                    // Keeps the shared default theme's color in step with the saved theme.
                    defaultTheme.setDefaultColor(this.currentTheme.getDefaultColor());
                }
            }
        }
        return this.useDefault ? defaultTheme : this.currentTheme;
    }

    public Theme createWallpaperTheme() {
        ColorTheme pictureColorTheme = new PictureColorTheme(100, -15058, -15058, "skin/res/bg_000.webp", "skin/res/bg_000.webp");
        if (ThemePreferences.getInstance().hasSavedColor()) {
            pictureColorTheme.setDefaultColor(ThemePreferences.getInstance().getSavedColor());
        }
        return pictureColorTheme;
    }

    public void ensureValidTheme(Context context) {
        // Called for its side effect of loading currentTheme before the field is read.
        getCurrentTheme();
        // An unavailable theme is replaced by a fresh default theme, which is saved and announced.
        if (!this.currentTheme.isAvailable(context)) {
            applyTheme(createDefaultTheme());
        }
    }

    public boolean isUsingDefault() {
        return this.useDefault;
    }

    public void notifyThemeChanged(Theme theme) {
        for (ThemeChangeListener themeChangeListener : MusicPlayer.getInstance().getThemeListeners()) {
            // Null listeners are skipped. Views are refreshed once, after all listeners have run.
            if (themeChangeListener != null) {
                themeChangeListener.onThemeChanged(theme);
            }
        }
        MusicPlayer.getInstance().refreshAllViews();
    }

    /**
     * Removal uses equals. Removing the current theme switches to the wallpaper theme through
     * ApplyThemeTask; otherwise only listeners are told.
     */
    public void removeCustomTheme(PictureColorTheme pictureColorTheme) {
        List<PictureColorTheme> customThemes = getCustomThemes();
        customThemes.remove(pictureColorTheme);
        ThemePreferences.getInstance().saveCustomThemePaths(joinThemePaths(customThemes));
        Application application = App.getInstance().getApplication();
        if (MusicUtils.isEqual(pictureColorTheme, this.currentTheme)) {
            BackgroundTask.execute(new ApplyThemeTask(this, createWallpaperTheme(), application));
        } else {
            notifyThemeChanged(getCurrentTheme());
        }
    }

    /**
     * Returns null when the new path is not absolute or is unchanged. Otherwise it updates the
     * entry with the old image path in place, or appends the new theme, and then saves.
     */
    public ThemeChangeResult replaceCustomTheme(PictureColorTheme oldTheme, PictureColorTheme newTheme) {
        if (!newTheme.getImagePath().startsWith("/")) {
            return null;
        }
        List<PictureColorTheme> customThemes = getCustomThemes();
        PictureColorTheme existingTheme = CollectionUtils.find(customThemes, candidate -> {
            return isSameTheme(oldTheme, candidate);
        });
        ThemeChangeResult themeChangeResult;
        if (existingTheme != null) {
            if (MusicUtils.isEqual(oldTheme.getImagePath(), newTheme.getImagePath())) {
                return null;
            }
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
        // Compares against the accent color but stores the value as the default color. With
        // useDefault on, this changes and saves the shared defaultTheme.
        boolean changed = color != currentTheme.getAccentColor();
        ThemePreferences.getInstance().saveAccentChanged(changed);
        currentTheme.setDefaultColor(color);
        ColorTheme colorTheme = defaultTheme;
        colorTheme.setAccentColor(currentTheme.getAccentColor());
        colorTheme.setDefaultColor(currentTheme.getDefaultColor());
        ThemePreferences.getInstance().saveTheme(currentTheme);
        notifyThemeChanged(currentTheme);
    }

    public void toggleDefaultTheme() {
        // Only the flag flips; currentTheme stays as it was and shows again when toggled back.
        this.useDefault = !this.useDefault;
        ThemePreferences.getInstance().saveUseDefault(this.useDefault);
        notifyThemeChanged(getCurrentTheme());
    }

    /**
     * Saves the theme and checks it, then hands off to BackgroundExecutor to switch currentTheme
     * and notify. The result of isAvailable is not used.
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
                // Assigns the field directly and leaves useDefault alone. If useDefault is on,
                // listeners get defaultTheme rather than this theme.
                this.applyTask.manager.currentTheme = this.applyTask.theme;
                this.applyTask.manager.notifyThemeChanged(this.applyTask.manager.getCurrentTheme());
            }
        }
    }
}
