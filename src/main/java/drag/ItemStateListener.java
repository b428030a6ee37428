package drag;

/**
 * Implemented by view holders that change their look while dragged.
 */
public interface ItemStateListener {
    /**
     * The drag of this row started.
     */
    void onItemSelected();

    /**
     * The drag of this row ended.
     */
    void onItemClear();
}
