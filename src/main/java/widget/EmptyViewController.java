package widget;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import music.mp3.audioplayer.R;

import theme.Theme;

/**
 * The empty and loading state of a list. It drives the view the layout puts over the list
 * (usually a ViewStub, inflated the first time something has to show): a spinner while loading,
 * and when the list is empty an image, a message, an optional hint and an optional button. The
 * list itself is hidden while the empty state shows.
 */
public class EmptyViewController {
    private final RecyclerView recyclerView;
    private ViewStub stub;
    private View emptyView;
    private ImageView imageView;
    private TextView textView;
    private TextView buttonView;
    private View progressView;
    /**
     * The message the layout itself gives, shown until setEmptyText is called.
     */
    private CharSequence defaultText;

    private boolean loading;
    private boolean emptyShown;
    private String emptyText;
    private int imageRes;
    private boolean iconVisible;
    private boolean showHint;
    private boolean buttonVisible;
    private String buttonText;
    private View.OnClickListener buttonListener;
    private Theme theme;

    /**
     * @param emptyViewOrStub the layout's empty view, or a ViewStub that inflates it
     */
    public EmptyViewController(RecyclerView recyclerView, View emptyViewOrStub) {
        this.recyclerView = recyclerView;
        if (emptyViewOrStub instanceof ViewStub) {
            stub = (ViewStub) emptyViewOrStub;
        } else {
            bindViews(emptyViewOrStub);
            // A plain view starts hidden, like a stub.
            update();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void showEmpty() {
        emptyShown = true;
        update();
    }

    public void hideEmpty() {
        emptyShown = false;
        update();
    }

    public void setEmptyText(String text) {
        this.emptyText = text;
        update();
    }

    /**
     * Shows this drawable above the message.
     */
    public void setEmptyImage(int drawableRes) {
        this.imageRes = drawableRes;
        this.iconVisible = true;
        update();
    }

    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
        update();
    }

    /**
     * Adds a line under the message that suggests scanning the device.
     */
    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
        update();
    }

    public void setButtonVisible(boolean visible) {
        this.buttonVisible = visible;
        update();
    }

    public void setButtonText(String text) {
        this.buttonText = text;
        update();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.buttonListener = listener;
        if (buttonView != null) {
            buttonView.setOnClickListener(listener);
        }
    }

    /**
     * Colours the message and the button with this theme, now and whenever the view is
     * inflated later.
     */
    public void applyTheme(Theme theme) {
        this.theme = theme;
        colorViews();
    }

    private void bindViews(View view) {
        emptyView = view;
        if (view == null) {
            return;
        }
        imageView = view.findViewById(R.id.empty_view_image);
        textView = view.findViewById(R.id.empty_view_text);
        if (textView != null) {
            defaultText = textView.getText();
        }
        buttonView = view.findViewById(R.id.empty_view_button);
        progressView = view.findViewById(R.id.empty_view_progress);
        if (buttonView != null) {
            buttonView.setOnClickListener(buttonListener);
        }
        colorViews();
    }

    private void colorViews() {
        if (emptyView == null) {
            return;
        }
        Theme current = theme != null ? theme : ThemeManager.getInstance().getCurrentTheme();
        if (textView != null) {
            textView.setTextColor(current.getItemTextColor());
        }
        if (buttonView != null) {
            buttonView.setTextColor(current.getAccentColor());
        }
    }

    private void update() {
        boolean visible = loading || emptyShown;
        if (emptyView == null) {
            if (!visible || stub == null) {
                return;
            }
            if (stub.getLayoutResource() == 0) {
                stub.setLayoutResource(R.layout.layout_empty_view);
            }
            bindViews(stub.inflate());
            stub = null;
        }
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(emptyShown && !loading ? View.INVISIBLE : View.VISIBLE);
        }
        if (!visible) {
            return;
        }
        boolean content = !loading;
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (imageView != null) {
            if (imageRes != 0) {
                imageView.setImageResource(imageRes);
            }
            imageView.setVisibility(content && iconVisible ? View.VISIBLE : View.GONE);
        }
        if (textView != null) {
            CharSequence text = emptyText != null ? emptyText : defaultText;
            if (showHint) {
                text = text + "\n" + emptyView.getResources().getString(R.string.cv_empty_scan_hint);
            }
            textView.setText(text);
            textView.setVisibility(content ? View.VISIBLE : View.GONE);
        }
        if (buttonView != null) {
            buttonView.setText(buttonText != null ? buttonText : emptyView.getResources().getString(R.string.add_songs));
            buttonView.setVisibility(content && buttonVisible ? View.VISIBLE : View.GONE);
        }
    }
}
