package drag;

/**
 * Implemented by adapters whose rows can be reordered by drag. ItemTouchCallback calls it for
 * every step of a drag, with two neighbouring adapter positions.
 */
public interface ItemMoveListener {
    void onItemMove(int from, int to);
}
