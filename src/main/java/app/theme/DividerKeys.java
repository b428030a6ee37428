package app.theme;

/**
 * Which divider colour ThemeManager.addDividerView gives a view.
 */
public class DividerKeys {
    /**
     * The underline of an edit text.
     */
    public static final int DIVIDER = 1;
    /**
     * Lines between list rows, in the list divider colour.
     */
    public static final int RECYCLER = 2;
    /**
     * Lines between list rows, in the general divider colour.
     */
    public static final int DEFAULT_DIVIDER = 3;
}
