/*
 * Shows the news list for one category id, which comes from the arguments and defaults to "100".
 * The list is filled by a cursor loader whose id is that category id parsed as an int. Each
 * onResume, pull-to-refresh or update call starts an XMLTaskGetNews download from the category's
 * update URL. When the download completes, the loader is restarted so the list reloads from the
 * database. Tapping a row asks the host activity to open that article's detail screen.
 */
package de.ralberex.az;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.XMLTaskGetNews;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.List;

public class ACNewsRubrikenFragment extends BasicFragment implements
		XMLTaskGetNews.OnNewsDownloadTaskCompleted, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Holds the latest download task; a new one always replaces it after the old one is cancelled.
	 */
	private XMLTaskGetNews dl;
	private ListView mListView;
	private BasicFragment.ACNewsRubrikenCursorAdapter mAdapter;
	/**
	 * Used as the loader id through Integer.parseInt, so it must be numeric or that call throws
	 * NumberFormatException.
	 */
	private String cat_id;
	
	public void update(String cat_id_string) {
		this.cat_id = cat_id_string;
		// Restarting the loader right away shows the stored news for the new category before the
		// download finishes; for example, "100" uses loader id 100.
		getLoaderManager().restartLoader(Integer.parseInt(cat_id), null, this);

		// as in reloadListView, only one task writes news and reports completion
		if (dl != null) {
			dl.cancel(true);
		}
		dl = new XMLTaskGetNews(this, getHelper());
		dl.execute(
				new String[] { getNewsRubrikenUpdateURL(this.cat_id) });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (getArguments() != null) {
			this.cat_id = getArguments().getString("cat_id");
		} else {
			this.cat_id = "100";
		}
		
		// May be null; the header text and tracking are skipped in that case.
		myCategory = getCategoryToCategoryId(cat_id);

		View v = inflater.inflate(R.layout.fragment_news_rubriken, container,
				false);
		
		mPublisherAdView = (PublisherAdView) v.findViewById(R.id.publisherAdView);
		setAdlistenerForAdview();
		adContainer  = (LinearLayout) v.findViewById(R.id.bottom_linear_layout_id);

		TextView tv = (TextView) v.findViewById(R.id.headerTextview);
		if (myCategory != null) {
			tv.setText(myCategory.getName());
			Log.i("Header", myCategory.getName());
		}
		Button leftButton = (Button) v.findViewById(R.id.buttonLeft);
        if(getActivity() instanceof MainActivity) {
        	leftButton.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
    			   clickedLeftButton();
    		   }
    		});
        } else if(getActivity() instanceof OneViewActivity) {
        	leftButton.setBackgroundResource(R.drawable.buttonzurueck);
        	leftButton.setOnClickListener(new View.OnClickListener() {
     		   public void onClick(View v) {
     			   clickedBackButton();
     		   }
     		});
        }
		Button rightButton = (Button) v.findViewById(R.id.buttonRight);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickedRightButton();
			}
		});

		// Starts with no cursor; onLoadFinished supplies one.
		mAdapter = new BasicFragment.ACNewsRubrikenCursorAdapter(getActivity(), null, true, false);

		mListView = (ListView) v.findViewById(R.id.mListview);
		mListView.setAdapter(mAdapter);
		ImageView imgV = (ImageView) v.findViewById(R.id.headerImage);
		imgV.setClickable(true);
		imgV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mListView.smoothScrollToPosition(0);
			}
		});

		boolean pauseOnScroll = true; 
		boolean pauseOnFling = true;
		// Pauses image loading while the list scrolls or flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mListView.setOnScrollListener(listener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the header offset, tapping position 3 reads cursor row 2.
				Cursor cursor = mAdapter.getCursor();
				// the cursor stays on the last bound row; the pull header takes position 0
				cursor.moveToPosition(position - 1);
				// These are two independent checks, not else-if; each host type opens the detail
				// screen in its own way using the row's news_id.
				if(getActivity() instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.startDetailActivity(cursor.getString(cursor.getColumnIndex("news_id")));
				} if(getActivity() instanceof OneViewActivity){
					OneViewActivity ov = (OneViewActivity) getActivity();
					ov.startNewsDetailActivity(cursor.getString(cursor.getColumnIndex("news_id")));
				}
			}
		});

		((PullToRefreshListView)mListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts a fresh download; the refresh indicator is cleared in
				// onNewsDownloadTaskCompleted.
				reloadListView();
			}
		});


		// initLoader reuses a loader with this id if one exists, otherwise creates it.
		getLoaderManager().initLoader(Integer.parseInt(cat_id), null, this);

		return v;
	}

	public void reloadListView() {
		if (dl != null) {
			dl.cancel(true);
		}

		// The completed task reports back to onNewsDownloadTaskCompleted through this fragment.
		dl = new XMLTaskGetNews(this, getHelper());
		dl.execute(
				new String[] { getNewsRubrikenUpdateURL(cat_id) });

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnHeaderButtonClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet ACNewsRubrikenFragment.OnHeaderButtonClickedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		loadAd();

		if (myCategory != null) {
			// Logs the category's IVW code with IOLSession, then sends the "Rubriken/<name>"
			// screen to the tracker.
			IOLSession.logEvent(IOLEventType.ViewAppeared, myCategory.getIvw20(), "");
			Log.i("IVW", "Rubrik" + myCategory.getIvw20());
			String sendStr = "Rubriken/" + myCategory.getName();
			tracker.setScreenName(sendStr);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}

		// updatingDatabase is set before the download and cleared when it completes or on pause,
		// so each resume starts at most one download with a progress dialog.
		if (!updatingDatabase) {
			updatingDatabase = true;
			showDialog();
			reloadListView();
		}

		if (cat_id != null) {
			reportPageView(2, cat_id);
		}
	}
	
	@Override
	public void onPause() {
		// Cancelling the task and clearing the flag means the next onResume starts a fresh
		// download.
		dl.cancel(true);
		updatingDatabase = false;
		super.onPause();
	}

	public void clickedLeftButton() {
		listener.buttonClicked(1);
	}

	public void clickedRightButton() {
		if (!headerButtonClicked) {
			headerButtonClicked = true;
			listener.buttonClicked(2);
		}
	}
	
	/*Methods of LoaderManager.LoaderCallbacks + OnNewsDownloadTaskCompleted*/

	@Override
	public void onNewsDownloadTaskCompleted(List<ACNews> news) {
		Log.i("newsdownlaoded", "newsdownloaded"); 
		// The downloaded list is not used directly: the dialog and refresh indicator are cleared,
		// and the loader restart re-reads the rows from the database.
		hideDialog();
		((PullToRefreshListView) mListView).onRefreshComplete();
		updatingDatabase = false;

		getLoaderManager().restartLoader(Integer.parseInt(cat_id), null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id is ignored; the current cat_id field decides the category, so a restart
		// after update loads the new one.
		return new BasicFragment.ACNewsRubrikenCursorLoader(getActivity(), getHelper(), cat_id);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor, unlike changeCursor, does not close the old cursor and leaves that to the
		// loader.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter holds no reference to one that is being closed.
		mAdapter.swapCursor(null);
	}
}
