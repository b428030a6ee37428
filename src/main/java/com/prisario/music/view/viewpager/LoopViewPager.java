package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that runs round in a loop: after the last page comes the first again, both ways.
 * Inside, the pager holds LOOPS copies of the data positions and starts in the middle; outside,
 * positions are data positions 0..count-1. Page changes are reported with a flag that tells
 * whether the user swiped to the page. A disabled pager does not swipe, but its pages still take
 * taps.
 */
public class LoopViewPager extends ViewPager {
    private static final int LOOPS = 1000;

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private LoopPagerAdapter loopAdapter;
    /**
     * True from the moment the user starts dragging until the pager comes to rest.
     */
    private boolean userScrolling;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int real = toReal(position);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(real, userScrolling);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        loopAdapter = adapter;
        super.setAdapter(adapter == null ? null : new InnerAdapter(adapter));
        if (adapter != null && adapter.getCount() > 1) {
            super.setCurrentItem(middle(0), false);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The data position of the current page.
     */
    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Goes to the page of this data position, the short way round.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        userScrolling = false;
        super.setCurrentItem(toInner(item), smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    private int count() {
        return loopAdapter == null ? 0 : loopAdapter.getCount();
    }

    private int toReal(int inner) {
        int n = count();
        return n == 0 ? 0 : inner % n;
    }

    /**
     * The inner position of data position item in the middle copy.
     */
    private int middle(int item) {
        return LOOPS / 2 * count() + item;
    }

    private int toInner(int item) {
        int n = count();
        if (n <= 1) {
            return item;
        }
        item = ((item % n) + n) % n;
        int current = super.getCurrentItem();
        // Close to either end, the pager is moved back to the middle copy.
        if (current < n || current >= (LOOPS - 1) * n) {
            return middle(item);
        }
        int target = current - current % n + item;
        if (target - current > n / 2) {
            target -= n;
        } else if (current - target > n / 2) {
            target += n;
        }
        return target;
    }

    public interface OnPageChangeListener {
        /**
         * @param position   the data position of the new page
         * @param isUserPage true when the user swiped to it, false when code moved the pager
         */
        void onPageSelected(int position, boolean isUserPage);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    /**
     * What the ViewPager itself sees: LOOPS copies of the data positions.
     */
    private class InnerAdapter extends PagerAdapter {
        private final LoopPagerAdapter adapter;
        private int lastCount;
        private boolean countChanged;

        InnerAdapter(LoopPagerAdapter adapter) {
            this.adapter = adapter;
            this.lastCount = adapter.getCount();
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    onDataChanged();
                }
            });
        }

        private void onDataChanged() {
            int count = adapter.getCount();
            countChanged = count != lastCount;
            int currentReal = lastCount > 0 ? LoopViewPager.super.getCurrentItem() % lastCount : 0;
            lastCount = count;
            boolean changed = countChanged;
            notifyDataSetChanged();
            countChanged = false;
            // A new count shifts what each inner position means; the pager goes back to the
            // middle copy, on the same data position where it still exists.
            if (changed && count > 1) {
                LoopViewPager.super.setCurrentItem(middle(Math.min(currentReal, count - 1)), false);
            }
        }

        @Override
        public int getCount() {
            int n = adapter.getCount();
            return n > 1 ? n * LOOPS : n;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // With a new count every inner position means another data position, so all pages
            // are made again; otherwise the pages stay and the adapter rebinds what changed.
            return countChanged ? POSITION_NONE : POSITION_UNCHANGED;
        }
    }
}
