package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cwac-merge's MergeAdapter, written from the app's calls: one list built from
 * pieces (single views and whole adapters) in the order they were added. Every adapter method
 * is answered by the piece that holds the position, and a change in any piece is passed on to
 * the list.
 */
public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
	private int announcedTypes = Integer.MAX_VALUE;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		addView(view, false);
	}

	public void addView(View view, boolean enabled) {
		pieces.add(new ViewPiece(view, enabled));
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/** The piece that holds the position, or null past the end. */
	public ListAdapter getAdapter(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece;
			}
			position -= size;
		}
		return null;
	}

	/** The position inside the piece that holds the position. */
	private int localPosition(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return position;
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ListAdapter piece = getAdapter(position);
		return piece == null ? null : piece.getItem(localPosition(position));
	}

	@Override
	public long getItemId(int position) {
		ListAdapter piece = getAdapter(position);
		return piece == null ? -1 : piece.getItemId(localPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAdapter(position).getView(localPosition(position), convertView, parent);
	}

	/**
	 * A list asks this once, when it gets the adapter. Rows of pieces added later get types past
	 * that count, so getItemViewType keeps them out of the list's recycling.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		announcedTypes = Math.max(count, 1);
		return announcedTypes;
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				return type < 0 || offset + type >= announcedTypes ? AdapterView.ITEM_VIEW_TYPE_IGNORE : offset + type;
			}
			position -= size;
			offset += piece.getViewTypeCount();
		}
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		ListAdapter piece = getAdapter(position);
		return piece != null && piece.isEnabled(localPosition(position));
	}

	/** A single view as a one-row piece; it is never recycled into another row. */
	private static final class ViewPiece extends BaseAdapter {

		private final View view;
		private final boolean enabled;

		ViewPiece(View view, boolean enabled) {
			this.view = view;
			this.enabled = enabled;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public boolean isEnabled(int position) {
			return enabled;
		}
	}
}
