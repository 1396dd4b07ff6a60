/*
 * Supplies a base fragment whose subclasses share a lazily acquired ORMLite database helper, a
 * loading dialog, and several URL builders that encode local database state (newest change times,
 * category and news ids) into server query strings. It also holds list-returning query helpers and
 * comparators for sorting their results, plus cursor loaders that compile ORMLite queries into
 * Android cursors. A cursor adapter renders news rows and loads their images. An ad listener
 * toggles the ad views. The helper field is set by getHelper (called from onCreateView) and
 * released in onDetach, and every instance query helper reads that field directly, so those
 * helpers only work between the two.
 */
package de.ralberex.az;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.ralberex.az.data.ACCategory;
import de.ralberex.az.data.ACImage;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.ACRelatedLink;
import de.ralberex.az.data.DatabaseHelper;
import de.ralberex.az.data.ReportingTask;
import de.ralberex.az.data.SimpleCursorLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shared state across calls: databaseHelper is non-null from getHelper until onDetach;
 * headerButtonClicked limits back handling to one activity finish per resume; rep holds the latest
 * reporting task.
 */
public class BasicFragment extends Fragment {

	/**
	 * Created only in onCreateView, so showDialog called before the view exists would dereference
	 * null; hideDialog checks for that.
	 */
	protected ProgressDialog pd;
	public ACCategory myCategory;

	protected String correctNewsId;

	/**
	 * Optional wrapper around the ad view; the ad listener shows or hides it together with
	 * mPublisherAdView and skips it when null.
	 */
	protected LinearLayout adContainer;

	/**
	 * Callback for header buttons; the listener field holding it is cleared in onDetach.
	 */
	public interface OnHeaderButtonClickedListener {
		void buttonClicked(int id);
	}

	/**
	 * Must be assigned before loadAd or setAdlistenerForAdview is called, since both use it
	 * without a null check.
	 */
	public PublisherAdView mPublisherAdView;

	/**
	 * Set on the first back click so repeated taps call finish only once; reset to false in
	 * onResume.
	 */
	public boolean headerButtonClicked;

	protected Tracker tracker;

