/*
 * Shows a scrolling news stream built from fixed special rows plus one header-and-list block per
 * category, all joined in a MergeAdapter behind a pull-to-refresh ListView. onCreateView builds
 * the views and calls resetInit, which starts loader -1. Each resume or pull runs an
 * XMLTaskGetNews download. Its completion restarts loader -1, whose category cursor fills the
 * special rows and creates or restarts one loader per category id. Each of those cursors is
 * swapped into the adapter stored under its id, and that block's header is shown.
 */
package de.ralberex.az;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import de.ralberex.az.data.ACCategory;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.SimpleCursorLoader;
import de.ralberex.az.data.XMLTaskGetNews;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.HashMap;
import java.util.List;

public class ACNewsStreamFragment extends BasicFragment implements XMLTaskGetNews.OnNewsDownloadTaskCompleted,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set once any category or -96 cursor returns rows, and never set back to false here, so from
	 * then on startView stays hidden.
	 */
	private boolean dataDownloaded = false;
	int dlcounter = 0;
	/**
	 * The running download. It is kept so reloadListView and onPause can cancel it before a new
	 * one starts or the screen leaves.
	 */
	private XMLTaskGetNews dl;
	public String titles;

	private View startView;
	private ListView mListView;

	/**
	 * Keyed by the category id as a string, such as "-96" or "12". A block gets an adapter here
	 * once, on its first pass through the -1 cursor, and later passes reuse it instead of adding a
	 * second copy to the merge adapter.
	 */
	private HashMap<String, ACNewsRubrikenCursorAdapter> adapterMap;
	/**
	 * Header row for each block, under the same keys as adapterMap. onLoadFinished and
	 * onLoaderReset show or hide it as the block's cursor arrives or is dropped.
	 */
	private HashMap<String, View> viewMap;
	private MergeAdapter mergeAdapter;
	/**
	 * The three special rows below are kept across resetInit calls while the view lives, so each
	 * is inflated and added to the merge adapter only while its field is null.
	 */
	private View eilmeldungView;
	private View tickerView;
	private View wetterView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_news_stream, container, false);
		mPublisherAdView = (PublisherAdView)view.findViewById(R.id.publisherAdView);
		setAdlistenerForAdview();
		adContainer = (LinearLayout) view.findViewById(R.id.bottom_linear_layout_id);
		mListView = (ListView)view.findViewById(R.id.mListview);

		Button leftButton = (Button)view.findViewById(R.id.buttonLeft);
		// The left button's role depends on the host: MainActivity forwards to the header
		// listener, and OneViewActivity gets a back graphic and back action. With any other host
		// the button has no click handler.
		if (getActivity() instanceof MainActivity) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedLeftButton();
				}
			});
		} else if (getActivity() instanceof OneViewActivity) {
			leftButton.setBackgroundResource(R.drawable.buttonzurueck);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedBackButton();
				}
			});
		}

		Button rightButton = (Button)view.findViewById(R.id.buttonRight);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedRightButton();
			}
		});
		ImageView headerImage = (ImageView)view.findViewById(R.id.headerImage);
        headerImage.setClickable(true);
        headerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
               	// Tapping the header image scrolls the stream back to its first row.
               	mListView.smoothScrollToPosition(0);
            }
        });
		startView = view.findViewById(R.id.startView);
		// Must run after mListView and startView are found, because resetInit wires listeners onto
		// the list and onLoadFinished later writes to startView.
		resetInit();
		return view;
	}


	@Override
	public void onDestroyView() {
		// The special views belong to this view, so a recreated view makes and adds its own.
		eilmeldungView = null;
		tickerView = null;
		wetterView = null;
		super.onDestroyView();
	}

	public void resetInit() {

		// Fresh maps and a fresh merge adapter, so blocks from an earlier run are not reused. The
		// special views are only re-added if onDestroyView has cleared them.
		adapterMap = new HashMap<String, ACNewsRubrikenCursorAdapter>();
		viewMap = new HashMap<String, View>();
		mergeAdapter = new MergeAdapter();


		// The Eilmeldung and ticker rows are added first, so they head the merged list. The wetter
		// row is not added here; onLoadFinished places it after the -96 block.
		if (eilmeldungView==null) {
			eilmeldungView = getActivity().getLayoutInflater().inflate(R.layout.newsstream_eilmeldung, null);
			mergeAdapter.addView(eilmeldungView);
		}

		if (tickerView==null) {
			tickerView = getActivity().getLayoutInflater().inflate(R.layout.newsstream_ticker, null);
			mergeAdapter.addView(tickerView);
			WebView webview = (WebView)tickerView.findViewById(R.id.tickerwebview);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			// Consuming ACTION_MOVE keeps the WebView from handling drags, while taps and other
			// events still reach it because false is returned for them.
			webview.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            if (event.getAction() == MotionEvent.ACTION_MOVE) {
		                return true;
		            }
		            return false;
		        }
		    });
		}

		if (wetterView==null) {
			wetterView = getActivity().getLayoutInflater().inflate(R.layout.newsstream_wetter, null);
			WebView webview = (WebView)wetterView.findViewById(R.id.wetterwebview);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			ImageView img = (ImageView)wetterView.findViewById(R.id.background);
			img.setClickable(true);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).startWebViewActivity("Wetter", "http://weather.example/wetter/detail.php");
					} else {
						((OneViewActivity) getActivity()).startWebActivity("Wetter", "http://weather.example/wetter/detail.php");
					}
				}
			});			
			// Non-http(s) URLs are handed to whatever app handles an ACTION_VIEW intent and are
			// kept out of the WebView by returning true. If no app takes the scheme, the exception
			// is swallowed. http and https URLs return false, so the WebView loads them itself.
			// The -90 branch of onLoadFinished replaces this client.
			webview.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView views, String url) {
					boolean innerlink = false;
					if((url.startsWith("http:") || url.startsWith("https:")) == false){
						// Can be a market link ....
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no app on the device takes this scheme
						}
						innerlink = true;
					}

					return innerlink;
				}
			});			
			webview.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            if (event.getAction() == MotionEvent.ACTION_MOVE) {
		                return true;
		            }
		            return false;
		        }
		    });
		}

		
		final boolean pauseOnScroll = true;
		final boolean pauseOnFling = true;
		// Image loading pauses while the list scrolls or flings.
		final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mListView.setOnScrollListener(listener);


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions above 0 move down by one to index the merge adapter; position 0 maps
				// to 0 as well. For example, a tap at list position 3 reads merge item 2. Only
				// rows owned by a category cursor adapter open a detail screen; header and special
				// rows do nothing.
				int posnew = 0;
				if (position>0) {
					posnew = position-1;
				}
				Adapter adap = mergeAdapter.getAdapter(posnew);
				if (adap instanceof ACNewsRubrikenCursorAdapter) {
					// getItem moves the block's cursor to the tapped row
					Cursor cursor = (Cursor) mergeAdapter.getItem(posnew);
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).startDetailActivity(cursor.getString(cursor.getColumnIndex("news_id")));
					} else {
						((OneViewActivity) getActivity()).startNewsDetailActivity(cursor.getString(cursor.getColumnIndex("news_id")));
					}
				}
			}
		});

		((PullToRefreshListView) mListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				reloadListView();
			}


		});


		// Loader -1 yields the category list that onLoadFinished turns into blocks.
		getLoaderManager().initLoader(-1, null, this);

	}
	
	public void reloadListView() {
		// Cancelling the previous task first means that at most one download started here is still
		// running when the new one begins.
		if (dl!=null) {
			dl.cancel(true);
		}
		dl = new XMLTaskGetNews(this, getHelper());
		dl.execute(getNewsStreamURL());
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnHeaderButtonClickedListener, because clickedLeftButton calls
		// it without a check; any other host fails at attach time.
		if (activity instanceof OnHeaderButtonClickedListener) {
			listener = (OnHeaderButtonClickedListener) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implemenet ACNewsRubrikenFragment.OnHeaderButtonClickedListener");
		}
	}

	public void onDetach() {
		super.onDetach();
		listener = null;
		// The ORMLite helper is released only if this fragment obtained one, and the field is
		// cleared so a later getHelper call gets a new one.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override public void onResume() {
		super.onResume();
		
		loadAd();
		IOLSession.logEvent(IOLEventType.ViewAppeared, "az_homepage", "");
		reportPageView(1, "");
		tracker.setScreenName("Newsstream");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		// updatingDatabase blocks a second download while one is in flight.
		// onNewsDownloadTaskCompleted and onPause clear it, so the next resume after either
		// reloads.
		if (!updatingDatabase) {
			updatingDatabase = true;
			// A first visible position of exactly 1 is scrolled back to 0 before the progress
			// dialog appears.
			if (mListView.getFirstVisiblePosition()==1)
				mListView.smoothScrollToPosition(0);
			showDialog();
			reloadListView();
		}
		// Both web rows reload on every resume, whether or not a download starts.
		if (wetterView!=null) {
			WebView webview = (WebView)wetterView.findViewById(R.id.wetterwebview);
			if (webview!=null)
				webview.reload();
		}
		if (tickerView!=null) {
			WebView webview = (WebView)tickerView.findViewById(R.id.tickerwebview);
			if (webview!=null)
				webview.reload();
		}
	}

	@Override public void onPause() {
		if (dl!=null) {
			dl.cancel(true);
		}
		// Clearing the flag here lets the next onResume start a fresh download in place of the one
		// just cancelled.
		updatingDatabase=false;
		super.onPause();
	}

	public void clickedLeftButton() {
		// Reports button index 1 to the host's header listener.
		listener.buttonClicked(1);
	}

	public void clickedRightButton() {
		// Opens the search screen with an empty string on either host type.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).startSuchActivity("");
		} else {
			((OneViewActivity) getActivity()).startSuchActivity("");
		}
	}

	@Override
	public void onNewsDownloadTaskCompleted(List<ACNews> news) {
		// A null result is only logged. The steps below still run, so the list is re-queried from
		// whatever the database holds.
		if (news == null) {
			Log.i("onNewsDownloadTaskCompleted", "no news have been downloaded");
		}
		// A finished download can arrive after the fragment is detached, so every step that needs
		// the activity or the loader manager is guarded by isAdded.
		if (isAdded()) {
			((PullToRefreshListView) mListView).onRefreshComplete();
			hideDialog();
			updatingDatabase = false;
			// Restarting -1 re-walks the categories, and that walk restarts each category loader,
			// so the new rows reach every block.
			getLoaderManager().restartLoader(-1, null, this);
			if (tickerView!=null) {
				WebView webview = (WebView)tickerView.findViewById(R.id.tickerwebview);
				// Returning false lets the ticker WebView load tapped links itself. When the -97
				// branch of onLoadFinished runs again, it installs its own client over this one.
				webview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView views, String url) {
						return false;
					}
				});
			}
		}
	}






	/**
	 * Creates the loader for the stream categories (-1), the top news (-96) or a single category.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ids below -1 other than -96 match no branch and return null.
		SimpleCursorLoader loader = null;

		if (id == -1) {
			loader = new ACNewsStreamCategoryCursorLoader(getActivity(), getHelper());
		} else if (id==-96) {
			loader = new ACNewsStreamTopmeldungenLoader(getActivity(), getHelper());
		} else if (id>-1) { 
			// getCategoryToCategoryId must find a category for this id, since its stream count is
			// passed to the loader.
			ACCategory mcat = getCategoryToCategoryId(""+id);
			loader = new ACNewsStreamRubrikenLoader(getActivity(), getHelper(), ""+id, mcat.getNewsStreamCount());
		}
		return loader;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Loader -1 loads the list of stream categories
		if (loader.getId() == -1) {
			// Walks every category row in cursor order. Each row may update a special view and/or
			// create or refresh a block, so the order of rows sets the order of blocks in the
			// merge adapter.
			if (data!=null && data.getCount()>0) {
				data.moveToFirst();
				while (data.isAfterLast() == false) {
					String _cat_id = data.getString(data.getColumnIndex("category_id"));

					if (Integer.parseInt(_cat_id)==-99 && eilmeldungView!=null) {
						ACNews aktnews = getNewsToType("Eilmeldung");
						RelativeLayout rellay0 = (RelativeLayout) eilmeldungView.findViewById(R.id.rellay0);
						if (aktnews!=null) {
							TextView title = (TextView) eilmeldungView.findViewById(R.id.titleStreamHeader);
							String _cat_name = data.getString(data.getColumnIndex("name")).toUpperCase();
							title.setText(_cat_name);
							final TextView tv = (TextView) eilmeldungView.findViewById(R.id.eilmeldung);
							String meldung = aktnews.getText();
							tv.setText(meldung);
							TextView timeView = (TextView) eilmeldungView.findViewById(R.id.timelabel);
							String zeit = ""+aktnews.getPubDate()+" | "+aktnews.getPubTime();
							timeView.setText(zeit);
							rellay0.setVisibility(View.VISIBLE);
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
							rellay0.setLayoutParams(params);
							rellay0.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
						} else {
							// With no news of this type, the row stays in the merge adapter but is
							// hidden and shrunk to 0 by 1.
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 1);
							rellay0.setLayoutParams(params);
							rellay0.setVisibility(View.GONE);
							rellay0.setBackgroundColor(getActivity().getResources().getColor(R.color.azsand2));
						}
					}

					if (Integer.parseInt(_cat_id)==-97 && tickerView!=null) {
						final ACNews aktnews = getNewsToType("Ticker");
						RelativeLayout rellay0 = (RelativeLayout) tickerView.findViewById(R.id.rellay0);
						if (aktnews!=null) {
							TextView title = (TextView) tickerView.findViewById(R.id.titleStreamHeader);
							String _cat_name = data.getString(data.getColumnIndex("name")).toUpperCase();
							title.setText(_cat_name);
							// A non-empty news title replaces the category name set just above.
							if (aktnews.getTitle().length()>0) {
								title.setText(aktnews.getTitle().toUpperCase());
							}
							WebView webview = (WebView)tickerView.findViewById(R.id.tickerwebview);
							webview.loadUrl(aktnews.getLink());
							// All URL loads in the ticker return true, so it never navigates. http
							// and https links open in the host's web screen instead.
							webview.setWebViewClient(new WebViewClient() {
								public boolean shouldOverrideUrlLoading(WebView views, String url) {
									if(url.startsWith("http:") || url.startsWith("https:")){
										if (getActivity() instanceof MainActivity) {
											((MainActivity) getActivity()).startWebViewActivity("Ticker", url);
										} else {
											((OneViewActivity) getActivity()).startWebActivity("Ticker", url);
										}
									}
									return true;
								}
								public void onLoadResource(WebView views, String url) {
									if(url.startsWith("http:") || url.startsWith("https:")){
										// A resource whose URL contains this news item's
										// allowed-hosts string stops the ticker's loading.
										if (url.contains(aktnews.getAllowed_hosts_for_big_webview())) {
											views.stopLoading();
										}
									}
								}
							});
							rellay0.setVisibility(View.VISIBLE);
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
							rellay0.setLayoutParams(params);
							rellay0.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
						}
 else {
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 1);
							rellay0.setLayoutParams(params);
							rellay0.setVisibility(View.GONE);
							rellay0.setBackgroundColor(getActivity().getResources().getColor(R.color.azsand2));
						}
					}

					if (Integer.parseInt(_cat_id)==-90 && wetterView!=null) {
						ACNews aktnews = getNewsToType("Wetter");
						RelativeLayout rellay0 = (RelativeLayout) wetterView.findViewById(R.id.rellay0);
						if (aktnews!=null) {
							TextView title = (TextView) wetterView.findViewById(R.id.titleStreamHeader);
							String _cat_name = data.getString(data.getColumnIndex("name")).toUpperCase();
							title.setText(_cat_name);
							WebView webview = (WebView)wetterView.findViewById(R.id.wetterwebview);
							webview.loadUrl(aktnews.getLink());
							// From here on, every navigation in the wetter WebView is blocked.
							// Taps on the background image still open the detail page.
							webview.setWebViewClient(new WebViewClient() {
								public boolean shouldOverrideUrlLoading(WebView views, String url) {
									return true;
								}
								public void onLoadResource(WebView views, String url) {
								}
							});

							rellay0.setVisibility(View.VISIBLE);
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
							rellay0.setLayoutParams(params);
						} else {
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 1);
							rellay0.setLayoutParams(params);
							rellay0.setVisibility(View.GONE);
						}

					}

					if (Integer.parseInt(_cat_id)==-96) {
						ACNewsRubrikenCursorAdapter adapter = adapterMap.get("-96");
						// The -96 block is built once, with its header button hidden and true as
						// the adapter's last argument, unlike the category blocks below. The
						// wetter row follows it, which places the weather row directly after that
						// block.
						if (adapter==null) {
							View headerView = viewMap.get("-96");
							if (headerView==null) {
								headerView = getActivity().getLayoutInflater().inflate(R.layout.newsstream_cats_header, null);
								TextView title = (TextView) headerView.findViewById(R.id.titleStreamHeader);
								String _cat_name = data.getString(data.getColumnIndex("name")).toUpperCase();
								title.setText(_cat_name);
								ImageView img = (ImageView) headerView.findViewById(R.id.button);
								img.setVisibility(View.GONE);
								mergeAdapter.addView(headerView);
								viewMap.put("-96", headerView);
							}				
							ACNewsRubrikenCursorAdapter newAdapter = new ACNewsRubrikenCursorAdapter(getActivity(), null, false, true);				
							mergeAdapter.addAdapter(newAdapter);
							adapterMap.put(_cat_id, newAdapter);
							
							if (wetterView!=null) {
								mergeAdapter.addView(wetterView);
							}
						}
						// initLoader the first time this id is seen, and restartLoader afterwards,
						// so an existing loader re-queries the database.
						Loader<Cursor> l = getLoaderManager().getLoader(Integer.parseInt(_cat_id));
						if (l==null) {
							getLoaderManager().initLoader(Integer.parseInt(_cat_id), null, this);
						} else {
							getLoaderManager().restartLoader(Integer.parseInt(_cat_id), null, this);
						}
					}
					
					
					
					// Non-negative ids are ordinary categories. The header is added before the
					// adapter, so each header sits directly above its rows, and tapping its
					// background opens that category.
					if (Integer.parseInt(_cat_id)>-1) {

						ACNewsRubrikenCursorAdapter adapter = adapterMap.get(_cat_id);

						if (adapter==null) {
							View headerView = viewMap.get(_cat_id);
							if (headerView==null) {
								headerView = getActivity().getLayoutInflater().inflate(R.layout.newsstream_cats_header, null);
								TextView title = (TextView) headerView.findViewById(R.id.titleStreamHeader);
								String _cat_name = data.getString(data.getColumnIndex("name")).toUpperCase();
								title.setText(_cat_name);
								ImageView img = (ImageView)headerView.findViewById(R.id.background);
								img.setClickable(true);
								final String catId = _cat_id;
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (getActivity() instanceof MainActivity) {
											((MainActivity) getActivity()).startRubrikenActivity(catId);
										} else {
											((OneViewActivity) getActivity()).startRubrikenActivity(catId);
										}
									}
								});
								mergeAdapter.addView(headerView);
								viewMap.put(_cat_id, headerView);
							}				
							// The adapter starts with no cursor. It gets one when this id's loader
							// finishes and is swapped in below.
							ACNewsRubrikenCursorAdapter newAdapter = new ACNewsRubrikenCursorAdapter(getActivity(), null, false, false);				
							mergeAdapter.addAdapter(newAdapter);
							adapterMap.put(_cat_id, newAdapter);
						}
						Loader<Cursor> l = getLoaderManager().getLoader(Integer.parseInt(_cat_id));
						if (l==null) {
							getLoaderManager().initLoader(Integer.parseInt(_cat_id), null, this);
						} else {
							getLoaderManager().restartLoader(Integer.parseInt(_cat_id), null, this);
						}
					}
					data.moveToNext();
				}
			}
		} 

		// A category cursor is swapped into its block and the block's header is shown. Rows in any
		// block count as downloaded data.
		if (loader.getId()>-1) {
			if (data.getCount()>0) {
				dataDownloaded=true;
			}

			ACNewsRubrikenCursorAdapter adapter = adapterMap.get(""+loader.getId());
			if (adapter!=null) {
				adapter.swapCursor(data);
				View headerView = viewMap.get(""+loader.getId());
				headerView.setVisibility(View.VISIBLE);
			}
		}

		if (loader.getId()==-96) {
			if (data.getCount()>0) {
				dataDownloaded=true;
			}

			ACNewsRubrikenCursorAdapter adapter = adapterMap.get(""+loader.getId());
			if (adapter!=null) {
				adapter.swapCursor(data);
				View headerView = viewMap.get(""+loader.getId());
				headerView.setVisibility(View.VISIBLE);
			}
		}

		// The merge adapter is attached once, on the first finished load; later loads only notify
		// it. A resetInit that builds a new merge adapter after this point leaves the list on the
		// old one.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mergeAdapter);
		} else {
			mergeAdapter.notifyDataSetChanged();
		}

		// Until some block has rows, the dialog is hidden and startView is shown in place of the
		// stream.
		if (!dataDownloaded) {
			hideDialog();
			startView.setVisibility(View.VISIBLE);
		} else {
			startView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Loader -1 is set up again at once, so the stream keeps a category source.
		if (loader.getId() == -1) {
			getLoaderManager().initLoader(-1, null, this);
		} else if (loader.getId()==-96) {
			ACNewsRubrikenCursorAdapter adapter = adapterMap.get(""+loader.getId());
			if (adapter!=null) {
				View headerView = viewMap.get(""+loader.getId());
				// Hiding the header and dropping the cursor empties the block, while its adapter
				// and header stay in the maps for the next load.
				headerView.setVisibility(View.GONE);
				adapter.swapCursor(null);
			}
		} else if (loader.getId()>-1) {
			ACNewsRubrikenCursorAdapter adapter = adapterMap.get(""+loader.getId());
			if (adapter!=null) {
				View headerView = viewMap.get(""+loader.getId());
				headerView.setVisibility(View.GONE);
				adapter.swapCursor(null);
			}
		}
	}

}
