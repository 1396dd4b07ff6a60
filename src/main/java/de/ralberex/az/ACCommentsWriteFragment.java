/*
 * Hosts a comment-writing web form in a WebView for one news article, taking the form address and
 * the article and comment ids from the fragment arguments. After the form page finishes loading,
 * it injects JavaScript that writes those ids into hidden form fields. When the WebView reaches a
 * fixed comments address, it shows a thank-you toast and closes the hosting activity. The header
 * buttons and key handling pass button codes to the host activity's OnHeaderButtonClickedListener,
 * which onAttach requires.
 */
package de.ralberex.az;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class ACCommentsWriteFragment extends BasicFragment{
	
	/**
	 * Filled from the arguments bundle; correctNewsId is news_id passed through stripNewsId and is
	 * the value written into the form's articleId field.
	 */
	String news_id, parentCommentId, mainCommentId, correctNewsId;
	WebView webview;
	Context myContext;
	ProgressDialog pd;
	String urlString;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragid = 6;
        View v = inflater.inflate(R.layout.fragment_webview, container, false);   
        myContext = getActivity();
        if(getArguments() != null) {
        	// Shown only when arguments exist, since only then is a page loaded, and it is
        	// dismissed in onPageFinished; it is cancelable so a page that never finishes does not
        	// block the screen.
        	pd = ProgressDialog.show(myContext, "", getString(R.string.warte), true);
			pd.setCancelable(true);
        	news_id = getArguments().getString("news_id");
        	correctNewsId = stripNewsId(news_id);
        	mainCommentId = getArguments().getString("mainCommentId");
        	parentCommentId = getArguments().getString("parentCommentId");
        	urlString = getArguments().getString("url");
            TextView tv = (TextView) v.findViewById(R.id.headerTextview);
            tv.setText("Kommentar verfassen"); 
        }
        
        mPublisherAdView = (PublisherAdView) v.findViewById(R.id.publisherAdView);  
        setAdlistenerForAdview();
        adContainer  = (LinearLayout) v.findViewById(R.id.bottom_linear_layout_id);
        webview = (WebView) v.findViewById(R.id.webviewContent);
        webview.getSettings().setBuiltInZoomControls(false);
        // JavaScript must be on because onPageFinished fills the form through javascript: URLs.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Returning false lets the WebView load every link and form submission itself, so
        		// onPageFinished also sees the thank-you address and can close the screen.
        		return false;
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// Dismissal errors are swallowed so the field filling and the exit check below
        		// still run.
        		try {
        			if(pd != null && pd.isShowing()) {
        				pd.dismiss();
        			} 
        		} catch (IllegalArgumentException e) {
        		} catch (Exception e) {
        		}
        		// fill the hidden form fields of the comment form
        		if(url.equalsIgnoreCase(urlString)) {
        			// Done only on the form page itself (compared case-insensitively), after it
        			// has finished loading, so the elements exist. Each script ends in void(0),
        			// so the page is not replaced by the script's value.
        			webview.loadUrl("javascript:document.getElementById('mainCommentId')."
        					+ "value = '" + mainCommentId + "';void(0);");
        			webview.loadUrl("javascript:document.getElementById('parentCommentId')."
        					+ "value = '" + parentCommentId + "';void(0);");
        			webview.loadUrl("javascript:document.getElementById('articleId')."
        					+ "value = '" + correctNewsId + "';void(0);");
        		} 
        		// An exact, case-insensitive match: the same address with a query string or
        		// trailing slash would not close the screen.
        		if(url.equalsIgnoreCase("http://www.news-portal.example/cms/articlecomments")) {
        			Toast.makeText(getActivity().getBaseContext(), "Vielen Dank für Ihren Kommentar. " +
        					"Bitte haben Sie Verständnis dafür, dass der Kommentar erst nach redaktioneller " +
        					"Prüfung freigeschaltet wird.", Toast.LENGTH_LONG).show();
        			// Finishes the whole hosting activity, not just this fragment.
        			getActivity().finish();
        		}
        	}
        	
        });      
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.requestFocus(View.FOCUS_DOWN);           
        // Focus is requested on touch down and up so inputs inside the page can take keyboard
        // input; returning false leaves the touch for the WebView to handle.
        webview.setOnTouchListener(new View.OnTouchListener(){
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
        Button leftButton = (Button) v.findViewById(R.id.buttonLeft);
        // The left button's role depends on the host: a menu action in MainActivity, back in
        // OneViewActivity, and no click handler in any other activity.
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
		      
        if(getArguments() != null) {         
        	// urlString is set only from the arguments, so without them nothing is loaded.
        	webview.loadUrl(urlString);
        }	
        
        return v;
	}
    
    class MyJavaScriptInterface
    {
        /**
         * Shows the given text in a dialog that can only be closed with its OK button.
         */
        public void showHTML(String html)
        {
            new AlertDialog.Builder(myContext)
                .setTitle("HTML")
                .setMessage(html)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create()
                .show();
        }
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnHeaderButtonClickedListener; otherwise attaching
			// fails with a ClassCastException that names the activity.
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
		// Hands back the OrmLite helper held in databaseHelper; setting the field to null keeps a
		// later detach from releasing it twice.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
    
    public void onResume() {  
    	super.onResume();
    	loadAd();
    	tracker.setScreenName("KommentarVerfassen");
    	tracker.send(new HitBuilders.AppViewBuilder().build());
    	Log.e("DEBUG", "ONRESUME");
	} 
    
    public void clickedLeftButton() {
    	// Sends button code 1.
    	listener.buttonClicked(1);
    }
    
    public void clickedRightButton() {
    	// headerButtonClicked makes repeated taps send code 2 only once; this class never resets
    	// the flag.
    	if(!headerButtonClicked) {
    		headerButtonClicked = true;
    		listener.buttonClicked(2);
    	} 
    }
   
    /**
     * The key code is ignored, so any key routed here acts like the left button.
     */
    public void myOnKeyDown(int keycode) {
    	listener.buttonClicked(1);
    }

}
