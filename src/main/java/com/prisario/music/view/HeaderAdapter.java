/*
 * Base RecyclerView adapter that can show one header view at position 0, ahead of data items
 * supplied by a subclass. The subclass gives the data count, creates data holders and binds by
 * data index. This class adds one to the count when a header exists, gives the header view type 0
 * and data items type 1, and subtracts one from the layout position before binding. With grid or
 * staggered layouts it makes position 0 span the full width.
 */
package com.prisario.music.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderHolder> {

	private View headerView;

	protected abstract int getDataCount();

	public int getDataPosition(HeaderHolder holder) {
		// Uses the holder's layout position, not the position RecyclerView passes to bind.
		// Example: with a header, layout position 3 becomes data index 2; without one it stays 3.
		int position = holder.getLayoutPosition();
		return headerView != null ? position - 1 : position;
	}

	public abstract void bindDataItem(HeaderHolder holder, int position);

	@Override
	public void onBindViewHolder(HeaderHolder holder, int position) {
		// The header holder wraps a fixed view, so there is nothing to bind.
		if (getItemViewType(position) == 0)
			return;

		position = getDataPosition(holder);
		bindDataItem(holder, position);
	}

	public abstract HeaderHolder createDataHolder(ViewGroup viewGroup, int viewType);

	@Override
	public int getItemCount() {
		return headerView == null ? getDataCount() : getDataCount() + 1;
	}

	// view type 0 is the header, 1 a data item
	@Override
	public int getItemViewType(int position) {
		// With no header, every position has type 1. A subclass that overrides this must keep 0
		// for the header only, because binding and span sizes test for it.
		return headerView == null ? 1 : (position == 0 ? 0 : 1);
	}

	@Override
	public HeaderHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Type 0 is only produced when a header exists, so this branch and the header type stay in
		// step.
		if (headerView != null && viewType == 0) {
			return new HeaderHolder(headerView);
		}
		return createDataHolder(viewGroup, viewType);
	}

	@Override
	public void onViewAttachedToWindow(HeaderHolder holder) {
		super.onViewAttachedToWindow(holder);
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
			// This tests layout position 0, not the view type, so the item at position 0 spans all
			// columns whether or not it is the header.
			p.setFullSpan(holder.getLayoutPosition() == 0);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			// The lookup is only installed if the layout manager is already set when the adapter
			// is attached, so setLayoutManager must be called before setAdapter.
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return HeaderAdapter.this.getItemViewType(position) == 0 ? gridManager.getSpanCount() : 1;
				}
			});
		}
	}

	public static class HeaderHolder extends RecyclerView.ViewHolder {

		public HeaderHolder(View itemView) {
			super(itemView);
		}
	}

}
