/*
 * Shows the images of one news item as a swipeable gallery of ImageFragment pages. onCreate reads
 * the news_id extra and looks up the news row and its category to get the ivw20 code. It loads the
 * images, ordered by position, into the static imageList and hands both to MyAdapter, which builds
 * one fragment per image. A tap on a page calls changeHideStatus, which flips the static hidden
 * flag and makes every fragment the adapter holds fade its text boxes in or out. The database
 * helper is obtained in onCreate and released in onDestroy, and the lookup methods read it
 * directly, so they only work in between.
 */
package de.ralberex.az;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.ACCategory;
import de.ralberex.az.data.ACImage;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.DatabaseHelper;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Image2Activity extends FragmentActivity {

	MyAdapter mAdapter;
	
	/**
	 * Shared with MyAdapter: getItem passes the current value to each new fragment, so pages
	 * created later start in the same shown or hidden state.
	 */
	private static boolean hidden = false;
	ViewPager mPager; 
	
	/**
	 * Index of the last page counted for the IVW event; compared with the pager so a swipe that
	 * settles back on the same page is not logged again.
	 */
	int mCurrItem = 0;
	String ivw20;
	
	ViewPager.OnPageChangeListener mPageChangeListener;

	/**
	 * Set in onCreate before MyAdapter is constructed, because the adapter's tracker field reads
	 * it during construction.
	 */
	public static Context mContext;
	
	protected DatabaseHelper databaseHelper;

	/**
	 * Static so the static MyAdapter can read it; onCreate fills it before the adapter is set,
	 * since getCount and getItem index into it.
	 */
	private static ArrayList<ACImage> imageList;
	
	public DatabaseHelper getHelper(){
		if(databaseHelper == null){
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.fragment_pager);
		getHelper();
		String news_id = getIntent().getStringExtra("news_id");
		ACCategory cat = getCategoryToNewsId(news_id);
		// Stays empty when the news or its category is missing; it becomes null only if the
		// category holds no code, and then the page listener skips the event.
		ivw20 = "";
		if(cat != null)
			ivw20 = cat.getIvw20();
		imageList = getImagesToNewsId(news_id);
		// Instantiate a ViewPager and a PagerAdapter.
		mAdapter = new MyAdapter(getSupportFragmentManager(),ivw20);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mPageChangeListener = new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				// SETTLING follows a released swipe, and the index check logs only real page
				// changes. Example: swiping from page 0 to 1 sets mCurrItem to 1 and logs once; a
				// partial drag that settles back on 1 logs nothing.
				if(state==ViewPager.SCROLL_STATE_SETTLING && mCurrItem!=mPager.getCurrentItem()){
					mCurrItem = mPager.getCurrentItem();
					if(ivw20!=null)
						IOLSession.logEvent(IOLEventType.ViewAppeared, ivw20, "");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				
			}
			
		};
		
		mPager.setOnPageChangeListener(mPageChangeListener);
	}

	@Override
	protected void onDestroy() {
		// the helper obtained in onCreate is let go
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Two queries: the news row by news_id, then the category whose category_id equals that news's
	 * ressort id. Returns the first match, or null when the news is missing, nothing matches or
	 * the category query throws.
	 */
	public ACCategory getCategoryToNewsId(String _news_id){
		ACCategory category = null;
		ACNews news = getNewsToNewsId(_news_id);
		if(news != null){
			List<ACCategory> list;
			try {
				list = databaseHelper.getCategoryDao().queryBuilder().where().eq("category_id", news.getRessort_id()).query();
			} catch (SQLException e) {
				return category;
			}
			ArrayList<ACCategory> mList = new ArrayList<ACCategory>(list);
			if(mList.size()>0)
				category = mList.get(0);
		}
		return category;
	}
	
	public ACNews getNewsToNewsId(String _news_id){
		List<ACNews> news = null;
		try {
			news = databaseHelper.getNewsDao().queryBuilder().where().eq("news_id", _news_id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		ArrayList<ACNews> mList = new ArrayList<ACNews>(news);
		if(mList.size()>0)
			return mList.get(0);
		else
			return null;
	}
	
	/**
	 * Sorted ascending by position, so pager page 0 shows the image with the lowest position.
	 */
	public ArrayList<ACImage> getImagesToNewsId(String news_id){
		List<ACImage> images = null;
		try {
			images = databaseHelper.getImageDao().queryBuilder().where().eq("news_id", news_id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Collections.sort(images, new ImageByPositionASCComparator());
		
		ArrayList<ACImage> mList = new ArrayList<ACImage>(images);
		
		return mList;
	}
	
	/**
	 * The flag is flipped before animating, so fragments that getItem creates afterwards also
	 * receive the new state.
	 */
	public void changeHideStatus(){
		if(hidden){
			hidden = false;
          } else {
        	  hidden = true;
          }
		mAdapter.doAnimations(hidden);
	}
	
	public static class MyAdapter extends FragmentStatePagerAdapter {
		String ivw20;
		/**
		 * Keyed by adapter position; filled in instantiateItem, which also sees the pages that the
		 * pager restores without getItem, and cleared in destroyItem, so it only holds pages the
		 * pager currently keeps.
		 */
		HashMap<Integer,ImageFragment> mPageReferenceMap = new HashMap<Integer,ImageFragment>();

		/**
		 * Built during adapter construction from the static mContext set in onCreate.
		 */
		protected Tracker tracker = GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(R.string.ga_trackingId));
		public MyAdapter(FragmentManager fm,String _ivw20) {
			super(fm);
			ivw20 = _ivw20;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Fragment getItem(int position) {
			ACImage im = imageList.get(position);
			// Page numbers passed on are 1-based: position 0 of 5 images shows as 1 of 5.
			ImageFragment frag = ImageFragment.init(im.getImage_id(), position+1, imageList.size(),hidden);
			mPageReferenceMap.put(position, frag);
			// Each fragment creation records one Galerie screen view.
			tracker.setScreenName("Galerie");
			tracker.send(new HitBuilders.AppViewBuilder().build()); 
			return frag;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Stores the fragment whether the base class just created it through getItem or
			// restored it from saved state.
			ImageFragment frag = (ImageFragment) super.instantiateItem(container, position);
			mPageReferenceMap.put(position, frag);
			return frag;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    super.destroyItem(container, position, object);
		    // Dropping the entry keeps doAnimations from reaching fragments the pager has
		    // destroyed.
		    mPageReferenceMap.remove(position);
		}
		
		public void doAnimations(boolean hid){
			for (ImageFragment value : mPageReferenceMap.values()) {
			    value.externAnimations(hid);
			}
		}
		
	}
	
	/**
	 * Orders images by ascending position; a negative result puts o1 first.
	 */
	public class ImageByPositionASCComparator implements Comparator<ACImage>{
	    @Override
	    public int compare(ACImage o1, ACImage o2) {
	        return (o1.getPosition() - o2.getPosition());
	    }
	}
	
}
