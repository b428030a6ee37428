package permission;

/**
 * Hears whether a permission was granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
