package util;

/**
 * Receives a value when it is ready; returns whether it was handled.
 */
public interface Callback<T> {
    boolean onResult(T value);
}
