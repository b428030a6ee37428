package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A small round "locate" button over a list. It shows while the list's playing row (set with
 * setPosition) is scrolled out of sight, and a tap scrolls that row back into view. The owner
 * can forbid it to show at all.
 */
public class RecyclerLocationView extends View implements View.OnClickListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int position = -1;
    private boolean allowShown = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibility();
        }
    };

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0x99000000);
        markPaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    /**
     * Follows this list from now on, in place of any other.
     */
    public void attach(RecyclerView list) {
        if (recyclerView == list) {
            updateVisibility();
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        updateVisibility();
    }

    /**
     * Stops following the list, if it is the one followed.
     */
    public void detach(RecyclerView list) {
        if (list != null && list == recyclerView) {
            list.removeOnScrollListener(scrollListener);
            recyclerView = null;
            updateVisibility();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * @param adapterPosition the row to locate, -1 for none
     */
    public void setPosition(int adapterPosition) {
        this.position = adapterPosition;
        updateVisibility();
        // Checked again after the list's next layout, which may move the row.
        removeCallbacks(updateTask);
        post(updateTask);
    }

    private void updateVisibility() {
        setVisibility(shouldShow() ? VISIBLE : GONE);
    }

    private boolean shouldShow() {
        if (!allowShown || recyclerView == null || position < 0 || recyclerView.getAdapter() == null
                || position >= recyclerView.getAdapter().getItemCount()) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        int first = linear.findFirstCompletelyVisibleItemPosition();
        int last = linear.findLastCompletelyVisibleItemPosition();
        // Before the first layout nothing is visible yet; the row may well be on screen then.
        if (first == RecyclerView.NO_POSITION) {
            return false;
        }
        return position < first || position > last;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, recyclerView.getHeight() / 3);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // A scroll to a row gives no onScrolled call once the list has settled.
        removeCallbacks(updateTask);
        post(updateTask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // A target mark: a ring with four ticks.
        float ring = radius * 0.4f;
        canvas.drawCircle(cx, cy, ring, markPaint);
        float inner = ring * 0.6f;
        float outer = ring * 1.6f;
        canvas.drawLine(cx - outer, cy, cx - inner, cy, markPaint);
        canvas.drawLine(cx + inner, cy, cx + outer, cy, markPaint);
        canvas.drawLine(cx, cy - outer, cx, cy - inner, markPaint);
        canvas.drawLine(cx, cy + inner, cx, cy + outer, markPaint);
    }
}
