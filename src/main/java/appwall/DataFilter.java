package appwall;

/**
 * A step that data passes through before it is used: it gets the data and returns what is kept
 * or what changed.
 */
public interface DataFilter<T> {
    T filter(T data);
}
