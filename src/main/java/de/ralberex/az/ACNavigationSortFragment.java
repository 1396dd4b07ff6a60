/*
 * Shows the top categories in a drag-sort list where the user can reorder them by dragging or
 * remove them from the list. Drops and removals change only the adapter's list. On pause, each
 * category still in the list gets its index saved as its position through the category DAO in one
 * batch task. The image button switches the host MainActivity to category fragment 0 and asks it
 * to reload the news stream if needed.
 */
package de.ralberex.az;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobeta.android.dslv.DragSortListView;

import de.ralberex.az.data.ACCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ACNavigationSortFragment extends BasicFragment {

	DragSortListView lv;
	ACNavigationSortAdapter adapter;
	private ArrayList<ACCategory> list;
	ACNavigationSortFragment self;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_news_navigation_category_sorting, container, false);
		TextView tv = (TextView) v.findViewById(R.id.headerTextview);
		tv.setText("Menü");
		getHelper();
		ImageButton imgb = (ImageButton) v.findViewById(R.id.imageButton);
		imgb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Assumes the host is MainActivity; any other host makes this cast throw.
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.swapToCategoryFragment(0);
				mainActivity.reloadNewsStreamIfNecessary();
			}			
		});

		// This same ArrayList is passed to the adapter, whose getView reads from it, so the remove
		// and insert calls made by the listeners show up in the rows.
		list = getTopCategoriesAsArrayList();

		adapter = new ACNavigationSortAdapter(getActivity(), R.layout.row_nav_1, list);

		lv = (DragSortListView) v.findViewById(R.id.mListview);
		lv.setDropListener(onDrop);
		lv.setRemoveListener(onRemove);
		lv.setDragScrollProfile(ssProfile);

		lv.setAdapter(adapter);

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// callBatchTasks runs saveCats as one batch; a failed row update is printed and skipped
		// inside saveCats, and any other failure is printed here.
		try {
			getHelper().getCategoryDao().callBatchTasks(
					new Callable<Void>() {
						public Void call() throws Exception {
							saveCats();
							return null;
						}
					}	  
					);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}


	/**
	 * Fades rows in over 400 ms, each starting 0.02 of the duration after the one before, so row 3
	 * starts 3 × 0.02 × 400 = 24 ms in.
	 */
	public void animateListView() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);
		LayoutAnimationController controller =
				new LayoutAnimationController(set, 0.02f);
		lv.setLayoutAnimation(controller);

	}
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves an item by removing it and reinserting it at the target index; for [A, B, C],
			// drop(0, 2) gives [B, C] and then [B, C, A].
			ACCategory item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);

		}
	};

	public void saveCats() {	
		// A category's position becomes its list index, so [B, C, A] saves B=0, C=1, A=2;
		// categories removed from the list are not updated.
		for(int i = 0; i< adapter.getCount(); i++) {
			ACCategory cat = adapter.getItem(i);
			cat.setPosition(i);
			try {
				getHelper().getCategoryDao().update(cat);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
	}

	private DragSortListView.RemoveListener onRemove = 
			new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removes the item from the list only; nothing is deleted from the database.
			adapter.remove(adapter.getItem(which));
		}
	};

	private DragSortListView.DragScrollProfile ssProfile =
			new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Above 0.8, the speed is the item count divided by 0.001, so 20 items give 20000;
			// otherwise it grows linearly, so w = 0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return adapter.getCount()/0.001f;

			} else {
				return 10.0f * w;
			}
		}
	};


	@Override
	public void onDetach() {
		super.onDetach();
		// Releases the OrmLite helper once and clears the field.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		} 
	}
	
	/**
	 * Uses a single row type with a ViewHolder cached in each recycled row's tag.
	 */
	public final class ACNavigationSortAdapter  extends ArrayAdapter<ACCategory>{
		private ArrayList<ACCategory> navobjects;
		private Activity activity;

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		public ACNavigationSortAdapter(Activity activity, int textViewResourceId,
				ArrayList<ACCategory> objects) {
			super(activity, textViewResourceId, objects);
			this.navobjects = objects;
			this.activity = activity;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ACCategory o = navobjects.get(position);
			ViewHolder holder;
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.row_nav_1, null);	

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.header = (TextView) convertView.findViewById(R.id.headertitle);
				holder.image = (ImageView) convertView.findViewById(R.id.image);			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Clears the old image on a recycled row before the new one is set.
				holder.image.setImageResource(android.R.color.transparent);
			}

			RelativeLayout rel = (RelativeLayout) convertView.findViewById(R.id.rellay);
			if(position == -1) {		
				rel.setVisibility(View.VISIBLE);			
			} else {
				rel.setVisibility(View.GONE);	
			}
			if(o != null) {
				holder.title.setText(o.getName());
				holder.header.setText("RUBRIKEN");

				String uri = "drawable/buttonslider";
				// Finds the drawable by name at runtime, so every row gets the same image; if the
				// name does not resolve, the id is 0 and getDrawable throws.
				int imageResource = getResources().getIdentifier(uri, null, activity.getPackageName());
				Drawable image = getResources().getDrawable(imageResource);
				holder.image.setImageDrawable(image);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView header;
			TextView title;
			ImageView image;
		}
	}
}
