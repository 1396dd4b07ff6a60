/*
 * Shows the bookmarked articles as a list, with a toggle button as the first row that switches the
 * rows into delete mode. onCreateView wires the header buttons and builds a MergeAdapter: first
 * the toggle button, then a CursorAdapter that starts with no cursor. It then starts loader -2,
 * and onLoadFinished swaps the loaded cursor into the adapter. Toggling the button, deleting a row
 * and onResume each restart that same loader, so the rows are bound again with the current delete
 * flag and the current bookmarks.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.util.ArrayList;

public class ACBookmarkFragment extends BasicFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	 /**
	  * Merges the toggle button view and the cursor rows into one list. Position 0 is the button,
	  * so cursor row n sits at list position n + 1.
	  */
	 MergeAdapter mergeadapter = null;
	 private ListView mListView;
	 private ACBookmarkCursorAdapter mAdapter;
	 private ImageButton deletebtn;
	 /**
	  * Delete-mode flag. The toggle button flips it, and bindView reads it to show or hide each
	  * row's delete container.
	  */
	 boolean showDeleteButton = false;
	
	
	
	
	 public ACBookmarkFragment() {
	       
	    }	

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
	        TextView tv = (TextView) rootView.findViewById(R.id.headerTextview);
	        tv.setText("Gemerkte Artikel");
	        
	        
	      //Anzeige banner ad
	        mPublisherAdView = (PublisherAdView)rootView.findViewById(R.id.publisherAdView);
		  	setAdlistenerForAdview();
		  
		  	
		  	
	        adContainer = (LinearLayout)rootView.findViewById(R.id.bottom_linear_layout_id);
	        
	        
	        
	       
	        //Button left is ZURÜCK if OneViewActivity 
			Button button1 = (Button) rootView.findViewById(R.id.buttonLeft);
	        // In MainActivity the left button forwards button 1 to the listener. In
	        // OneViewActivity it gets a back image and calls clickedBackButton. In any other host
	        // activity it gets no click handler.
	        if ( getActivity() instanceof MainActivity) {
	        	
	        	button1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						clickedLeftButton();					
					}
				});
				
			} else if (getActivity() instanceof OneViewActivity) {
				button1.setBackgroundResource(R.drawable.buttonzurueck);
		        
				button1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						clickedBackButton();						
					}
				});
			}
			
			
			
			Button button2 = (Button) rootView.findViewById(R.id.buttonRight);
	        button2.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {					
					clickedRightButton();					
				}
			});
	       
	      
	        

		    // The button is added enabled (the true argument), so it acts as a clickable row that
		    // handles its own clicks.
		    mergeadapter = new MergeAdapter();
	       
		    deletebtn = buildButton();
		    mergeadapter.addView(deletebtn, true);


		    // The adapter starts with a null cursor, and its rows appear only once onLoadFinished
		    // swaps in the loader's data.
		    mAdapter = new ACBookmarkCursorAdapter(getActivity(), null, true);
			mergeadapter.addAdapter(mAdapter);
			
			
			mListView = (ListView) rootView.findViewById(R.id.mListview);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Maps list positions to cursor rows. Tapping position 3 moves the cursor to
					// row 2, while tapping the button at position 0 asks for row -1, which fails
					// and returns early.
					Cursor c = mAdapter.getCursor();
					
					// the edit button occupies the first list position
					if (c == null || !c.moveToPosition(position - 1)) {
						return;
					}
					
					// The article's news_id column is passed to whichever host activity is showing
					// the fragment, which opens the detail view.
					if ( getActivity() instanceof MainActivity) {
						MainActivity activity = (MainActivity) getActivity();
						activity.startDetailActivity(c.getString(c.getColumnIndex("news_id")));
						
					}
					if (getActivity() instanceof OneViewActivity) {
						OneViewActivity ov = (OneViewActivity) getActivity();
						ov.startNewsDetailActivity(c.getString(c.getColumnIndex("news_id")));						
					}
									
					
					
				}
			});
			

			mListView.setAdapter(mergeadapter);
			
		    // Loader id -2 must match the one in restartLoader, so that a restart replaces this
		    // loader instead of starting a second one.
		    getLoaderManager().initLoader(-2, null, this);
		    
		   
			

	        return rootView;
		}
		
		
		
		

	    /**
	     * Builds a button 40 dp high and 320 dp wide. At a density of 2.0, applyDimension gives 80
	     * by 640 px, and the int cast truncates any fraction.
	     */
	    private ImageButton buildButton() {		    	
	    	ImageButton imgb = new ImageButton(getActivity());
	    	
	    	
	    	imgb.setBackgroundResource(R.drawable.buttonlisteeditieren);
	    
	    	
	    	imgb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each click flips delete mode and swaps the button image. The loader is then
					// restarted so that every visible row is bound again and picks up the new
					// flag.
					if (showDeleteButton) {
						showDeleteButton = false;
						deletebtn.setBackgroundResource(R.drawable.buttonlisteeditieren);
						
						
					} else {
						showDeleteButton = true;
						deletebtn.setBackgroundResource(R.drawable.buttonartikelfertig);
					}
					
					restartLoader();
					
				}				
	    	});
	    	 
			int pxheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40, getResources().getDisplayMetrics());
			int pxwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,320, getResources().getDisplayMetrics());
			
			
			
	    	AbsListView.LayoutParams params = new
	                AbsListView.LayoutParams(pxwidth, pxheight);
	    	imgb.setLayoutParams(params);

	    	return imgb;
	    }

		/**
		 * Discards the current result and queries the bookmarks again under id -2. The new cursor
		 * arrives through onLoadFinished.
		 */
		public void restartLoader() {
			getLoaderManager().restartLoader(-2, null, this);	    	
	    }
		
		
		/**
		 * Reloads on every resume, so bookmarks changed in other screens are shown. It then loads
		 * the ad and reports the screen view to analytics.
		 */
		public void onResume() {
			
			
			restartLoader();
			
			
			
			
			super.onResume();	
			
			loadAd();
			
			
			
			
			tracker.setScreenName("Bookmarks");
	        tracker.send(new HitBuilders.AppViewBuilder().build());
	        reportPageView(2,"g");
	        
	        
		}
		
		

	    /* (non-Javadoc)
		 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
		 */
		@Override
		public void onAttach(Activity activity) {
			// The host activity must implement OnHeaderButtonClickedListener, or attaching fails
			// with ClassCastException. This ensures listener is set before any header button can
			// be clicked.
			super.onAttach(activity);
			if (activity instanceof OnHeaderButtonClickedListener) {
	        	listener = (OnHeaderButtonClickedListener) activity;
	        } else {
	            throw new ClassCastException(activity.toString()
	                    + " must implemenet ACNewsRubrikenFragment.OnHeaderButtonClickedListener");
	        }
		}



	
		/* (non-Javadoc)
		 * @see android.support.v4.app.Fragment#onDetach()
		 */
		@Override
		public void onDetach() {
			super.onDetach();
			// The helper is released only if it was obtained. Clearing the field means a later
			// detach does not release it a second time.
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
				databaseHelper = null;
			}
		}

		
		public void clickedLeftButton() {
			
			listener.buttonClicked(1);					
		}
		
		public void clickedRightButton() {
			
			// Only the first click sends button 2. While headerButtonClicked stays true, further
			// clicks are ignored, and nothing in this class sets it back to false.
			if (!headerButtonClicked) {
				headerButtonClicked = true;
				listener.buttonClicked(2);
			}			
			
		}
		
		

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The loader queries through the fragment's database helper, which onDetach releases.
			return new ACBookmarkCursorLoader(getActivity(), getHelper());
		}



		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// swapCursor, unlike changeCursor, does not close the old cursor, and it notifies the
			// list so the rows are bound again.
			mAdapter.swapCursor(data);
			
		}



		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			 // Drops the adapter's reference so no row is bound from a cursor the loader is
			 // resetting.
			 mAdapter.swapCursor(null);
			
		}
		
		
		/**
		 * Binds bookmark rows to the cursor columns title, dachzeile, teaser and news_id, loads
		 * each row's first image, and wires its delete icon.
		 */
		public final class ACBookmarkCursorAdapter extends CursorAdapter {
			
			 private ImageLoader imageLoader;
			
			
			 /**
			  * Both constructors keep the context and the shared ImageLoader singleton that
			  * bindView uses.
			  */
			 public ACBookmarkCursorAdapter(Context context, Cursor c, int flags) {
		         super(context, c, flags);
		         mContext = context;
		         imageLoader = ImageLoader.getInstance();
		     }
			 
			 public ACBookmarkCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		         super(context, c, autoRequery);
		         mContext = context;
		         imageLoader = ImageLoader.getInstance();
		     }
			
		    
		     @Override
		     public View newView(Context context, Cursor cursor, ViewGroup parent) {
		     		    		 
		    	// Inflates the row once and caches its subviews in a holder stored as the view's
		    	// tag, so bindView avoids repeated findViewById lookups.
		    	final ViewHolder holder = new ViewHolder();
		        LayoutInflater inflater = LayoutInflater.from(context);
		    	View rowView = inflater.inflate(R.layout.row_news_medium, parent, false);
		    	
		    	holder.title = (TextView) rowView.findViewById(R.id.title);
		    	holder.teaser = (TextView) rowView.findViewById(R.id.teaser);
		    	holder.dachzeile = (TextView) rowView.findViewById(R.id.dachzeile);
		    	holder.image = (ImageView) rowView.findViewById(R.id.image);
		    	holder.progress = (ProgressBar) rowView.findViewById(R.id.progressBar1);
		    	holder.deleteContainer = (RelativeLayout) rowView.findViewById(R.id.deleteContainer);
		    	        	
		    	rowView.setTag(holder);				
				
		         
		        return rowView;
		     }
		 
		     @Override
		     public void bindView(View view, Context context, Cursor cursor) {
		         
		    	 // Rows without a holder tag are left unbound.
		    	 final ViewHolder viewHolder = (ViewHolder) view.getTag();
		    	 	    	 
		    	 if (viewHolder != null) {
		    		 
		    		 String title = cursor.getString(cursor.getColumnIndex("title"));
						viewHolder.title.setText(title);
						    		           
						String dachzeile = cursor.getString(cursor.getColumnIndex("dachzeile"));
						viewHolder.dachzeile.setText(dachzeile);
						            
						//LOAD IMAGE
						
						//Image zurücksetzen
						viewHolder.image.setImageResource(android.R.color.transparent);
						// a load still running for the row's previous article is stopped
						imageLoader.cancelDisplayTask(viewHolder.image);
						// Rows are recycled, so the image is cleared and the spinner hidden first.
						// Otherwise the previous article's picture would stay while loading, or
						// remain for an article with no images.
						viewHolder.progress.setVisibility(View.GONE);
						
						
						
						
						//Teaser setzen
						String teaser = cursor.getString(cursor.getColumnIndex("teaser"));
						viewHolder.teaser.setText(teaser);
						
						
						
						//IMAGES						
						ArrayList<ACImage> mList = getImagesToNewsId(cursor.getString(cursor.getColumnIndex("news_id")));
						
						
						// Only the first image of the article is shown. With an empty list the row
						// stays without a picture.
						if (mList.size() > 0) {
							ACImage image = mList.get(0);	 	
														
							
							//der medium layout erhält nur die gross url
							
							
							String url = image.getUrl_gross().replaceAll("\\r|\\n", "");
										
							
							// The spinner shows while loading, and every end state (failed,
							// complete or cancelled) hides it again.
							imageLoader.displayImage(url, viewHolder.image, new ImageLoadingListener() {
								
							
								@Override
								public void onLoadingStarted(String imageUri, View view) {											
									viewHolder.progress.setVisibility(View.VISIBLE);
									
								}
										
								@Override
								public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
										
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
						
						
						// The delete icon is tagged with this row's news_id, and the listener is
						// set again on every bind. A click therefore reads back the article the
						// recycled row currently shows, not the one it was created for.
						ImageView img = (ImageView) viewHolder.deleteContainer.findViewById(R.id.image2);
						img.setTag(cursor.getString(cursor.getColumnIndex("news_id")));
						
						img.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								
								
								// Looks up the article by the tag, removes its bookmark, and
								// restarts the loader so the row disappears from the list.
								ACNews newsToDelete = getNewsToNewsId((String)v.getTag());
								
								unbookmarkArticle(newsToDelete);
								
								restartLoader();
							}
						});
						
						// Every row follows the shared delete flag, so all rows show or hide their
						// delete container together.
						if (showDeleteButton) {
							viewHolder.deleteContainer.setVisibility(View.VISIBLE);
							
						} else {
							viewHolder.deleteContainer.setVisibility(View.GONE);
						}
						
		    	 
		    	 
		    	 }
		    	 
		     
		     
		     }
		 
		     /**
		      * Holds the row's subviews that newView looks up once and bindView fills on each
		      * bind.
		      */
		     public class ViewHolder {
		     	TextView title;
		     	TextView teaser;
		     	TextView dachzeile;
		     	ImageView image;
		     	ProgressBar progress;
		     	RelativeLayout deleteContainer;
		     }
		}
		
}
