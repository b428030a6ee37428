package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a LoopViewPager. Subclasses deal only in data positions 0..getCount()-1 and in
 * holders: createItem makes a holder, bindItem fills it for holder.getPosition(). Holders that
 * leave the pager are kept and reused. notifyDataSetChanged rebinds only the holders whose data
 * changed (isItemChanged).
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    private final List<LoopHolder> holders = new ArrayList<>();
    private final List<LoopHolder> recycled = new ArrayList<>();

    @Override
    public abstract int getCount();

    /**
     * Whether the holder shows something other than the data now at its position.
     */
    public abstract boolean isItemChanged(LoopHolder holder);

    public abstract LoopHolder createItem(int position);

    public abstract void bindItem(LoopHolder holder);

    /**
     * The holders now in the pager.
     */
    public List<LoopHolder> getHolders() {
        return holders;
    }

    @Override
    public void notifyDataSetChanged() {
        // The pager hears first: when the count changed it replaces all pages, and the new ones
        // are bound fresh. Holders it keeps are rebound here when their data changed.
        super.notifyDataSetChanged();
        int count = getCount();
        for (LoopHolder holder : new ArrayList<>(holders)) {
            if (holder.position < count && isItemChanged(holder)) {
                bindItem(holder);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LoopHolder holder = recycled.isEmpty() ? createItem(position) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        bindItem(holder);
        container.addView(holder.view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LoopHolder holder = (LoopHolder) object;
        container.removeView(holder.view);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((LoopHolder) object).view == view;
    }

    /**
     * One page: its view and the data position it shows.
     */
    public static class LoopHolder {
        public final View view;
        int position;

        public LoopHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
