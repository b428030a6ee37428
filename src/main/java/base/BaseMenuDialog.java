package base;

import app.base.BaseDialog;

/**
 * A dialog that offers a list of menu entries.
 */
public abstract class BaseMenuDialog extends BaseDialog {

    /**
     * One entry: a title and an icon. The title's string id doubles as the entry's id.
     */
    public static class MenuEntry {
        final int titleRes;
        final int iconRes;
        boolean dividerAfter;

        MenuEntry(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public static MenuEntry create(int titleRes, int iconRes) {
            return new MenuEntry(titleRes, iconRes);
        }

        public int getId() {
            return titleRes;
        }
    }
}
