package widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a group of views behave like radio buttons: exactly one of them is selected. The value of
 * a view is its position among the collected views.
 */
public class ViewSelector implements View.OnClickListener {

    public interface OnSelectionChangedListener {
        /**
         * @return true to accept the new selection, false to keep the old one
         */
        boolean onSelectionChanged(View view, int value);
    }

    private final List<View> views = new ArrayList<>();
    private OnSelectionChangedListener listener;

    public ViewSelector() {
    }

    /**
     * Collects the views under parent, at any depth, whose tag equals tag, in layout order.
     */
    public void addViews(ViewGroup parent, String tag) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (tag.equals(child.getTag())) {
                views.add(child);
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                addViews((ViewGroup) child, tag);
            }
        }
    }

    public void setSelection(int value) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(i == value);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int value = views.indexOf(view);
        if (view.isSelected()) {
            return;
        }
        if (listener == null || listener.onSelectionChanged(view, value)) {
            setSelection(value);
        }
    }
}
