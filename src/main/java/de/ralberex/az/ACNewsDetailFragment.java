/*
 * Shows one article picked by the news_id argument: onCreateView wires the header and action
 * buttons and starts loader 0, onResume starts an XMLTaskGetNews download unless updatingDatabase
 * says one is running, and the download's completion restarts the loader so onLoadFinished redraws
 * the views from the first cursor row. updatingDatabase links onResume, onPause and the completion
 * callback: it is set before a download starts and cleared on pause or completion, so each resume
 * after a pause downloads again. videoLink is filled by showArticle and read by the video button.
 */
package de.ralberex.az;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.ralberex.az.data.ACImage;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.ACRelatedLink;
import de.ralberex.az.data.XMLTaskGetNews;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The article screen. A cursor loader shows the stored article; a download refreshes it and then
 * restarts the loader. Bookmark, comments, gallery, video and related links start from here.
 */
public class ACNewsDetailFragment extends BasicFragment implements
		XMLTaskGetNews.OnNewsDownloadTaskCompleted, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The running download, kept so onPause can cancel it; each resume that starts a download
	 * replaces it.
	 */
	private XMLTaskGetNews dl;
	private String news_id;
	private View rootView;
	private Button bookmarkButton;
	/**
	 * Filled from the video_link column by showArticle, which also hides the video button while
	 * this is null or empty.
	 */
	private String videoLink;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// getArguments must be set with a news_id; without arguments this call throws a
		// NullPointerException.
		news_id = getArguments().getString("news_id");
		myCategory = getCategoryToNewsId(news_id);

		rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);

		mPublisherAdView = (PublisherAdView) rootView.findViewById(R.id.publisherAdView);
		setAdlistenerForAdview();
		adContainer = (LinearLayout) rootView.findViewById(R.id.bottom_linear_layout_id);

		TextView tv = (TextView) rootView.findViewById(R.id.headerTextview);
		tv.setText(myCategory != null ? myCategory.getName() : "Artikel");

		Button leftButton = (Button) rootView.findViewById(R.id.buttonLeft);
		leftButton.setBackgroundResource(R.drawable.buttonzurueck);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickedBackButton();
			}
		});
		Button rightButton = (Button) rootView.findViewById(R.id.buttonRight);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickedRightButton();
			}
		});

		// The stored gemerkt flag decides which way the control switches.
		bookmarkButton = (Button) rootView.findViewById(R.id.buttonMerken);
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the stored row again on each tap instead of using the cursor, so the flag
				// reflects the last toggle; with no stored row the tap does nothing.
				ACNews news = getNewsToNewsId(news_id);
				if (news == null) {
					return;
				}
				if (news.getGemerkt() == 1) {
					unbookmarkArticle(news);
				} else {
					bookmarkArticle(news);
				}
				// Shows the flag read back from the same object after the toggle, so the button
				// shows whatever the toggle left in it.
				showBookmarkState(news.getGemerkt());
			}
		});

		rootView.findViewById(R.id.buttonKommentare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OneViewActivity) getActivity()).startCommentsReadActivity(news_id);
			}
		});

		rootView.findViewById(R.id.buttonVideo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OneViewActivity) getActivity()).startWebActivity("Video", videoLink);
			}
		});

		rootView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Image2Activity.class);
				i.putExtra("news_id", news_id);
				startActivity(i);
			}
		});

		// Id 0 is the loader that onNewsDownloadTaskCompleted restarts; on a recreate, initLoader
		// reuses an existing loader with this id and its cursor.
		getLoaderManager().initLoader(0, null, this);

		return rootView;
	}

	/** BasicFragment.onDetach lets go of the listener and the database helper again. */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws a ClassCastException if the host activity does not implement
		// OnHeaderButtonClickedListener.
		listener = (OnHeaderButtonClickedListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();

		loadAd();

		if (myCategory != null && myCategory.getIvw20() != null) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, myCategory.getIvw20(), "");
		}
		tracker.setScreenName("Artikel/" + news_id);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		reportPageView(3, news_id);

		// The download asks only for a version changed after the stored one.
		if (!updatingDatabase) {
			// Set before execute, so a second resume before completion or pause does not start a
			// second download.
			updatingDatabase = true;
			ACNews news = getNewsToNewsId(news_id);
			dl = new XMLTaskGetNews(this, getHelper());
			dl.execute(getNewsRubrikenURLForACNews(news_id, news != null ? news.getChangeDateUnix() : 0));
		}
	}

	@Override
	public void onPause() {
		if (dl != null) {
			// Clearing updatingDatabase below lets the next onResume start a new download in place
			// of the cancelled one.
			dl.cancel(true);
		}
		updatingDatabase = false;
		super.onPause();
	}

	public void clickedRightButton() {
		// headerButtonClicked blocks repeated taps; nothing in this class sets it back to false.
		if (!headerButtonClicked) {
			headerButtonClicked = true;
			listener.buttonClicked(2);
		}
	}

	@Override
	public void onNewsDownloadTaskCompleted(List<ACNews> news) {
		updatingDatabase = false;
		// A download can finish after the fragment was removed, when it has no loader manager to
		// restart, so the restart is skipped.
		if (isAdded()) {
			// restartLoader drops the old loader and queries again, so the new cursor holds the
			// downloaded data.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new ACNewsDetailCursorLoader(getActivity(), getHelper(), news_id);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A cursor with no row, such as before the first download stored the article, leaves the
		// views unchanged until a later load finds the row.
		if (data != null && data.moveToFirst()) {
			showArticle(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void showArticle(Cursor c) {
		setText(R.id.dachzeile, c.getString(c.getColumnIndex("dachzeile")));
		setText(R.id.title, c.getString(c.getColumnIndex("title")));
		// String concatenation turns a null column into the word null, so a missing time shows as
		// "date | null".
		setText(R.id.created, c.getString(c.getColumnIndex("pubDate")) + " | "
				+ c.getString(c.getColumnIndex("pubTime")));
		setText(R.id.author, c.getString(c.getColumnIndex("author")));
		setText(R.id.teaser, c.getString(c.getColumnIndex("teaser")));
		String text = c.getString(c.getColumnIndex("text"));
		((TextView) rootView.findViewById(R.id.text)).setText(Html.fromHtml(text != null ? text : ""));

		showBookmarkState(c.getInt(c.getColumnIndex("gemerkt")));

		videoLink = c.getString(c.getColumnIndex("video_link"));
		rootView.findViewById(R.id.buttonVideo).setVisibility(
				videoLink != null && videoLink.length() > 0 ? View.VISIBLE : View.GONE);

		ArrayList<ACImage> images = getImagesToNewsId(news_id);
		if (images.size() > 0) {
			// Only the first image is shown; line breaks are removed from its large-image URL
			// before it goes to the image loader.
			String imageUrl = images.get(0).getUrl_gross().replaceAll("\\r|\\n", "");
			ImageLoader.getInstance().displayImage(imageUrl, (ImageView) rootView.findViewById(R.id.image));
		}
		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.relAnzahlFotos);
		// The count badge appears only with two or more images: three images show "3 Fotos", while
		// a single image shows no badge.
		if (images.size() > 1) {
			setText(R.id.textview_fotoanz, images.size() + " Fotos");
			rl.setVisibility(View.VISIBLE);
		} else {
			rl.setVisibility(View.GONE);
		}

		LinearLayout related = (LinearLayout) rootView.findViewById(R.id.relatedLinks);
		// onLoadFinished runs again after every restart, and without this clear each reload would
		// append the related links a second time.
		related.removeAllViews();
		for (final ACRelatedLink link : getRelatedLinksToNewsId(news_id)) {
			TextView tv = new TextView(getActivity());
			tv.setText(link.getNews_title());
			tv.setTextColor(getResources().getColor(R.color.azrot));
			tv.setPadding(0, 8, 0, 8);
			// Each link opens its own related id in a new detail screen through the host activity.
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((OneViewActivity) getActivity()).startNewsDetailActivity(link.getRelatedlink_id());
				}
			});
			related.addView(tv);
		}
	}

	/**
	 * Only 1 counts as bookmarked; any other value shows the unbookmarked state.
	 */
	private void showBookmarkState(int gemerkt) {
		bookmarkButton.setSelected(gemerkt == 1);
		bookmarkButton.setText(gemerkt == 1 ? "Gemerkt" : "Merken");
	}

	private void setText(int id, String text) {
		((TextView) rootView.findViewById(id)).setText(text);
	}
}
