/*
 * Shows a web page in a WebView, taking its URL and header title from the fragment arguments and
 * keeping a progress dialog up until the page has finished loading. Links with schemes other than
 * http and https are passed to other apps. File inputs in the page open a system picker, and the
 * chosen item comes back through onActivityResult to the callback stored by the chrome client. The
 * host activity can route the back key through myOnKeyDown to step back through the page history.
 * On resume, the view is reported to IVW under a category picked from the URL, to analytics and to
 * the page-view counter.
 */
package de.ralberex.az;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

@SuppressLint("SetJavaScriptEnabled")
public class ACWebViewFragment extends BasicFragment {

	WebView webview;

	/**
	 * Holds the host activity, set in onCreateView; dialogs are built from it.
	 */
	Context myContext;
	/**
	 * Only created when arguments are present, so it can be null when a page finishes.
	 */
	ProgressDialog pd;

	/**
	 * Request code that ties the picker's result to a pending file request.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Stays empty when the fragment has no arguments.
	 */
	String urlString = "";

	/**
	 * A cancelled pick or a result without data answers the page with null, so its file request
	 * still gets an answer; the callback is then cleared, so each request is answered only once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}


	/**
	 * Set by each openFileChooser overload and used up by onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		fragid = 1;
		
		final View rootView = inflater
				.inflate(R.layout.fragment_webview, container, false);

		myContext=getActivity();
		if (getArguments() != null) {

			// The progress dialog can be cancelled by the user; otherwise onPageFinished closes
			// it.
			pd = ProgressDialog.show(myContext, "", getString(R.string.warte),
					true);
			pd.setCancelable(true);

			urlString = getArguments().getString("url");

			TextView tv = (TextView) rootView.findViewById(R.id.headerTextview);
			tv.setText(getArguments().getString("headername"));
		}
	
		mPublisherAdView = (PublisherAdView) rootView
				.findViewById(R.id.publisherAdView);
		setAdlistenerForAdview();
		adContainer=(LinearLayout)rootView.findViewById(R.id.bottom_linear_layout_id);
		
		webview=(WebView) rootView.findViewById(R.id.webviewContent);
		webview.getSettings().setBuiltInZoomControls(false);
		// JavaScript and DOM storage are enabled so pages that need scripts and web storage can
		// run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			// non-web links are handed to other apps
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// For example, a tel: link becomes an ACTION_VIEW intent; returning true keeps the
				// WebView from loading it, while false lets the WebView load http and https links
				// itself.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent); 
					} catch (ActivityNotFoundException e) {
						// no app on the device takes this scheme; the page stays as it is
					}
					return true;
				}
				return false;
			}
			// Dismissing the dialog once its window is gone can throw; such errors are ignored, so
			// the page stays usable.
			public void onPageFinished(WebView view, String url) {
				try {
					if(pd != null)
						if(pd.isShowing())
							pd.dismiss(); 
				}
				catch(IllegalArgumentException e){
				}
				catch(Exception e){
				}
			}
		});

		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.requestFocus(View.FOCUS_DOWN);

		// Touch down and up give the WebView focus, so text fields in the page can take keyboard
		// input; returning false leaves the touch to the WebView.
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		// Each overload stores the callback and opens a picker under the same request code; the
		// two-argument one accepts any type, and the other two accept only images.
		webview.setWebChromeClient(new WebChromeClient()
		{

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;  
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

			}
		});

		Button button = (Button) rootView
				.findViewById(R.id.buttonLeft);
		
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

		// With no arguments no page is loaded, and urlString stays empty.
		if (getArguments() != null) {
			webview.loadUrl(urlString);
		}

		return rootView;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OnHeaderButtonClickedListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet ACNewsRubrikenFragment.OnHeaderButtonClickedListener");
		}
		listener = (OnHeaderButtonClickedListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener=null;

		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The IVW category depends on the URL: one category for contact pages and another for
		// imprint pages, and no IVW event for other URLs.
		if (urlString.contains("ressort=kontakt")) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "az_kontakt", "");
			Log.i("IVW","on contains ressort=kontakt Kategorie: az_kontakt" );
		}
		else if (urlString.contains("ressort=impressum")) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "az_verlag_impressum", "");
			Log.i("IVW","on contains ressort=impressum Kategorie: az_verlag_impressum" );
		}
		
		loadAd();
		tracker.setScreenName("Web");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		reportPageView(4,"");
		Log.e("DEBUG", "ONRESUME");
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
	
	/**
	 * Returns true when the key was used, which tells the caller not to handle it further.
	 */
	public boolean myOnKeyDown (int keycode) {
		// Back steps through the page history and is used up; with no history it is left to the
		// activity.
		if(keycode == android.view.KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}
	
	class MyJavaScriptInterface
	{

		@SuppressWarnings("unused")
		public void showHTML(String html)
		{
			// Shows the given HTML text in a dialog that closes only through its OK button.
			new AlertDialog.Builder(myContext)
				.setTitle("HTML")
				.setMessage(html)
				.setPositiveButton(android.R.string.ok, null)
				.setCancelable(false)
				.create()
				.show();
		}
	    
	}

}
