/*
 * Finds a CoordinatorLayout's app bar among its direct children and turns user dragging of that
 * bar on or off through its behaviour's drag callback.
 */
package appbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Helpers for the collapsing app bars of the list screens.
 */
public class AppBarUtil {

    private AppBarUtil() {
    }

    /**
     * Allows or stops dragging the app bar of the layout (its first AppBarLayout child).
     */
    public static void setScrollEnabled(CoordinatorLayout coordinatorLayout, final boolean enabled) {
        AppBarLayout appBarLayout = findChildAppBar(coordinatorLayout);
        if (appBarLayout == null) {
            return;
        }
        // The casts need the app bar to be a direct CoordinatorLayout child whose behaviour, if
        // set, is an AppBarLayout.Behavior. Otherwise they throw ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior == null) {
            // When there is no behaviour yet, one is attached so that the drag callback has
            // somewhere to live.
            behavior = new AppBarLayout.Behavior();
            params.setBehavior(behavior);
        }
        // This replaces any earlier callback. The captured flag is fixed, so changing it needs
        // another call.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return enabled;
            }
        });
    }

    /**
     * The app bar of the CoordinatorLayout that holds the view, or null.
     */
    public static AppBarLayout findAppBarLayout(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof CoordinatorLayout) {
                // Only the nearest CoordinatorLayout is searched. If it has no app bar, the result
                // is null even when a higher one has an app bar.
                return findChildAppBar((CoordinatorLayout) parent);
            }
            parent = parent.getParent();
        }
        return null;
    }

    private static AppBarLayout findChildAppBar(ViewGroup group) {
        // The first AppBarLayout among the direct children wins. Nested app bars are not found.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AppBarLayout) {
                return (AppBarLayout) child;
            }
        }
        return null;
    }
}
