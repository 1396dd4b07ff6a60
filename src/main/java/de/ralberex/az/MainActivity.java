/*
 * Hosts the app's main screen: a slide-out panel holds the category navigation, and a main
 * container shows the news stream, a category, a web page or bookmarks. Single views open in
 * OneViewActivity. On the first launch it wipes the app's data directory, then loads categories
 * from an asset XML into the database before adding the two initial fragments. A resume may run a
 * daily pass that hides all but the 20 newest shown news items per category. It also registers for
 * push messages when enabled, and it opens and closes the analytics sessions and the database
 * helper with the activity lifecycle.
 */
package de.ralberex.az;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.ACCategory;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.DatabaseHelper;
import de.ralberex.az.data.XMLParser;
import de.ralberex.az.gcm.CommonUtilities;
import de.ralberex.az.gcm.ServerUtilities;
import de.ralberex.az.gcm.WakeLocker;
import de.infonline.lib.IOLSession;
import de.interrogare.lib.IRLSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class MainActivity extends FragmentActivity implements BasicFragment.OnHeaderButtonClickedListener {
    
    /**
     * Nothing assigns it, so it stays null.
     */
    private static MainActivity me = null;
   
  private SharedPreferences    clearData;
 	
  
  private SlideHolder    mSlideHolder;
 	/**
 	 * Obtained lazily by getHelper and released in onDestroy. updateStatusForNewsifNecessary and
 	 * getNewsToCategoryId read the field directly, so they rely on getHelper having run in
 	 * onCreate.
 	 */
 	protected DatabaseHelper	databaseHelper	= null;
 	private boolean interstitialLoaded = false;
 	boolean  slideHolderOpened = false;
 	
 	
 	/**
 	 * Set from the launch intent in onCreate and reset to false in every onResume, so it can be
 	 * true only between creation and the first resume.
 	 */
 	private boolean hideInterstitialOneViewActivityToMain = false;
 	
 	/**
 	 * Creates the helper through OpenHelperManager on first use and reuses it afterwards. Every
 	 * call also requests the writable database, so the database is created or upgraded here if
 	 * needed.
 	 */
 	public DatabaseHelper getHelper() {
 	   if (databaseHelper == null) {
 		  databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);  
 	   }
 	   databaseHelper.getWritableDatabase();
 	   return databaseHelper;
 	}
 	
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	Crashlytics.start(this);
	 
		
	 	clearData = getSharedPreferences("clear", MODE_PRIVATE);
	 	
	 	if (clearData == null) {
	 	   clearData.edit().putBoolean("clear", true).commit();
	 	}
	 	// The flag defaults to true, so on the very first launch clearApplicationData removes
	 	// everything in the app data directory except lib. This must happen before getHelper below
	 	// opens the database, or the open database file would be deleted. The flag is then stored
	 	// as false so later launches keep their data.
	 	if (clearData.getBoolean("clear", true)) {
	 	   clearApplicationData();  // clear alle Daten
	 	   clearData.edit().putBoolean("clear", false).commit();
	 	}
	 	
	 	Bundle extras = getIntent().getExtras(); 
	 	
		if (extras == null) {
			hideInterstitialOneViewActivityToMain = false;
		} else {
			// Only the value hide, in any letter case, sets the flag; a missing extra or any other
			// value leaves it false.
			if (extras.getString("SHOW_INTERSTITIAL") != null && extras.getString("SHOW_INTERSTITIAL").equalsIgnoreCase("hide")) {
				hideInterstitialOneViewActivityToMain = true;
			} else {
				hideInterstitialOneViewActivityToMain = false;
			}		    
	    }
	 	
		setContentView(R.layout.activity_main);
		
			
		getHelper();
		
		try {
			IRLSession.initIRLSession(this, "YOUR_IOL_OFFER_ID", true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
	
		SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
		// Push registration defaults to on. Only a false stored under pushenabled skips it, and
		// then mHandleMessageReceiver is never registered.
		boolean pushenabled = settings.getBoolean("pushenabled", true);
		if (pushenabled == true) {
		   registerForGCM();	// für push notifications
		}
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);  
		
		mSlideHolder.setAllowInterceptTouch(false);
		// Fragments are added only when the activity starts fresh. After recreation the
		// FragmentManager restores the previous ones, and adding them again would stack duplicates
		// in the containers.
		if (savedInstanceState == null) {
			int firstStart = settings.getInt("firstStart1", 0);
			// On the first start the flag is written before the import. startSetup is reached
			// through doInserts inside the batch task, so the fragments appear only after the
			// categories are stored. When reading the asset throws an IOException, neither the
			// import nor startSetup runs.
			if (firstStart == 0) {
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putInt("firstStart1", 1);
			    editor.commit();		
			    
				   // erster Start, Kategorieliste aus den Assets in DB schreiben
				   
				try {
				   InputStream is = getAssets().open("az_cattest.xml");
			    	
			    	final List<ACCategory> cats  =  XMLParser.parseCats(is);

			    	try {
			    		// callBatchTasks runs doInserts as one batch on the category DAO, which
			    		// groups its per-row writes.
			    		getHelper().getCategoryDao().callBatchTasks(new Callable<Void>() {
			    			@Override
			    			public Void call() throws Exception {
			    					doInserts(cats);
			    					return null;
			    				}
			    		});
			    	}  catch (Exception e) {
			            e.printStackTrace();
			        }
				
			    	is.close();
			    	
			 	} catch (IOException e) {
			 	    e.printStackTrace();
			 	}

			} else {
			    startSetup();
			}
		}
	    if (savedInstanceState != null) {
			// Reopens the panel without animation when it was open before recreation;
			// onSaveInstanceState writes this key.
			if (savedInstanceState.getBoolean("slideropened")) {
			   mSlideHolder.openImmediately();
			} 
		}
	}
	
	
	@Override
	protected void onStart() {
		 super.onStart();
		 IOLSession.onActivityStart();
		 try {
		   IRLSession.startSession();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	
	@Override 
	protected void onStop() {
		IOLSession.onActivityStop();
		super.onStop();
	}
	
	
	/**
	 * createOrUpdate updates a category whose id is already stored instead of failing. A failing
	 * row is logged and skipped, so the remaining rows still go in. startSetup runs at the end,
	 * inside the caller's batch task when called from onCreate.
	 */
	public void doInserts(List<ACCategory> cats) {
	    
		 for (ACCategory mcat : cats) {	
	    	 try {
	    		 getHelper().getCategoryDao().createOrUpdate(mcat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
	      }
		
		 
		 startSetup();
	}
	
	
	
	/**
	 * Two separate transactions add the news stream to fragcontainer and the navigation to
	 * fragcontainer2. They add rather than replace, so this must run only once per fresh activity;
	 * the swap methods later replace these fragments.
	 */
	public void startSetup() {
	   // News Stream Fragment 
	    FragmentManager fragmentManager = getSupportFragmentManager();	    			    	
		FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
		ACNewsStreamFragment frag = new ACNewsStreamFragment();  
		fragmentTransaction1.add(R.id.fragcontainer,  frag,"");
		fragmentTransaction1.commit();
		
		FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
		ACCategoryNavigationFragment frag2 = new ACCategoryNavigationFragment();				  
		fragmentTransaction2.add(R.id.fragcontainer2,  frag2,"");				
		fragmentTransaction2.commit();
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	 //See if the slide panel is open
	  if(mSlideHolder.isOpened()){
		   //Store a variable that we can look for when the device rotates
		  slideHolderOpened = true;
	  }
	  else {
		  slideHolderOpened = false;
	  }
	  outState.putBoolean("slideropened",  slideHolderOpened);
	}

	
	
	
	@Override
	public void onResume() {
		super.onResume();
		hideInterstitialOneViewActivityToMain = false;
		
		SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    int last_deletion_checktime  = settings.getInt("last_deletion_checktime", 0);
	    // A stored 0 means no check has run yet. The current time is recorded and no cleanup runs
	    // this time, so the first cleanup happens on a later resume.
	    if (last_deletion_checktime == 0) {
	    	// erster durchlauf
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("last_deletion_checktime", (int)System.currentTimeMillis());
			editor.commit();
	    	
	    } else {
	    	int curr = (int) System.currentTimeMillis(); 
	    	// Cleanup runs, and the mark moves to now, once a day or more has passed
	    	// since the stored mark. Both values are currentTimeMillis cast to int, so the difference
	    	// turns negative after about 24.8 days; that counts as a day passed too.
	    	if (curr - last_deletion_checktime >= DateUtils.DAY_IN_MILLIS || curr - last_deletion_checktime < 0) {
	    	        // Example: a mark of 1,000 and a current value of 86,401,000 differ by
	    	        // 86,400,000, exactly DAY_IN_MILLIS, so cleanup runs and the mark becomes
	    	        // 86,401,000.
	    	        updateStatusForNewsifNecessary();
	    	        deleteOldImagesIfNecessary();	    
	    	        
	    			SharedPreferences.Editor editor = settings.edit();
	    			editor.putInt("last_deletion_checktime", curr);
	    			editor.commit();
	    	        
	    	}
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	
	@Override
	public void buttonClicked(int index) {

	  // Index 1 toggles the slide panel, 2 shows the news stream, and 3 shows a short toast.
	  if (index == 1) {

		  mSlideHolder.toggle();
	  }
	  if (index == 2) {
	      	swapToNewsStreamFragment();
	  
	  }
	  if (index == 3) {
	     Toast.makeText(getApplicationContext(), "Clicked left button", Toast.LENGTH_SHORT).show();
	  }
	}
	
	

	/**
	 * Replaces the main container with a category view and passes cat_id as the fragment argument,
	 * then toggles the panel. No back stack entry is added, so Back does not step back to the
	 * previous fragment.
	 */
	public void swapFragment(String cat_id) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft =  fragmentManager.beginTransaction();      		 
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    ACNewsRubrikenFragment frag = new ACNewsRubrikenFragment();
	    // some Bundle data to send to the fragment :
	    Bundle bundle = new Bundle();
	    bundle.putString("cat_id", cat_id);
	    frag.setArguments(bundle);
	    ft.replace(R.id.fragcontainer, frag);
	    ft.commit();	   
	    toggleView();
	}
	
	/**
	 * A new instance replaces the current fragment each time, which is how
	 * reloadNewsStreamIfNecessary reloads the stream. Unlike the other swaps, this one leaves the
	 * panel as it is.
	 */
	public void swapToNewsStreamFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft =  fragmentManager.beginTransaction();     
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ACNewsStreamFragment frag = new ACNewsStreamFragment();
		ft.replace(R.id.fragcontainer, frag);
		ft.commit();
	}
	
	/**
	 * fragid 0 puts the category navigation in the side container; any other value puts the sort
	 * view there.
	 */
	public void swapToCategoryFragment(int fragid) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft =  fragmentManager.beginTransaction();     
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (fragid == 0) {
		   
			ACCategoryNavigationFragment frag2 = new ACCategoryNavigationFragment();
			ft.replace(R.id.fragcontainer2, frag2);
		}
		else {
		   
			ACNavigationSortFragment frag2 = new ACNavigationSortFragment();
			ft.replace(R.id.fragcontainer2, frag2);
		}
		ft.commit();
	}
	
	/**
	 * The arguments url and headername feed the web view fragment in the main container, and the
	 * panel is toggled afterwards as in swapFragment.
	 */
	public void swapToWebViewFragment(String name, String url) {
							FragmentManager fragmentManager = getSupportFragmentManager();
						   FragmentTransaction ft =  fragmentManager.beginTransaction();     
						   ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						   
					       ACWebViewFragment frag = new ACWebViewFragment();
					       // some Bundle data to send to the fragment :
					       Bundle bundle = new Bundle();
					       bundle.putString("url", url);
					       bundle.putString("headername", name);
					       frag.setArguments(bundle);
					       ft.replace(R.id.fragcontainer, frag);
					       ft.commit();       
					       toggleView();
	}
	
	
	/**
	 * Shows the bookmarks in the main container under a fixed header name and toggles the panel.
	 */
	public void swapToBookmarkedViewFragment() {
							FragmentManager fragmentManager = getSupportFragmentManager();
						   FragmentTransaction ft =  fragmentManager.beginTransaction();     
						   ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						   
					       ACBookmarkFragment frag = new ACBookmarkFragment();
					       // some Bundle data to send to the fragment :
					       Bundle bundle = new Bundle();
					       bundle.putString("headername", "Gemerkte Artikel");
					       frag.setArguments(bundle);
					       ft.replace(R.id.fragcontainer, frag);
					       ft.commit();       
					       toggleView();
	
	}
	
	
	public void startDetailActivity(String news_id) {
	   // The extra "fragid" picks the screen in OneViewActivity: 1 web view, 2 category, 3 detail,
	   // 4 search, 6 write comments. Keep these values in step with that activity.
	   Intent i = new Intent(MainActivity.this, OneViewActivity.class);
	   i.putExtra("fragid",  3);
	   i.putExtra("news_id", news_id);
	   startActivity(i);
	}
	
	
	/**
	 * Here the title goes under the extra name, not headername as in swapToWebViewFragment.
	 */
	public void startWebViewActivity(String name, String link) {
	   Intent i = new Intent(MainActivity.this, OneViewActivity.class);
	   i.putExtra("fragid",  1);
	   i.putExtra("url", link);
	   i.putExtra("name", name);
	   startActivity(i);
	}
	
	public void startRubrikenActivity(String _cat_id) {
	   Intent i = new Intent(MainActivity.this, OneViewActivity.class);
       i.putExtra("fragid",  2);
       i.putExtra("cat_id", _cat_id);
	   startActivity(i);
	}
	
	public void startSuchActivity(String searchTerm) {
	   Intent i = new Intent(MainActivity.this, OneViewActivity.class);
       i.putExtra("fragid",  4);
       i.putExtra("searchTerm", searchTerm);
	   startActivity(i);
	}
	
	/**
	 * Both comment ids go along with the article id under mainCommentId and parentCommentId for
	 * the comment screen.
	 */
	public void startCommentsWriteActivity(String news_id, String mainCommentId, String parentCommentId) {
	   Intent i = new Intent(MainActivity.this, OneViewActivity.class);
       i.putExtra("fragid",  6);
       i.putExtra("news_id", news_id);
       i.putExtra("parentCommentId", parentCommentId);
       i.putExtra("mainCommentId", mainCommentId);
	   startActivity(i);
	}
	
	
	/**
	 * Shared by the swaps that open content chosen from the panel. toggle flips the panel state,
	 * so it closes an open panel and opens a closed one.
	 */
	public void toggleView() {
	  mSlideHolder.toggle();	
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	   // The fragment in the main container is cast to BasicFragment, so every fragment
	    	   // placed there must extend it. A web view gets the first chance to consume Back by
	    	   // moving back in its own history.
	    	   BasicFragment frag =  (BasicFragment) getSupportFragmentManager().findFragmentById(R.id.fragcontainer);
	    	   // fragid 1: WebView-Fragment
	    	   if (frag.fragid ==  1) {
	    		  ACWebViewFragment frag2 = (ACWebViewFragment) frag;
	    		  if (frag2.myOnKeyDown(keyCode)) {
	    			  return true;
	    		  }
	    	   }
	       }
       // Back reaches the default handling unless the web view went back in its history.
       return super.onKeyDown(keyCode, event);
	}

    /* Setzt relevant_fuer_Anzeige von Newsartikeln auf 0, die nicht zu den 20 jeweils
     * neusten Artikel einer Kategorie gehören.
     */
    public void updateStatusForNewsifNecessary() {
    	 // Only categories with a position above -1 are checked. If the query fails, the empty
    	 // list is kept and nothing changes.
    	 List<ACCategory> cats  = new ArrayList<ACCategory>();
    	 try {
    		    cats  = databaseHelper.getCategoryDao().queryBuilder().where().gt("position", -1).query();
 		} catch (SQLException e) {
 		    e.printStackTrace();
 		}
    	 ArrayList<ACCategory>  mList = new ArrayList<ACCategory>(cats);
    	
    	 for (ACCategory mcat : mList) {
    		 ArrayList <ACNews> mListNews = getNewsToCategoryId(mcat.getCategory_id());
    	     if (mListNews.size() > 20) {
    	    	 // The list is sorted newest first, so indices from 20 on are the older items.
    	    	 // With 25 shown items, indices 20 to 24 (five items) get relevant_fuer_anzeige 0
    	    	 // and are written back. Items already at 0 are left out by getNewsToCategoryId,
    	    	 // so later runs touch only newly displaced items.
    	    	 for (int i = 20; i < mListNews.size(); i++) {
    	    		    ACNews n = mListNews.get(i);
    	    		    n.setRelevant_fuer_anzeige(0);
    	    		    try {
    	    		    	 Log.e("DEBUG", "news_title relevfueranzeige == 0: " + n.getTitle());
    						 databaseHelper.getNewsDao().update(n);
    					 } catch (SQLException e) {
    					    e.printStackTrace();
    					 }
    	    		  
    	    	 }
    	     }
    	 }
    	 
    	 
    }
    
    public void deleteOldImagesIfNecessary() {
    }
    
    /**
     * Returns the shown news (relevant_fuer_anzeige 1) of one category, newest first; a failed
     * query yields an empty list.
     */
    public ArrayList<ACNews> getNewsToCategoryId(String cat_id) {
		 List<ACNews> news = new ArrayList<ACNews>();
		 try {
		    news = databaseHelper.getNewsDao().queryBuilder().where().eq("ressort_id", cat_id).and().eq("relevant_fuer_anzeige",1).query();
		 } catch (SQLException e) {
			e.printStackTrace();
		 }

		 Collections.sort(news, new NewsByPubdateDESCComparator());
		 ArrayList<ACNews> mList = new ArrayList<ACNews>(news);			
		 return mList;
	 }	
    
    
    public class NewsByPubdateDESCComparator implements Comparator<ACNews> {
		@Override
		public int compare(ACNews o1, ACNews o2) {
	    	// Negating the difference puts the larger publish time first: times 200 and 100 give
	    	// -(200 - 100) = -100, so the 200 item sorts ahead.
	    	return -(o1.getPubDateUnix() - o2.getPubDateUnix());
	     }
    }
	 
    
	 /* Google Push Notifications */
  
    AsyncTask<Void, Void, Void> mRegisterTask;
    
    
    @Override
    protected void onDestroy() {
        // Cancels a server registration still in progress so it does not outlive the activity.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            // When push was disabled, the receiver was never registered and unregisterReceiver
            // throws IllegalArgumentException. The exception is caught and logged, which also
            // skips GCMRegistrar.onDestroy in the same try.
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        
        IRLSession.terminateSession();
        
        // the helper obtained in onCreate is let go
        if (databaseHelper != null) {
            // Setting the field to null keeps a later getHelper from returning the released
            // instance.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();

    }

    
     public void registerForGCM() {
        
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set - comment out this line
        // while developing the app, then uncomment it when it's ready.
        GCMRegistrar.checkManifest(this);

        
        // Messages broadcast under DISPLAY_MESSAGE_ACTION reach mHandleMessageReceiver from here
        // on; onDestroy unregisters it.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        
        
        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(this);
        // Check if regid already presents
        if (regId.equals("")) {
            // Registration is not present, register now with GCM          
            GCMRegistrar.register(this, getString(R.string.projectnumber));
        } else {
            // Device is already registered on GCM
            if (GCMRegistrar.isRegisteredOnServer(this)) {
                // Skips registration.              
            } else {
                // Try to register again, but not in the UI thread.
                // It's also necessary to cancel the thread onDestroy(),
                // hence the use of AsyncTask instead of a raw thread.
                final Context context = this;
                // onPostExecute clears the field once the task finishes, so onDestroy then finds
                // null and skips cancel.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        ServerUtilities util = new ServerUtilities();
                        util.register(context, regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null,null,null);
            }
        }
        
    }
    
       
    
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the text from EXTRA_MESSAGE and shows it as a long toast while a wake lock is
            // held; the lock is released right after the toast is queued.
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());            
            // Showing received message
            Toast.makeText(getApplicationContext(), "Neue Nachricht: " + newMessage, Toast.LENGTH_LONG).show();
            // Releasing wake lock
            WakeLocker.release();
        }
    };
    
     
    // Abfrage der aktuellen Bildschirmorientierung: 1 = Portrait, 2 = Landscape, 3 = Square
	
	public int getScreenOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int orientation;
		// Compares the raw pixel sizes of the default display: 720 by 1280 gives 1, 1280 by 720
		// gives 2, and equal sides give 3.
		if(display.getWidth()==display.getHeight()){
			orientation = 3;
		} else { 
			if(display.getWidth() < display.getHeight()){
				orientation = 1;
			}else { 
				 orientation = 2;
			}
		}
		return orientation;
	}
	
	
	public void reloadNewsStreamIfNecessary() {
		// Only a news stream already in the main container is replaced with a new instance; any
		// other fragment there is left alone.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragcontainer);
		if (frag instanceof ACNewsStreamFragment) {
			swapToNewsStreamFragment();
		}
	}
	
	
	public void clearApplicationData() {
	    // The parent of the cache directory is the app's data directory. Every entry in it except
	    // lib is deleted recursively with deleteDir.
	    File cache = getCacheDir();
	    File appDir = new File(cache.getParent());
	    if(appDir.exists()){
	        String[] children = appDir.list();
	        for(String s : children){
	            if(!s.equals("lib")){
	                deleteDir(new File(appDir, s));
	                Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s +" DELETED *******************");
	            }
	        }
	    }
	}

	/**
	 * Deletes children depth first and stops at the first one that cannot be deleted, returning
	 * false and leaving the rest in place. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
}
