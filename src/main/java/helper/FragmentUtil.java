package helper;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Set-up of the fragment container of the screens that host the mini player.
 */
public class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * The screens draw behind the status bar. A fragment view added to the container after the
     * window insets were handed out would never get them, so every view added there asks for
     * them again.
     */
    public static void attachContainer(View root, int containerId) {
        ViewGroup container = root.findViewById(containerId);
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ViewCompat.requestApplyInsets(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }
}
