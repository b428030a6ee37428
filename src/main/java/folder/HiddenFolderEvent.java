package folder;

/**
 * Shows or hides the hidden-folders entry.
 */
public class HiddenFolderEvent {
    private final boolean show;

    public HiddenFolderEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
