package menu;

/**
 * Events sent from the popup menus.
 */
public class PopupMenuEvents {

    /**
     * The list or grid view mode of the set tab with this id changed.
     */
    public static class SetEvent {
        private final int setId;

        public SetEvent(int setId) {
            this.setId = setId;
        }

        public int getSetId() {
            return setId;
        }
    }
}
