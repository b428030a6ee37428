package widget;

/**
 * One home-screen widget the app offers: its preview picture, its name and its AppWidgetProvider.
 */
public class WidgetItem {
    private final int imageRes;
    private final int title;
    private final Class<?> targetClass;

    public WidgetItem(int imageRes, int title, Class<?> targetClass) {
        this.imageRes = imageRes;
        this.title = title;
        this.targetClass = targetClass;
    }

    public int getImageRes() {
        return imageRes;
    }

    /**
     * A string resource.
     */
    public int getTitle() {
        return title;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