	/**
	 * Latest reporting task; reportPageView cancels it before starting a new one, so a previous
	 * request still in flight is interrupted.
	 */
	public ReportingTask rep;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// A new tracker is created each time the hosting activity is created, using the tracking
		// id from string resources.
		super.onActivityCreated(savedInstanceState);
		/** Initialize the Tracker */
		tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(
				getString(R.string.ga_trackingId));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the back handler when the fragment becomes visible again, e.g. after
		// returning from another screen.
		headerButtonClicked = false;
	}

	// database stuff

	protected DatabaseHelper databaseHelper = null;

	/**
	 * Acquires the helper only once per attach; OpenHelperManager counts acquisitions, and
	 * onDetach balances this one with releaseHelper and resets the field so the next call acquires
	 * again.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getActivity(),
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before anything else so that databaseHelper is set by the time subclasses run the
		// query helpers, which read the field directly.
		getHelper();
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.basic_fragment, container, false);

		// The dialog is only configured here; showDialog displays it and the user may cancel it
		// with back.
		pd = new ProgressDialog(getActivity());
		pd.setIndeterminate(true);
		pd.setMessage("Lade...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);

		return view;

	}

	public void addButtonToHeader(Button btn) {

	}

	/**
	 * Finishes the hosting activity at most once until onResume clears the flag, so a double tap
	 * does not call finish twice.
	 */
	public void clickedBackButton() {

		if (headerButtonClicked == false) {

			headerButtonClicked = true;
			getActivity().finish();

		}

	}

	public void changeHeaderLabelText(String text) {

	}

	public void showDialog() {
		pd.show();
	}

	public void hideDialog() {

		// Dismissing a dialog whose window is no longer attached can throw; both catches swallow
		// that so callers can hide at any time.
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// Do nothing.
		} catch (final Exception e) {
			// Do nothing.
		}

	}

	/**
	 * Drops the last dash-separated segment and rejoins the rest with dashes; e.g. "ab-12-3"
	 * splits into [ab, 12, 3] and yields "ab-12". An id without a dash, or null, yields an empty
	 * string.
	 */
	public String stripNewsId(String _news_id) {

		String corrNid = "";

		if (_news_id == null) {
			corrNid = "";
		} else {

			// String.split discards trailing empty pieces, so "ab-12-" gives [ab, 12] and the
			// result is "ab".
			String[] separated = _news_id.split("-");

			// Stops before the last element, which is the part being removed.
			for (int i = 0; i < separated.length - 1; i++) {

				corrNid = corrNid + separated[i];

				// Adds a separator after every kept piece except the last kept one, so the result
				// never ends in a dash.
				if (i < separated.length - 2) {
					corrNid = corrNid + "-";
				}

			}

		}

		return corrNid;

	}

	/**
	 * Builds a reporting URL from page type and id and starts a new ReportingTask with it, after
	 * cancelling the previous one.
	 */
	public void reportPageView(int typ, String id) {

		if (rep != null) {
			rep.cancel(true);
		}

		String url = "http://newsapp.example/reporting/reporting_app.php?device=";

		String device = "Android";

		url = url + device;

		String dev_id = "Android";

		url = url + "&identifier=" + dev_id;

		// id and typ are appended exactly as given, without URL encoding.
		url = url + "&seiten_id=" + id;

		url = url + "&seiten_typ=" + typ;

		rep = new ReportingTask();
		rep.execute(url);

	}

	/**
	 * Builds the detail URL for one news id, passing the caller's change timestamp as
	 * lastchecktime; the URL is logged at error level.
	 */
	public String getNewsRubrikenURLForACNews(String _news_id, int _changedate) {

		String url = "http://newsapp.example/app/newscontent_detail.php?plattform=android&news_id="
				+ _news_id + "&lastchecktime=" + _changedate;

		Log.e("DEBUG URL", url);
		return url;
	}

	/**
	 * Encodes the search term as UTF-8 and requests 20 results starting at offset batch; e.g.
	 * batch 40 produces "&limit=40,20".
	 */
	public String getSearchURL(String searchTerm, int batch) {

		String st = "";

		try {
			// If encoding threw, st would stay empty and the search parameter would be blank.
			st = URLEncoder.encode(searchTerm, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://newsapp.example/app/newscontent_search.php?search="
				+ st + "&limit=" + batch + ",20";

		return url;
	}

	/**
	 * Lists visible categories whose position is 0 or more (gt -1), sorts them by name and sends
	 * their ids after "?active=", joined with semicolons.
	 */
	public String getCategoryUpdateURL() {
		String append = "";

		List<ACCategory> cats = null;

		try {
			// Reads databaseHelper directly, so getHelper must have run.
			QueryBuilder<ACCategory, Integer> qb = databaseHelper
					.getCategoryDao().queryBuilder();
			Where<ACCategory, Integer> where = null;

			try {
				where = qb.where();

				where.eq("showCategory", 1);
				where.and();
				where.gt("position", -1);

			} catch (SQLException e) {
				e.printStackTrace();
			}

			cats = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Sorting by name fixes the order of ids in the URL regardless of database order.
		Collections.sort(cats, new CatsByNameASCComparator());

		ArrayList<ACCategory> mList = new ArrayList<ACCategory>(cats);

		// With no matching category the URL carries no query string at all.
		if (mList.size() > 0) {
			append = "?active=";

			for (ACCategory cat : mList) {
				append = append + cat.getCategory_id() + ";";
			}
			// Removes the trailing semicolon; e.g. ids 5 and 9 give "?active=5;9".
			append = append.substring(0, append.length() - 1);

		}

		String url = "http://newsapp.example/app/ressorts.php" + append;

		Log.e("DEBUG", url);
		return url;

	}

	/**
	 * Builds the news stream URL in three passes: visible or stream-subcategory categories ordered
	 * by position, the newest relevant news in each category, and all top news. lastchecktime
	 * becomes the largest changeDateUnix seen across both news passes. Example: categories with
	 * newest changes 100 and 150 plus top news n1 (120) and n2 (90) give lastchecktime=150 and
	 * "&topmeldung=n1;n2".
	 */
	public String getNewsStreamURL() {

		long startTime = System.currentTimeMillis();

		List<ACCategory> cats = null;

		String appendsubskats = "";
		String appendtopmeldungen = "";

		// holt alle top und sub kategorien

		try {
			// The filter is showCategory = 1 OR isSubAndShowInNewsStream = 1, so hidden categories
			// still count if flagged for the stream.
			QueryBuilder<ACCategory, Integer> qb = databaseHelper
					.getCategoryDao().queryBuilder();
			Where<ACCategory, Integer> where = null;

			try {
				where = qb.where();

				where.eq("showCategory", 1);

				where.or();

				where.eq("isSubAndShowInNewsStream", 1);
				// Ascending position order determines the order of ids in the subkats parameter.
				qb.orderBy("position", true);// ASC

			} catch (SQLException e) {
				e.printStackTrace();
			}

			cats = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Stays 0 when no category news and no top news exist, and is then sent to the server as
		// lastchecktime=0.
		int lastchecktime = 0;

		ArrayList<ACCategory> mList = new ArrayList<ACCategory>(cats);

		long firstElapsed = System.currentTimeMillis() - startTime;

		if (mList.size() > 0) {

			// durchwandert alle top und sub kategorien

			for (int i = 0; i < mList.size(); i++) {
				ACCategory mcat = mList.get(i);

				// ermittelt unterkategorien ids
				if (mcat.getIsSubAndShowInNewsStream() == 1) {

					// The prefix is added only once, at the first subcategory, so an empty string
					// means no subcategory parameter is sent.
					if (appendsubskats.length() == 0) {
						appendsubskats = "&subkats=";
					}

					appendsubskats = appendsubskats + mcat.getCategory_id()
							+ ";";
				}

				List<ACNews> mnews = null;

				// holt neuste news zu jeder kategorie
				try {
					// A second query per category; the category loop therefore runs one news query
					// per listed category.
					QueryBuilder<ACNews, Integer> qb = databaseHelper
							.getNewsDao().queryBuilder();
					Where<ACNews, Integer> where = null;

					try {
						where = qb.where();

						where.eq("ressort_id", mcat.getCategory_id());
						where.and();
						where.eq("relevant_fuer_anzeige", 1);

						// Sorting by change date descending with limit 1 returns only the most
						// recently changed relevant article of this category.
						qb.orderBy("changeDateUnix", false);// DESC
						qb.limit(1L);

					} catch (SQLException e) {
						e.printStackTrace();
					}

					mnews = qb.query();

				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Categories without relevant news leave lastchecktime unchanged.
				if (mnews.size() > 0) {
					ACNews catnews = mnews.get(0);

					if (lastchecktime < catnews.getChangeDateUnix()) {
						lastchecktime = catnews.getChangeDateUnix();

					}

				}

			}

		}

		long secondElapsed = System.currentTimeMillis() - startTime;

		List<ACNews> topnews = null;

		// holt Topmeldungen

		try {
			// Top news are selected regardless of category or relevance flag.
			QueryBuilder<ACNews, Integer> qb = databaseHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;

			try {
				where = qb.where();

				where.eq("istTopmeldung", 1);
				// Newest change first, so the topmeldung ids are listed in descending change
				// order.
				qb.orderBy("changeDateUnix", false);// DESC

			} catch (SQLException e) {
				e.printStackTrace();
			}

			topnews = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		ArrayList<ACNews> topList = new ArrayList<ACNews>(topnews);

		// durchwandert alle top meldungen

		for (int i = 0; i < topList.size(); i++) {
			ACNews mmnews = topList.get(i);

			if (lastchecktime < mmnews.getChangeDateUnix()) {
				lastchecktime = mmnews.getChangeDateUnix();
			}

			if (appendtopmeldungen.length() == 0) {
				appendtopmeldungen = "&topmeldung=";
			}

			// ermittelt topmeldungen ids

			appendtopmeldungen = appendtopmeldungen + mmnews.getNews_id() + ";";
		}

		// Both trims only run when something was appended, removing the final semicolon; e.g.
		// "&subkats=7;8;" becomes "&subkats=7;8".
		if (appendsubskats.length() > 0) {
			appendsubskats = appendsubskats.substring(0,
					appendsubskats.length() - 1);
		}

		if (appendtopmeldungen.length() > 0) {
			appendtopmeldungen = appendtopmeldungen.substring(0,
					appendtopmeldungen.length() - 1);
		}

		String url = "http://newsapp.example/app/newsstream_list.php?lastchecktime="
				+ lastchecktime + appendsubskats + appendtopmeldungen;

		Log.e("DEBUG STREAM", url);

		long thirdElapsed = System.currentTimeMillis() - startTime;

		return url;

	}

	/**
	 * Collects the relevant news of one category. Its query string carries the ids of up to 20 of
	 * them, newest by publication date first, plus lastchecktime taken from the most recently
	 * changed one. With 25 stored articles only the 20 newest ids are sent; with none,
	 * lastchecktime is 0 and news_ids is omitted.
	 */
	public String getNewsRubrikenUpdateURL(String cat_id) {

		String append = "";

		List<ACNews> news = null;

		try {
			QueryBuilder<ACNews, Integer> qb = databaseHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;

			try {
				where = qb.where();

				where.eq("ressort_id", cat_id);
				where.and();
				where.eq("relevant_fuer_anzeige", 1);

			} catch (SQLException e) {
				e.printStackTrace();
			}

			news = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Sorts the query result in place by publication date, newest first.
		Collections.sort(news, new NewsByPubdateDESCComparator());

		ArrayList<ACNews> mList = new ArrayList<ACNews>(news);

		if (mList.size() > 0) {
			append = "&news_ids=";

			// The cap of 20 matches the limit=20 sent in the same URL.
			for (int i = 0; i < Math.min(20, mList.size()); i++) {

				ACNews n = mList.get(i);

				append = append + n.getNews_id() + ";";
			}
			append = append.substring(0, append.length() - 1);

		}

		int lastchecktime = 0;

		// Re-sorts the same list by change date; the id list was already built from the
		// publication-date order above, so it is unaffected.
		Collections.sort(news, new NewsByChangedateDESCComparator());

		ArrayList<ACNews> changeDateList = new ArrayList<ACNews>(news);

		if (changeDateList.size() > 0) {

			ACNews n = changeDateList.get(0);

			// After the descending sort the first element holds the largest changeDateUnix.
			lastchecktime = n.getChangeDateUnix();

		}

		String url = "http://newsapp.example/app/newscontent_list.php?ressort_id="
				+ cat_id + "&limit=20&lastchecktime=" + lastchecktime + append;

		Log.e("DEBUG", url);
		return url;
	}

	/**
	 * Returns all images of a news id in ascending position order, so index 0 is the first image
	 * to display.
	 */
	public ArrayList<ACImage> getImagesToNewsId(String news_id) {

		List<ACImage> images = null;

		try {

			QueryBuilder<ACImage, Integer> qb = databaseHelper.getImageDao()
					.queryBuilder();
			Where<ACImage, Integer> where = null;
			where = qb.where();

			where.eq("news_id", news_id);

			images = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Sorting happens in memory with ImageByPositionASCComparator rather than in SQL.
		Collections.sort(images, new ImageByPositionASCComparator());

		ArrayList<ACImage> mList = new ArrayList<ACImage>(images);

		return mList;

	}

	/**
	 * Returns the related links of a news id in the order the database yields them.
	 */
	public ArrayList<ACRelatedLink> getRelatedLinksToNewsId(String news_id) {

		List<ACRelatedLink> links = null;

		try {

			QueryBuilder<ACRelatedLink, Integer> qb = databaseHelper
					.getRelatedLinkDao().queryBuilder();

			Where<ACRelatedLink, Integer> wh;

			wh = qb.where();

			wh.eq("news_id", news_id);

			links = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		ArrayList<ACRelatedLink> mList = new ArrayList<ACRelatedLink>(
				links);

		return mList;

	}

	/**
	 * Returns the relevant news of a category, newest publication date first.
	 */
	public ArrayList<ACNews> getNewsToCategoryId(String cat_id) {

		List<ACNews> news = null;

		try {

			QueryBuilder<ACNews, Integer> qb = databaseHelper.getNewsDao()
					.queryBuilder();

			Where<ACNews, Integer> wh;

			wh = qb.where();

			wh.eq("ressort_id", cat_id).and()
					.eq("relevant_fuer_anzeige", 1);

			news = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Sorting is done in memory rather than in SQL.
		Collections.sort(news, new NewsByPubdateDESCComparator());

		ArrayList<ACNews> mList = new ArrayList<ACNews>(news);

		return mList;

	}

	/**
	 * Returns the first row with the given type, or null if none; with several matches the
	 * returned row depends on database order since no ordering is set.
	 */
	public ACNews getNewsToType(String type) {

		List<ACNews> news = null;

		try {

			QueryBuilder<ACNews, Integer> qb = databaseHelper.getNewsDao()
					.queryBuilder();

			Where<ACNews, Integer> wh;

			wh = qb.where();

			wh.eq("type", type);

			news = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		ArrayList<ACNews> mList = new ArrayList<ACNews>(news);

		if (mList.size() > 0) {

			return mList.get(0);

		} else {
			return null;
		}

	}

	/**
	 * Returns the first row with this news id, or null if none exists.
	 */
	public ACNews getNewsToNewsId(String _news_id) {

		List<ACNews> news = null;

		try {

			QueryBuilder<ACNews, Integer> qb = databaseHelper.getNewsDao()
					.queryBuilder();

			Where<ACNews, Integer> wh;

			wh = qb.where();

			wh.eq("news_id", _news_id);

			news = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		ArrayList<ACNews> mList = new ArrayList<ACNews>(news);

		if (mList.size() > 0) {

			return mList.get(0);

		} else {
			return null;
		}

	}

	/**
	 * Top categories that are visible and have position 0 or more, sorted by position ascending.
	 */
	public ArrayList<ACCategory> getTopCategoriesAsArrayList() {

		List<ACCategory> cats = null;

		try {
			QueryBuilder<ACCategory, Integer> qb = databaseHelper
					.getCategoryDao().queryBuilder();

			Where<ACCategory, Integer> where = null;

			where = qb.where();

			where.eq("showCategory", 1).and().eq("isTopCategory", 1).and()
					.gt("position", -1);

			cats = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		Collections.sort(cats, new CatsByPositionASCComparator());

		ArrayList<ACCategory> mList = new ArrayList<ACCategory>(cats);

		return mList;

	}

	/**
	 * Looks up one category by its id and returns null both when nothing matches and when the
	 * query fails.
	 */
	public ACCategory getCategoryToCategoryId(String _cat_id) {

		List<ACCategory> cats = null;

		try {

			QueryBuilder<ACCategory, Integer> qb = databaseHelper
					.getCategoryDao().queryBuilder();

			Where<ACCategory, Integer> where = null;

			where = qb.where();

			where.eq("category_id", _cat_id);

			cats = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// cats stays null if the query threw, so it is checked before copying.
		if (cats != null) {

			ArrayList<ACCategory> mList = new ArrayList<ACCategory>(cats);

			if (mList.size() > 0) {
				return mList.get(0);
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Resolves a news id to its category in two lookups: first the article, then the category
	 * matching the article's ressort_id. Returns null if either is missing.
	 */
	public ACCategory getCategoryToNewsId(String _news_id) {

		ACCategory category = null;
		ACNews news = getNewsToNewsId(_news_id);

		if (news != null) {

			List<ACCategory> cats = null;

			try {

				QueryBuilder<ACCategory, Integer> qb = databaseHelper
						.getCategoryDao().queryBuilder();

				Where<ACCategory, Integer> where = null;

				where = qb.where();

				where.eq("category_id", news.getRessort_id());

				cats = qb.query();

			} catch (SQLException e) {
				// A failed category query ends the lookup with the still-null category.
				return category;
			}

			ArrayList<ACCategory> mList = new ArrayList<ACCategory>(cats);

			if (mList.size() > 0) {
				category = mList.get(0);

			}

		}

		return category;

	}

	/**
	 * Marks the article as bookmarked and writes the whole object back with a DAO update.
	 */
	public void bookmarkArticle(ACNews news) {

		// The in-memory object keeps the flag even if the database update below fails.
		news.setGemerkt(1);
		try {
			databaseHelper.getNewsDao().update(news);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the bookmark flag and writes the object back the same way as bookmarkArticle.
	 */
	public void unbookmarkArticle(ACNews news) {

		news.setGemerkt(0);
		try {
			databaseHelper.getNewsDao().update(news);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Visible subcategories whose parent is the given category, sorted by name.
	 */
	public ArrayList<ACCategory> getSubCategoriesToCategory(String _cat_id) {

		List<ACCategory> cats = null;

		try {

			QueryBuilder<ACCategory, Integer> qb = databaseHelper
					.getCategoryDao().queryBuilder();

			Where<ACCategory, Integer> where = null;

			where = qb.where();

			where.eq("top_category_id", _cat_id).and().eq("showCategory", 1);

			cats = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		Collections.sort(cats, new CatsByNameASCComparator());

		ArrayList<ACCategory> mList = new ArrayList<ACCategory>(cats);

		return mList;

	}

	/**
	 * Negating the difference puts the larger publication timestamp first; e.g. 200 vs 100 gives
	 * -100, so the 200 item sorts first.
	 */
	public class NewsByPubdateDESCComparator implements Comparator<ACNews> {
		@Override
		public int compare(ACNews o1, ACNews o2) {
			return -(o1.getPubDateUnix() - o2.getPubDateUnix());
		}
	}

	/**
	 * Same pattern as the publication comparator, ordering by change timestamp with the newest
	 * first.
	 */
	public class NewsByChangedateDESCComparator implements Comparator<ACNews> {
		@Override
		public int compare(ACNews o1, ACNews o2) {
			return -(o1.getChangeDateUnix() - o2.getChangeDateUnix());
		}
	}

	/**
	 * Smaller position first; e.g. positions 2 and 5 give -3, so position 2 sorts first.
	 */
	public class ImageByPositionASCComparator implements Comparator<ACImage> {
		@Override
		public int compare(ACImage o1, ACImage o2) {
			return o1.getPosition() - o2.getPosition();
		}
	}

	/**
	 * Uses String.compareTo, which is case-sensitive, so upper-case names sort before lower-case
	 * ones.
	 */
	public class CatsByNameASCComparator implements Comparator<ACCategory> {
		@Override
		public int compare(ACCategory o1, ACCategory o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}

	/**
	 * Ascending by position, the same order the loaders request in SQL with orderBy position.
	 */
	public class CatsByPositionASCComparator implements Comparator<ACCategory> {
		@Override
		public int compare(ACCategory o1, ACCategory o2) {
			return o1.getPosition() - o2.getPosition();
		}
	}

	/**
	 * Each loader in this class follows one pattern: build an ORMLite where clause, prepare it,
	 * compile it on the read-only connection, and unwrap the Android cursor from
	 * AndroidCompiledStatement. This loader returns the visible subcategories of top_cat_id in
	 * ascending position order.
	 */
	public static final class ACCategoryCursorDetailLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;
		private String top_cat_id;

		public ACCategoryCursorDetailLoader(Context context,
				DatabaseHelper helper, String topcat) {
			super(context);
			mHelper = helper;
			top_cat_id = topcat;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACCategory> query;

			QueryBuilder<ACCategory, Integer> qb = mHelper.getCategoryDao()
					.queryBuilder();
			Where<ACCategory, Integer> where = null;
			// If building the clause fails, the loader still prepares the builder and may run it
			// without the intended filter.
			try {
				where = qb.where();

				where.eq("top_category_id", top_cat_id);
				where.and();
				where.eq("showCategory", 1);

				qb.orderBy("position", true);// ASC

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				// The cast works only with ORMLite's Android backend, whose compiled statements
				// expose a Cursor; a failure leaves cursor null, and null is returned.
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Calling getCount makes SQLite run the query and fill the cursor here, on the
			// loader's background thread, instead of later when the UI first reads it.
			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Returns the top categories that are visible and have position 0 or more, ordered by
	 * position, matching getTopCategoriesAsArrayList but as a cursor.
	 */
	public static final class ACCategoryCursorLoader extends SimpleCursorLoader {

		private DatabaseHelper mHelper;

		public ACCategoryCursorLoader(Context context, DatabaseHelper helper) {
			super(context);
			mHelper = helper;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACCategory> query;

			QueryBuilder<ACCategory, Integer> qb = mHelper.getCategoryDao()
					.queryBuilder();
			Where<ACCategory, Integer> where = null;
			// Three conditions joined by AND: shown, top category, and position greater than -1.
			try {
				where = qb.where();

				where.eq("showCategory", 1);
				where.and();
				where.eq("isTopCategory", 1);
				where.and();
				where.gt("position", -1);

				qb.orderBy("position", true);// ASC

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Returns all top news as a cursor, with no relevance or category filter.
	 */
	public static final class ACNewsStreamTopmeldungenLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;

		public ACNewsStreamTopmeldungenLoader(Context context,
				DatabaseHelper helper) {
			super(context);
			mHelper = helper;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACNews> query;

			QueryBuilder<ACNews, Integer> qb = mHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;
			try {
				where = qb.where();

				where.eq("istTopmeldung", 1);

				// Ordered by their own top-news position rather than by date.
				qb.orderBy("topmeldung_position", true);// ASC

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Binds news cursor rows to one of three layouts: the row at position 0 always uses the large
	 * layout. Later rows use the medium layout when the adapter is in top-news mode and the small
	 * layout otherwise. Being a non-static inner class, it calls the fragment's getImagesToNewsId
	 * for each bound row, so the fragment's helper must be available while the list is shown.
	 */
	public final class ACNewsRubrikenCursorAdapter extends CursorAdapter {

		/**
		 * Set only by the four-argument constructor; the other two leave it false, which selects
		 * the small layout for rows after the first.
		 */
		private boolean istTopmeldung;

		private ImageLoader imageLoader;

		/**
		 * Each constructor fetches the shared ImageLoader instance, which must have been
		 * configured elsewhere before displayImage is used.
		 */
		public ACNewsRubrikenCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);

			mContext = context;

			imageLoader = ImageLoader.getInstance(); // Get singleton instance

		}

		public ACNewsRubrikenCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);

			mContext = context;

			imageLoader = ImageLoader.getInstance(); // Get singleton instance

		}

		public ACNewsRubrikenCursorAdapter(Context context, Cursor c,
				boolean autoRequery, boolean topmeldung) {
			super(context, c, autoRequery);

			mContext = context;

			imageLoader = ImageLoader.getInstance(); // Get singleton instance
			istTopmeldung = topmeldung;

		}

		/**
		 * Must agree with newView, which picks the large layout for cursor position 0, so a
		 * recycled view always has the layout its row expects.
		 */
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// first row large, all others in a second layout
			return 2;
		}

		/**
		 * Inflates the layout for the cursor's current position and stores the looked-up child
		 * views in a ViewHolder tag for bindView.
		 */
		@Override
		public View newView(final Context context, final Cursor cursor,
				final ViewGroup parent) {
			final ViewHolder h = new ViewHolder();
			View v;

			// The cursor position doubles as the view type, matching getItemViewType.
			int type = cursor.getPosition();

			if (type == 0) {

				v = LayoutInflater.from(context).inflate(
						R.layout.row_news_large, parent, false);

				h.title = (TextView) v.findViewById(R.id.title);
				h.teaser = (TextView) v.findViewById(R.id.teaser);
				h.dachzeile = (TextView) v.findViewById(R.id.dachzeile);
				h.image = (ImageView) v.findViewById(R.id.image);
				h.progress = (ProgressBar) v.findViewById(R.id.progressBar1);

			} else {

				// The small layout has no teaser view, so viewHolder.teaser stays null here and
				// bindView only touches it for position 0 or in top-news mode.
				if (istTopmeldung == false) {

					v = LayoutInflater.from(context).inflate(
							R.layout.row_news_small, parent, false);

					h.title = (TextView) v.findViewById(R.id.title);
					h.dachzeile = (TextView) v.findViewById(R.id.dachzeile);
					h.image = (ImageView) v.findViewById(R.id.image);
					h.progress = (ProgressBar) v.findViewById(R.id.progressBar1);

				} else {

					// The medium layout includes a teaser, which bindView fills when istTopmeldung
					// is true.
					v = LayoutInflater.from(context).inflate(
							R.layout.row_news_medium, parent, false);

					h.title = (TextView) v.findViewById(R.id.title);
					h.teaser = (TextView) v.findViewById(R.id.teaser);
					h.dachzeile = (TextView) v.findViewById(R.id.dachzeile);
					h.image = (ImageView) v.findViewById(R.id.image);
					h.progress = (ProgressBar) v.findViewById(R.id.progressBar1);

				}

			}

			v.setTag(h);
			return v;
		}

		/**
		 * Fills title and dachzeile for every row. Position 0 also gets its teaser, the large
		 * image URL and a photo count badge; later rows get the small image URL and, in top-news
		 * mode, a teaser.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			final ViewHolder viewHolder = (ViewHolder) view.getTag();

			String title = cursor.getString(cursor.getColumnIndex("title"));

			viewHolder.title.setText(title);

			String dachzeile = cursor.getString(cursor
					.getColumnIndex("dachzeile"));

			viewHolder.dachzeile.setText(dachzeile);
			// Clearing the image first keeps a recycled row from showing the previous article's
			// picture while the new one loads.
			viewHolder.image.setImageResource(android.R.color.transparent);
			// a load still running for the row's previous article is stopped
			imageLoader.cancelDisplayTask(viewHolder.image);
			// Hidden until the loader reports a start; every terminal listener callback hides it
			// again.
			viewHolder.progress.setVisibility(View.GONE);

			int type = cursor.getPosition();

			if (type == 0) {

				String teaser = cursor.getString(cursor.getColumnIndex("teaser"));
				viewHolder.teaser.setText(teaser);

				// Queries the images of this row's article; only the first by position is shown.
				ArrayList<ACImage> mList = getImagesToNewsId(cursor
						.getString(cursor.getColumnIndex("news_id")));

				ACImage im;

				// hidden first, so a recycled row keeps no badge of its previous article
				view.findViewById(R.id.relAnzahlFotos).setVisibility(View.GONE);

				// Without images the row keeps the transparent placeholder and the badge stays
				// hidden.
				if (mList.size() > 0) {

					im = mList.get(0);

					String imageUrl = im.getUrl_gross();

					// Carriage returns and line feeds are removed from the stored URL before it is
					// handed to the image loader.
					imageUrl = imageUrl.replaceAll("\\r|\\n", "");

					// The listener ties the row's progress bar to the load: visible on start,
					// hidden on failure, completion or cancellation.
					imageLoader.displayImage(imageUrl, viewHolder.image,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									viewHolder.progress
											.setVisibility(View.VISIBLE);

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									viewHolder.progress
											.setVisibility(View.GONE);

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									viewHolder.progress
											.setVisibility(View.GONE);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									viewHolder.progress
											.setVisibility(View.GONE);

								}
							});

					// The badge only appears for two or more images; e.g. three images show "3
					// Fotos".
					if (mList.size() > 1) {

						TextView tv = (TextView) view
								.findViewById(R.id.textview_fotoanz);
						tv.setText(mList.size() + " Fotos");

						RelativeLayout rl = (RelativeLayout) view
								.findViewById(R.id.relAnzahlFotos);
						rl.setVisibility(View.VISIBLE);
					}

				}
			} else {

				// Only the medium layout used in top-news mode has a teaser view to fill.
				if (istTopmeldung == true) {

					String teaser = cursor.getString(cursor
							.getColumnIndex("teaser"));
					viewHolder.teaser.setText(teaser);

				}

				ArrayList<ACImage> mList = getImagesToNewsId(cursor
						.getString(cursor.getColumnIndex("news_id")));

				ACImage im;

				// Later rows use the small image URL; without any image no load starts and the
				// progress bar stays hidden.
				if (mList.size() > 0) {

					im = mList.get(0);

					String imageUrl = im.getUrl_klein();
					imageUrl = imageUrl.replaceAll("\\r|\\n", "");

					imageLoader.displayImage(imageUrl, viewHolder.image,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									viewHolder.progress
											.setVisibility(View.VISIBLE);

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									viewHolder.progress
											.setVisibility(View.GONE);

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									viewHolder.progress
											.setVisibility(View.GONE);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									viewHolder.progress
											.setVisibility(View.GONE);

								}
							});

				}

			}

		}

		/**
		 * Caches the child views found in newView; teaser is null for small-layout rows.
		 */
		public class ViewHolder {
			TextView title;
			TextView teaser;
			TextView dachzeile;
			ImageView image;
			ProgressBar progress;

		}
	}

	/**
	 * Returns at most one row for the given news id; if several share the id, the one with the
	 * newest publication date is kept.
	 */
	public final static class ACNewsDetailCursorLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;
		private String news_id;

		public ACNewsDetailCursorLoader(Context context, DatabaseHelper helper,
				String _news_id) {
			super(context);
			mHelper = helper;
			news_id = _news_id;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACNews> query;

			QueryBuilder<ACNews, Integer> qb = mHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;
			try {
				where = qb.where();

				where.eq("news_id", news_id);

				// Descending order plus limit 1 picks the newest duplicate.
				qb.orderBy("pubDateUnix", false); // DESC
				qb.limit(1L);

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Returns a category's relevant news that are not top news, newest publication first, capped
	 * at the given limit.
	 */
	public static final class ACNewsStreamRubrikenLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;
		private String ressort_id;
		private int limit;

		public ACNewsStreamRubrikenLoader(Context context,
				DatabaseHelper helper, String _ressort_id, int _limit) {
			super(context);
			mHelper = helper;
			ressort_id = _ressort_id;
			limit = _limit;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACNews> query;

			QueryBuilder<ACNews, Integer> qb = mHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;
			try {
				where = qb.where();

				where.eq("ressort_id", ressort_id);
				where.and();
				where.eq("relevant_fuer_anzeige", 1);
				where.and();
				where.eq("istTopmeldung", 0);

				qb.orderBy("pubDateUnix", false);// DESC
				// The int limit is widened to long for ORMLite; the cursor holds at most that many
				// rows.
				qb.limit((long) limit);

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Returns categories that are either visible top categories or visible subcategories flagged
	 * for the news stream, ordered by position.
	 */
	public static final class ACNewsStreamCategoryCursorLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;

		public ACNewsStreamCategoryCursorLoader(Context context,
				DatabaseHelper helper) {
			super(context);
			mHelper = helper;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACCategory> query;

			QueryBuilder<ACCategory, Integer> qb = mHelper.getCategoryDao()
					.queryBuilder();
			Where<ACCategory, Integer> where = null;
			// Each where.and(a, b) combines the two eq clauses just added, and where.or(...) joins
			// both pairs into (top AND shown) OR (stream sub AND shown).
			try {
				where = qb.where();

				where.or(where.and(where.eq("isTopCategory", 1),
						where.eq("showCategory", 1)), where.and(
						where.eq("isSubAndShowInNewsStream", 1),
						where.eq("showCategory", 1)));

				qb.orderBy("position", true);// ASC

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Returns every bookmarked article (gemerkt = 1) in database order, since no ordering is set.
	 */
	public static final class ACBookmarkCursorLoader extends SimpleCursorLoader {

		private DatabaseHelper mHelper;

		public ACBookmarkCursorLoader(Context context, DatabaseHelper helper) {
			super(context);
			mHelper = helper;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACNews> query;

			QueryBuilder<ACNews, Integer> qb = mHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;
			try {
				where = qb.where();

				where.eq("gemerkt", 1);

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Searches title, dachzeile and text with LIKE patterns, collapsing results by title and
	 * ordering by newest publication date.
	 */
	public static final class ACNewsSearchCursorLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;
		private String searchTerm;

		public ACNewsSearchCursorLoader(Context context, DatabaseHelper helper,
				String _searchTerm) {
			super(context);
			mHelper = helper;
			searchTerm = _searchTerm;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			// An empty term skips the query entirely and returns a null cursor.
			if (searchTerm.length() > 0) {

				PreparedQuery<ACNews> query;

				QueryBuilder<ACNews, Integer> qb = mHelper.getNewsDao()
						.queryBuilder();
				Where<ACNews, Integer> where = null;
				try {
					where = qb.where();

					where.like("title", "%" + searchTerm + "%");

					where.or();

					where.like("dachzeile", "%" + searchTerm + "%");

					where.or();

					where.like("text", "%" + searchTerm + "%");

					// Grouping by title returns one row per distinct title, so articles sharing a
					// title appear once.
					qb.groupBy("title");

					qb.orderBy("pubDateUnix", false); // DESC

				} catch (SQLException e1) {
					e1.printStackTrace();
				}

				try {
					query = qb.prepare();
					cursor = ((AndroidCompiledStatement) query.compile(
							mHelper.getConnectionSource()
									.getReadOnlyConnection(),
							StatementBuilder.StatementType.SELECT)).getCursor();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				if (cursor != null) {
					cursor.getCount();
				}

			}

			return cursor;
		}
	}

	/**
	 * Returns all relevant news of a category, newest publication first, with no row limit.
	 */
	public static final class ACNewsRubrikenCursorLoader extends
			SimpleCursorLoader {

		private DatabaseHelper mHelper;
		private String ressort_id;

		public ACNewsRubrikenCursorLoader(Context context,
				DatabaseHelper helper, String _ressort_id) {
			super(context);
			mHelper = helper;
			ressort_id = _ressort_id;

		}

		@Override
		public Cursor loadInBackground() {

			Cursor cursor = null;

			PreparedQuery<ACNews> query;

			QueryBuilder<ACNews, Integer> qb = mHelper.getNewsDao()
					.queryBuilder();
			Where<ACNews, Integer> where = null;
			try {
				where = qb.where();

				where.eq("ressort_id", ressort_id);
				where.and();
				where.eq("relevant_fuer_anzeige", 1);

				qb.orderBy("pubDateUnix", false);// DESC

			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			try {
				query = qb.prepare();
				cursor = ((AndroidCompiledStatement) query.compile(
						mHelper.getConnectionSource()
								.getReadOnlyConnection(),
						StatementBuilder.StatementType.SELECT)).getCursor();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.getCount();
			}

			return cursor;
		}
	}

	/**
	 * Clears the header listener and releases the helper acquired in getHelper; after this,
	 * instance query helpers fail until getHelper runs again.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;

		if (databaseHelper != null) {
			// Releasing only when the field is set keeps acquisitions and releases balanced, one
			// release for each getHelper acquisition.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}

	}

	/**
	 * Header button callback; set by the host and cleared in onDetach.
	 */
	public OnHeaderButtonClickedListener listener;

	public boolean updatingDatabase = false;

	public int fragid = 0;

	/**
	 * Requests a new ad for mPublisherAdView; visibility changes come from the listener set in
	 * setAdlistenerForAdview.
	 */
	public void loadAd() {

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		mPublisherAdView.loadAd(adRequest);

	}

	/**
	 * Installs a listener that hides the ad view and its container when loading fails and shows
	 * both when an ad loads.
	 */
	public void setAdlistenerForAdview() {

		mPublisherAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			// On failure both views are hidden so no empty ad space remains.
			@Override
			public void onAdFailedToLoad(int errorCode) {

				if (adContainer != null) {
					adContainer.setVisibility(View.GONE);
				}

				mPublisherAdView.setVisibility(View.GONE);

			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdOpened() {
			}

			// On success both views are shown again, undoing an earlier failure.
			@Override
			public void onAdLoaded() {

				if (adContainer != null) {

					adContainer.setVisibility(View.VISIBLE);

				}

				mPublisherAdView.setVisibility(View.VISIBLE);

			}
		});

	}
}
