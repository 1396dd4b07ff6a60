/*
 * Runs a search screen whose results arrive in pages of 20 and are shown from a local database
 * query. Pressing the keyboard's search action starts an XMLTaskGetNews download for the first
 * page and creates a cursor loader for the same term. Each finished download calls back into this
 * fragment, which restarts the loader so the cursor is queried again. More pages are requested
 * when scrolling stops near the end, or at once when the rows do not yet fill the list. The fields
 * stopLoading and updatingDatabase are shared by all of these paths, so only one download runs at
 * a time and none runs after an empty page.
 */
package de.ralberex.az;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.ralberex.az.data.ACImage;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.XMLTaskGetNews;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;

public class ACSuchFragment extends BasicFragment implements XMLTaskGetNews.OnNewsDownloadTaskCompleted,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Holds the running download task; a new task replaces it for every page, and the current one
	 * is cancelled on a new search and on pause.
	 */
	public XMLTaskGetNews dl;
	
	EditText ed;
	
	/**
	 * Used both for the download URL and by onCreateLoader; it is only set when the search action
	 * fires.
	 */
	public String searchTerm;
	public View footerView;
	
	private ACSuchCursorAdapter mAdapter;
	MergeAdapter mergeadapter=null;
	private ListView mListView;
	
	/**
	 * Set when a page comes back empty or the search field is empty, and cleared by a new search;
	 * while true, tryToLoadMoreEntries does nothing.
	 */
	public boolean stopLoading=false;
	/**
	 * Number of rows from the end of the list at which a stopped scroll asks for the next page.
	 */
	int threshold=5;
	/**
	 * Zero-based page index; the request offset is batch*20, so batch 2 asks from row 40.
	 */
	int batch=0;
	/**
	 * True while a download is running, from its start until onNewsDownloadTaskCompleted or
	 * onPause.
	 */
	public boolean updatingDatabase=false;
	
	/**
	 * Loader id, raised by one on each new search so that a fresh loader is built for the new
	 * term.
	 */
	public int currentLoader=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		final View rootView = inflater.inflate(R.layout.fragment_suche,
				container, false);
		mPublisherAdView = (PublisherAdView) rootView
			.findViewById(R.id.publisherAdView);
		setAdlistenerForAdview();
		adContainer=(LinearLayout)rootView.findViewById(R.id.bottom_linear_layout_id);
	
		searchTerm="";
		
		// A task exists before any search, so onPause and the search action can cancel it without
		// a null check.
		dl = new XMLTaskGetNews(this,
				getHelper());
		TextView headerText = (TextView) rootView.findViewById(R.id.headerTextview);
		headerText.setText("Suche");
		Button button = (Button) rootView
				.findViewById(R.id.buttonLeft);
		
		// The left header button depends on the host activity; any other host leaves it without a
		// click listener.
		if (getActivity() instanceof MainActivity) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickedLeftButton();
				}
			});

		}
		else if (getActivity() instanceof OneViewActivity) {
			button.setBackgroundResource(R.drawable.buttonzurueck);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickedBackButton();
				}
			});
		}

		Button button2 = (Button) rootView
				.findViewById(R.id.buttonRight);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickedRightButton();
			}
		});
		// The cursor adapter is the only adapter in the merge, and the list has no header, so a
		// list position equals the cursor row used by the click handler.
		mergeadapter= new MergeAdapter();
		// Starts without a cursor; onLoadFinished supplies one.
		mAdapter = new ACSuchCursorAdapter(getActivity(), null, true);
		mergeadapter.addAdapter(mAdapter);
		
		mListView = (ListView)rootView.findViewById(R.id.mListview);
        
		mListView.setOnItemClickListener (new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Cursor cursor = mAdapter.getCursor();
				// the adapter cursor stays on the last bound row, so move it to the clicked one
				if (cursor == null || !cursor.moveToPosition(position)) {
					return;
				}
				
				if (getActivity() instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity)getActivity();
					mainActivity.startDetailActivity(cursor.getString(cursor.getColumnIndex("news_id")));
				}
				if (getActivity() instanceof OneViewActivity) {
					OneViewActivity ov =(OneViewActivity)getActivity();
					ov.startNewsDetailActivity(cursor.getString(cursor.getColumnIndex("news_id")));
				}
			}
    		 
		}
		);
    	 
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			// With getCount() 30 (footer included) and threshold 5, a stop with the last visible
			// position at 24 or more loads more.
			@Override
			public void onScrollStateChanged(AbsListView lv, int scrollState) 
			{
				// load the next batch once scrolling stops near the end of the list
				if (scrollState == SCROLL_STATE_IDLE && lv.getLastVisiblePosition() >= lv.getCount() - 1 - threshold) { 
					tryToLoadMoreEntries();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}           

		});
		
		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.search_footer, null);
		
		// The footer is added before setAdapter, as list views on older platform versions require.
		mListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		mListView.setAdapter(mergeadapter);
	      
		ed = (EditText)rootView.findViewById(R.id.EditText01);   
		ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					handled = true;
					// Only the search action is handled; for other actions, false lets the default
					// handling run.
					searchTerm = ed.getText().toString();
					if (searchTerm.length() > 0) {
						dl.cancel(true);
						mListView.setVisibility(View.VISIBLE);
						stopLoading=false;
						batch=0;
						// New loader id, so results of the previous term are not shown for this
						// one; the previous loader and its cursor are let go.
						getLoaderManager().destroyLoader(currentLoader);
						currentLoader++;
	            	  
						TextView footerText = (TextView) footerView.findViewById(R.id.footerText);
						footerText.setText("Lade...");
	                    
						ProgressBar pb  = (ProgressBar) footerView.findViewById(R.id.progressBar1);
						pb.setVisibility(View.VISIBLE);
						footerView.setVisibility(View.VISIBLE);
						// The footer and its spinner are shown before the first page starts, so
						// the user sees "Lade..." while the list is still empty.
						initLoader();
				
						// The flag is set before the download starts, so a scroll stop during the
						// download does not start a second one.
						updatingDatabase=true;
						startLoadWithBatch(batch);
					}
					else
					{
						footerView.setVisibility(View.GONE);
						stopLoading = true;
					}
				}
				return handled;
			}
		});

		return rootView;
	}
	/**
	 * Reuses a loader with this id if one exists; otherwise the loader manager calls
	 * onCreateLoader.
	 */
	public void initLoader() {
		footerView.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(currentLoader, null, this);
	}
	
	/**
	 * Discards the loader with the current id and builds a new one, so the query runs again
	 * against the rows the last download brought.
	 */
	public void restartLoader() {
		getLoaderManager().restartLoader(currentLoader, null, this);
	}
	
	/**
	 * Builds a new task for each page and requests the offset batch*20 for the current term, so
	 * page 0 starts at 0 and page 3 at 60.
	 */
	public void startLoadWithBatch(int _batch) {
		dl  = new XMLTaskGetNews(this, getHelper());
		dl.execute(getSearchURL(searchTerm,batch*20));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadAd();
		IOLSession.logEvent(IOLEventType.ViewAppeared, "az_suche", "");
		reportPageView(2,  "s");
		
		tracker.setScreenName("Suche");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	@Override
	public void onPause() {
		// No download continues while paused. The flag is cleared so a later scroll can start a
		// batch again; a batch cut off here is asked for again by that load.
		dl.cancel(true);
		if (updatingDatabase) {
			batch--;
		}
		updatingDatabase=false;
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Header button clicks are passed on through the host activity, so a host that does not
		// implement the listener is rejected at attach time.
		if (!(activity instanceof OnHeaderButtonClickedListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet ACNewsRubrikenFragment.OnHeaderButtonClickedListener");
		}
		listener = (OnHeaderButtonClickedListener) activity;
	}
	
	@Override
	public void onDetach() {
		// Releases the ORM helper obtained through getHelper, and clears the field so the release
		// happens only once.
		super.onDetach();

		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	public void clickedLeftButton() {
		listener.buttonClicked(1);
	}

	public void clickedRightButton() {
		// Only the first tap while headerButtonClicked is false is passed on; later taps are
		// ignored while the flag stays set.
		if (!headerButtonClicked) {
			headerButtonClicked = true;
			listener.buttonClicked(2);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader keeps the term it was created with, which is why a new search needs a new
		// loader id.
		return new ACNewsSearchCursorLoader(getActivity(), getHelper(), searchTerm);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// With rows the list is shown; with none, it is hidden only when no search footer is
		// visible.
		if (data.getCount() > 0) {
			mListView.setVisibility(View.VISIBLE);
		}
		else if (footerView.getVisibility() != View.VISIBLE) {
			// INVISIBLE keeps the list's layout space while it has no rows; during a search the
			// list stays, for its footer shows the loading and the end of the results.
			mListView.setVisibility(View.INVISIBLE);
		}
		
		// swapCursor hands back the old cursor without closing it; the loader manager owns and
		// closes loader cursors.
		mAdapter.swapCursor(data);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor.
		mAdapter.swapCursor(null);
	}
	
	@Override
	public void onNewsDownloadTaskCompleted(List<ACNews> news) {
		
		// The download can finish after the fragment has left its activity; views and the loader
		// manager are then not touched.
		if (isAdded()) {
			updatingDatabase=false;
			// An empty page ends paging for this term and turns the footer into an end-of-results
			// note.
			if (news.size() == 0) {
				stopLoading = true;
				TextView footerText = (TextView) footerView
						.findViewById(R.id.footerText);
				footerText.setText("Keine weiteren Ergebnisse");
				
				ProgressBar progressBar = (ProgressBar) footerView
						.findViewById(R.id.progressBar1);
				progressBar.setVisibility(View.GONE);
			}
		
			// the list does not fill the screen yet, so load the next batch right away
			if (mListView.getLastVisiblePosition() == mListView.getAdapter().getCount()-1 && mListView.getChildAt(mListView.getChildCount()-1).getBottom() <= mListView.getHeight()) {
				tryToLoadMoreEntries();
			}
			// Re-running the query shows the rows this download added.
			restartLoader();
		}
	}
	
	/**
	 * Moves to the next page only when paging is not stopped and no download is running; after
	 * page 0 finishes, a call here requests offset 20.
	 */
	public void tryToLoadMoreEntries() {
		if (stopLoading == false && updatingDatabase==false) {
			batch++;
			updatingDatabase=true;
			startLoadWithBatch(batch);
		}
	}

	/**
	 * Cursor adapter for the search results
	 */
	public final class ACSuchCursorAdapter extends CursorAdapter {
		/**
		 * Shared image loader instance, used both to start and to cancel image loads for row
		 * views.
		 */
		private  ImageLoader imageLoader;
		
		public ACSuchCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mContext = context;
			imageLoader = ImageLoader.getInstance();
		}
		public ACSuchCursorAdapter(Context context,Cursor c, boolean autorequery) {
			super(context,c,autorequery);
			mContext=context;
			imageLoader=ImageLoader.getInstance();
		}
		
		public class ViewHolder {
			
			TextView title;
			TextView teaser;
			TextView dachzeile;
			ProgressBar progress;
			ImageView image;
			RelativeLayout deleteContainer;
			
		}
		
		/**
		 * The holder is stored in the view's tag, so bindView can reach the child views without
		 * looking them up again.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();

			View v = LayoutInflater.from(context).inflate(R.layout.row_news_medium, parent, false);
	      
			holder.title =  (TextView) v.findViewById(R.id.title);     
			holder.teaser = (TextView) v.findViewById(R.id.teaser);
			holder.dachzeile = (TextView) v.findViewById(R.id.dachzeile);
			holder.image = (ImageView) v.findViewById(R.id.image);
			holder.progress = (ProgressBar) v.findViewById(R.id.progressBar1);
			holder.deleteContainer = (RelativeLayout) v.findViewById(R.id.deleteContainer);
		        
			v.setTag(holder);

			return v;
		}
	 
		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
	      
			// Rows not built by newView carry no holder and are left unbound.
			final ViewHolder viewHolder = (ViewHolder) view.getTag();

			if(viewHolder != null){
	    		
				String title = cursor.getString(cursor.getColumnIndex("title"));
				viewHolder.title.setText(title);
			    
				String dachzeile = cursor.getString(cursor.getColumnIndex("dachzeile"));
				viewHolder.dachzeile.setText(dachzeile);
				
				// clear the image before the image loader sets the new one
				viewHolder.image.setImageResource(android.R.color.transparent);
				// a load still running for the row's previous article is stopped
				imageLoader.cancelDisplayTask(viewHolder.image);
				viewHolder.progress.setVisibility(View.GONE);
				
				String teaser = cursor.getString(cursor.getColumnIndex("teaser"));
				viewHolder.teaser.setText(teaser);
	    		
				ArrayList<ACImage> mList;
				// Only the first image found for the article is shown; with none, the row keeps
				// the cleared image.
				mList=getImagesToNewsId(cursor.getString(cursor.getColumnIndex("news_id")));
				if (mList.size() > 0) {
					ACImage im = mList.get(0);
					
					// Carriage returns and line feeds are removed from the URL before it is
					// loaded.
					final String imageUrl=im.getUrl_gross().replaceAll("\\r|\\n", "");
					
					// The row's spinner is shown while the load runs and hidden when it completes,
					// fails or is cancelled.
					imageLoader.displayImage(imageUrl, viewHolder.image, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							viewHolder.progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							viewHolder.progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
							viewHolder.progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							viewHolder.progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}
		
	}

}
