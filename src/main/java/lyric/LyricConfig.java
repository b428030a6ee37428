/*
 * Keeps the status bar lyric settings in memory and copies them to and from SharedPreferences. The
 * constructor sets the defaults first. A later load then replaces only the keys that are stored.
 * Save writes every field under the same keys that load reads. Public getters let any code read
 * the settings. The setters are package-private, so only code in this package changes them, and
 * they store values as given, with no range check.
 */
package lyric;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;

/**
 * The settings of the status bar lyric. Positions and sizes are fractions from 0 to 1: x and
 * width of the screen width, y of the status bar height, the font size of the range 8..16 sp.
 */
public class LyricConfig {

    private float x;
    private float y;
    private float width;
    private float fontSize;
    private float alpha;
    private int color;
    private int gravity;
    /** 0 the lyric line, 1 the song title. */
    private int content;
    private boolean clickable;
    private boolean enabled;

    /**
     * Resetting here means a config that is never loaded still has the default values.
     */
    LyricConfig() {
        reset();
    }

    /**
     * Back to the defaults: a white, centred line over the middle half of the status bar, off.
     */
    void reset() {
        // With x 0.25 and width 0.5 the line covers 0.25 to 0.75 of the screen width. A fontSize
        // of 0.5 gives 8 + 0.5 × 8 = 12 sp.
        x = 0.25f;
        y = 0f;
        width = 0.5f;
        fontSize = 0.5f;
        alpha = 1f;
        color = Color.WHITE;
        gravity = Gravity.CENTER;
        content = 0;
        clickable = false;
        enabled = false;
    }

    /**
     * Each read falls back to the current field, so a key that was never saved keeps its value
     * from reset or from an earlier load.
     */
    void load(SharedPreferences preferences) {
        x = preferences.getFloat("x", x);
        y = preferences.getFloat("y", y);
        width = preferences.getFloat("width", width);
        fontSize = preferences.getFloat("font_size", fontSize);
        alpha = preferences.getFloat("alpha", alpha);
        color = preferences.getInt("color", color);
        gravity = preferences.getInt("gravity", gravity);
        content = preferences.getInt("content", content);
        clickable = preferences.getBoolean("clickable", clickable);
        enabled = preferences.getBoolean("enabled", enabled);
    }

    /**
     * The key names must stay the same as those in load, or saved values would not be found again.
     * apply writes to disk in the background and does not report a failure.
     */
    void save(SharedPreferences preferences) {
        preferences.edit()
                .putFloat("x", x)
                .putFloat("y", y)
                .putFloat("width", width)
                .putFloat("font_size", fontSize)
                .putFloat("alpha", alpha)
                .putInt("color", color)
                .putInt("gravity", gravity)
                .putInt("content", content)
                .putBoolean("clickable", clickable)
                .putBoolean("enabled", enabled)
                .apply();
    }

    public float getX() {
        return x;
    }

    void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    void setWidth(float width) {
        this.width = width;
    }

    public float getFontSize() {
        return fontSize;
    }

    void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getAlpha() {
        return alpha;
    }

    void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
    }

    public int getGravity() {
        return gravity;
    }

    void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getContent() {
        return content;
    }

    void setContent(int content) {
        this.content = content;
    }

    public boolean isClickable() {
        return clickable;
    }

    void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
