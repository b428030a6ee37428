/*
 * Five change flags fixed by the constructor and read through one getter each, so a receiver can
 * test each setting on its own and leave the rest untouched.
 */
package event;

/**
 * Tells the lyric views which lyric settings changed. Each flag is true when that setting changed.
 */
public class LyricSettings {
    /**
     * All flags are final, so an instance describes one set of changes and cannot be altered once
     * built.
     */
    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    /**
     * The auto-scroll setting.
     */
    private final boolean displayChanged;
    private final boolean alignChanged;
    private final boolean styleChanged;

    /**
     * The arguments take the fields' order; since all five are booleans, swapped positions still
     * compile, so callers must keep this order.
     */
    public LyricSettings(boolean textSizeChanged, boolean textColorChanged, boolean displayChanged,
                         boolean alignChanged, boolean styleChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.displayChanged = displayChanged;
        this.alignChanged = alignChanged;
        this.styleChanged = styleChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isDisplayChanged() {
        return displayChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isStyleChanged() {
        return styleChanged;
    }
}
