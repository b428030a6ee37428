package app.fileop;

/**
 * The outcome of a file operation on one item that succeeded.
 */
public class OperationResult<T> {

    private final T item;
    private final String newPath;

    /**
     * @param newPath where the file is now, or null when it was deleted
     */
    public OperationResult(T item, String newPath) {
        this.item = item;
        this.newPath = newPath;
    }

    public T getItem() {
        return item;
    }

    public String getNewPath() {
        return newPath;
    }
}
