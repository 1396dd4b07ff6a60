/*
 * Shows the comments of one news item as a threaded list below a header with the item's title and
 * a write-comment image. Each resume clears the list and starts a CommentsDownloader. It fetches
 * one page of comments as JSON, flattens every comment and its nested children into string maps in
 * the shared jsonlist, then requests the next page with an offset until a page comes back empty.
 * HashMapAdapter draws top-level comments and replies in different styles. Like and dislike taps
 * send a GET through LikeDislikeTask, and reply taps hand the comment ids to the host activity.
 */
package de.ralberex.az;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.ACNews;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACCommentsReadFragment extends BasicFragment{
	
	/**
	 * Wraps the same ArrayList object as jsonlist, so rows added through hashmapadapter.jsonlist
	 * are the rows this fragment reads through jsonlist.
	 */
	HashMapAdapter hashmapadapter = null;
	/**
	 * Id of the last top-level comment loaded. While empty, loadData requests the first page with
	 * no offset. onResume resets it.
	 */
	String lastIdString = "";
	
	/**
	 * Looked up from news_id only when the arguments carry one; otherwise it stays null and the
	 * header gets no title and no click handler.
	 */
	ACNews myNews;
	String news_id;
	
	/**
	 * One map per comment with the keys id, title, text, created, mainCommentId, parentCommentId,
	 * rating, author and depth. Each parent comes before its replies.
	 */
	public ArrayList<HashMap<String, String>> jsonlist;
	/**
	 * The page download in flight. loadData cancels the previous one before replacing it.
	 */
	public CommentsDownloader dl;
	/**
	 * Only the latest rating request is kept; a new like or dislike cancels the one before it.
	 */
	public LikeDislikeTask ldl;

	
	private ListView mListView;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// call super
		super.onCreateView(inflater, container, savedInstanceState);
		
		// inflate fragment
		View view = inflater.inflate(R.layout.fragment_comments_read, container, false);
	
		TextView headerTextview = (TextView)view.findViewById(R.id.headerTextview);
	    headerTextview.setText("Kommentare");
	    
	    
	    if (this.getArguments() != null && this.getArguments().getString("news_id") != null) {
			this.news_id = this.getArguments().getString("news_id");
			
			myNews = this.getNewsToNewsId(news_id);
		}
	    
	    // Add Adview
        mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
        // Ad Listener
        setAdlistenerForAdview();
            
        adContainer = (LinearLayout) view.findViewById(R.id.bottom_linear_layout_id);
        
		// The left button gets a handler only when the host is MainActivity or OneViewActivity;
		// any other host leaves it without one.
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
        // Wenn in MainActivity dann button orginal, wenn in OneViewActivity dann button back
		if (getActivity() instanceof MainActivity) {
        	// normaler button
			
            buttonLeft.setOnClickListener(new OnClickListener() { 	        
   	            @Override
   	            public void onClick(View v) {
   	            	ACCommentsReadFragment.this.clickedLeftButton();
   	            }
   	        });
		} else if (getActivity() instanceof OneViewActivity) {
			// zurück button
			buttonLeft.setBackgroundResource(R.drawable.buttonzurueck);
			buttonLeft.setOnClickListener(new OnClickListener() { 	        
   	            @Override
   	            public void onClick(View v) {
   	            	ACCommentsReadFragment.this.clickedBackButton();
   	            }
   	        });
		}
		
		Button buttonRight = (Button) view.findViewById(R.id.buttonRight);        
        buttonRight.setOnClickListener(new OnClickListener() { 	        
            @Override
            public void onClick(View v) {
            	ACCommentsReadFragment.this.clickedRightButton();
            }
        });
		
        // Created here and cleared on every resume, so the list object outlives each reload while
        // its contents are replaced.
        jsonlist = new ArrayList<HashMap<String,String>>();
	    hashmapadapter = new HashMapAdapter(getActivity(), R.layout.row_comments1, jsonlist);
	    
	    mListView = (ListView) view.findViewById(R.id.mListview);  
	    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
	    // Inflated without a parent, because the ListView attaches it itself when it is added as a
	    // header.
	    View listViewHeader = inflater2.inflate(R.layout.fragment_comments_read_header, null, false);
	    
	    TextView tvheader = (TextView)listViewHeader.findViewById(R.id.textview2);
	    if (myNews != null) {
	    	tvheader.setText(myNews.getTitle()); 
	    	ImageView img = (ImageView)listViewHeader.findViewById(R.id.ab2_kommentareverfassen);
	    	img.setClickable(true);
	    	img.setOnClickListener(new OnClickListener() { 	        
	    		@Override
	    		public void onClick(View v) {
	    			if (myNews != null) {
	    				ACCommentsReadFragment.this.openCommentsWriteActivity(myNews.getNews_id());
	    			}
	    		}
	    	});
	    }
	    
	    // The header is added before setAdapter, as older Android versions require. Because of the
	    // header, the ListView wraps the adapter in a HeaderViewListAdapter, which is why later
	    // code unwraps getAdapter() to reach HashMapAdapter.
	    mListView.addHeaderView(listViewHeader);
	    mListView.setAdapter(hashmapadapter);
	    
		return view;
		
	}//end onCreateView
	

	@Override
    public void onResume() {
		super.onResume();
		
		
		// The category is looked up again on every resume, and its ivw20 value, when present, is
		// logged as a view-appeared event.
		myCategory = this.getCategoryToNewsId(this.news_id);
		if (myCategory.getIvw20() != null) {
	        IOLSession.logEvent(IOLEventType.ViewAppeared,  myCategory.getIvw20(), "");
		}
        
        Log.i("IVW", "Nummer: " + myCategory.getIvw20());
		
		loadAd();
		
		// google analytics
        tracker.setScreenName("KommentareLesen");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        
        // correctNewsId is the id placed in the download URL, derived from news_id.
        correctNewsId = this.stripNewsId(this.news_id);
        // Clearing the offset and the rows before loadData makes each resume start again from the
        // first page. Rows loaded earlier, for example before a comment was written, are therefore
        // not duplicated.
        this.lastIdString = "";
        hashmapadapter.jsonlist.clear();
	    ((HashMapAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                
        this.loadData();  
		
	}//end onResume
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancelling the download means AsyncTask calls onCancelled instead of onPostExecute, so
		// no rows are added and no further page is started while paused.
		dl.cancel(true);
		
	}//end onPause
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    // The host must implement OnHeaderButtonClickedListener; otherwise the cast fails and is
	    // rethrown with a message naming the activity.
	    try {
	        listener = (OnHeaderButtonClickedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implemenet ACNewsRubrikenFragment.OnHeaderButtonClickedListener");
	    }
	}//end onAttach
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Disconnect db handler
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	public void clickedLeftButton() {
		listener.buttonClicked(1);
	}//end clickedLeftButton
	 
	public void clickedRightButton() {
		// Once headerButtonClicked is true, further taps are ignored while the flag stays set.
		if (headerButtonClicked == false)  {
			headerButtonClicked = true;
			
			listener.buttonClicked(2);
		}
	}//end clickedRightButton
	
	
	/**
	 * Cancels any running download and requests a page of comments sorted newest first. When
	 * lastIdString holds a top-level id, for example 42, the URL gets "&offset=42" to continue
	 * after that comment.
	 */
	public void loadData() {
		
        if (dl != null)  {
	        dl.cancel(true);
        }
        
        String url = "http://www.news-portal.example/cms/articlecomments?sort=newest&articleId=" + correctNewsId;
        
        if (this.lastIdString.length() > 0) {
        	url = url + "&offset=" + this.lastIdString;
        }
    
        Log.e("DEBUG", url);
        
        dl = new CommentsDownloader();
        dl.execute(url);
        
	}//end loadData
    
    /**
     * Walks from the end of the list back to the nearest top-level entry. With depths [0,1,1,0,1]
     * for ids a to e, it picks d and skips the trailing reply e. An empty list, or one with no
     * depth-0 entry, leaves lastIdString unchanged.
     */
    public void findLastIdString() { 
    	int i = 0;
    	
    	if (jsonlist.size() > 0) {
    		for (i=jsonlist.size()-1;i>-1;i--) {
    			int depth = Integer.parseInt(jsonlist.get(i).get("depth"));
    			if (depth == 0) {
    			  this.lastIdString = jsonlist.get(i).get("id");
    			  break;
    			}
    		}
    	}
    	
    }//end findLastIdString
	
	/**
	 * Passes empty main and parent comment ids, unlike antworten. Any host that is not
	 * MainActivity is cast to OneViewActivity.
	 */
	public void openCommentsWriteActivity(String _news_id) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity)this.getActivity()).startCommentsWriteActivity(_news_id, "", "");
		} else {
			((OneViewActivity)this.getActivity()).startCommentsWriteActivity(_news_id, "", "");
		}
	}//end openCommentsWriteActivity
	
	 
    /**
     * A single row type, so every recycled view can take any position; visual differences come
     * only from the depth-based branches in getView.
     */
    public class HashMapAdapter extends ArrayAdapter<HashMap<String, String>> {

        public ArrayList<HashMap<String, String>> jsonlist;

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public HashMapAdapter(Activity context, int resource, ArrayList<HashMap<String, String>> jsonlist) {
            super(context, resource, jsonlist);
            this.jsonlist = jsonlist;
            
        }
        

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The position is relative to the wrapped adapter; HeaderViewListAdapter has already
            // subtracted the header row, so 0 is the first comment.
            HashMap<String, String> map = jsonlist.get(position);

            // On first use the row is inflated and its child views are cached in a ViewHolder
            // stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
            	
                LayoutInflater layoutInflater = (LayoutInflater)ACCommentsReadFragment.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.row_comments1, null);
                holder = new ViewHolder();
                
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.created = (TextView) convertView.findViewById(R.id.created);
                holder.rating = (TextView) convertView.findViewById(R.id.rating);
                holder.author = (TextView) convertView.findViewById(R.id.author);
                holder.imvPic = (ImageView) convertView.findViewById(R.id.imvPic);
                holder.imvPfeilunten = (ImageView) convertView.findViewById(R.id.imvPfeilunten);
                holder.lineViewTop = (LinearLayout) convertView.findViewById(R.id.lineViewTop);
                holder.lineViewBottom = (LinearLayout) convertView.findViewById(R.id.lineViewBottom);
                holder.antwortan = (TextView) convertView.findViewById(R.id.antwortan);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
                holder.rlanz = (RelativeLayout) convertView.findViewById(R.id.rlanz);
                
                holder.imvDislike = (ImageView) convertView.findViewById(R.id.imvDislike);
                holder.imvDislike.setClickable(true);
                holder.imvLike = (ImageView) convertView.findViewById(R.id.imvLike);
                holder.imvLike.setClickable(true);
                holder.imvAntworten = (ImageView) convertView.findViewById(R.id.imvAntworten);
                holder.imvAntworten.setClickable(true);
                
                convertView.setTag(holder);
                
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }
 
            // Listeners are bound again on every call because a recycled row may now show another
            // position. The captured position indexes hashmapadapter.jsonlist.
            holder.imvDislike.setOnClickListener(new OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	        	ACCommentsReadFragment.this.dislike(position);
    	        }
    	    });
            
            holder.imvLike.setOnClickListener(new OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	        	ACCommentsReadFragment.this.like(position);
    	        }
    	    }); 
            
            holder.imvAntworten.setOnClickListener(new OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	        	ACCommentsReadFragment.this.antworten(position);
    	        }
    	    }); 
           
            if (map != null) {
	            
            	// Depth 0 is a top-level comment with the article icon and a white background. Any
            	// depth above 0 is a reply with a grey background, a red author, and an "Antwort
            	// an" line naming the parent's author.
            	if (Integer.parseInt(map.get("depth")) == 0) {
            		holder.imvPic.setBackgroundResource(R.drawable.iconpersonartikel);
            		holder.imvPfeilunten.setVisibility(View.INVISIBLE);
            		holder.lineViewTop.setVisibility(View.VISIBLE);
            		holder.antwortan.setVisibility(View.GONE);
            		holder.antwortan.setText("");
                    
            		holder.author.setTextColor(getResources().getColor(R.color.black));
            		holder.container.setBackgroundColor(getResources().getColor(R.color.white));
            		holder.rl1.setBackgroundColor(getResources().getColor(R.color.white));
                    
            	} else if (Integer.parseInt(map.get("depth")) > 0) {
            		holder.imvPic.setBackgroundResource(R.drawable.iconpersonkommentar);
            		holder.imvPfeilunten.setVisibility(View.VISIBLE);
            		holder.lineViewTop.setVisibility(View.INVISIBLE);
            		holder.antwortan.setVisibility(View.VISIBLE);
            		String antan = findeAnwortAnFuerMap(map);
            		holder.antwortan.setText("Antwort an:\n" + antan);
            		
            		holder.author.setTextColor(getResources().getColor(R.color.azrot));
            		holder.container.setBackgroundColor(getResources().getColor(R.color.azgrau1));
            		holder.rl1.setBackgroundColor(getResources().getColor(R.color.azgrau1));
            		
            		// Hides the bottom line under the last reply of a thread, as decided by
            		// lineViewNeedsHiding.
            		if (lineViewNeedsHiding(position)) {
            			holder.lineViewBottom.setVisibility(ViewGroup.INVISIBLE);
                	} else {
                		holder.lineViewBottom.setVisibility(ViewGroup.VISIBLE);
                	}
            	}
            	
            	// Below API level 9, the rating area and the like and dislike images are hidden.
            	int android_version = android.os.Build.VERSION.SDK_INT;
        		if (android_version < 9) { 
        			holder.rlanz.setVisibility(View.INVISIBLE);
        			holder.imvDislike.setVisibility(View.INVISIBLE);
                	holder.imvLike.setVisibility(View.INVISIBLE);
        		}
            	
            	// The text holds HTML and is rendered with Html.fromHtml; newline entities were
            	// already turned into spaces when the comment was parsed.
            	holder.text.setText(Html.fromHtml(map.get("text")));
                
                // created is read as milliseconds since the epoch and shown as day.month.year, a
                // vertical bar, hours:minutes, then "Uhr".
                String date = getDate(Long.parseLong(map.get("created")), "dd.MM.yyyy | HH:mm");
                holder.created.setText(date+" Uhr");
                
                // rating may be fractional and is truncated toward zero, so "3.7" shows 3 and
                // "-1.5" shows -1.
                int myInt = (int)Float.parseFloat(map.get("rating"));
                holder.rating.setText(""+myInt);

                holder.author.setText(Html.fromHtml(map.get("author")));

            }

            return convertView;
        }
        
    }//end extension HashMapAdapter
    
    /**
     * Returns true when position is the last row or the next row is top-level, which is the end of
     * a reply group. With depths [0,1,1,0], position 2 gives true because the next depth is 0, and
     * position 1 gives false.
     */
    public boolean lineViewNeedsHiding(final int position) {
    	
    	boolean needsHiding = false;
    	
    	if (hashmapadapter.jsonlist.size() == position+1) {
    		needsHiding = true;
    	} else {
    		int depth = Integer.parseInt(hashmapadapter.jsonlist.get(position+1).get("depth"));
    		if (depth == 0) {
    			needsHiding = true;
    		}
    	}
    	
    	return needsHiding;
    	
    }//end lineViewNeedsHiding
    
    private static class ViewHolder {
        
    	public TextView text;
        public TextView created;
        public TextView rating;
        public TextView author;
        public ImageView imvPic;
        public ImageView imvPfeilunten;
        public LinearLayout lineViewTop;
        public LinearLayout lineViewBottom;
        public TextView antwortan;
        public RelativeLayout container;
        public RelativeLayout rl1;
        public RelativeLayout rlanz;
        public ImageView imvDislike;
        public ImageView imvLike;
        public ImageView imvAntworten;
        
    }//end extension ViewHolder
    
    
    /**
     * Sends a negative rating for the comment at position, using its id as contentId.
     */
    public void dislike(final int position) {
        if (ldl != null)  {
 	        ldl.cancel(true);
        }
        
        HashMap<String, String> map = hashmapadapter.jsonlist.get(position);
    	
    	String url = "http://www.news-portal.example/cms/rating?positive=false&contentId=" + map.get("id");
                 
        ldl = new LikeDislikeTask();
        ldl.execute(url);
         
    	
    }//end dislike
    
    /**
     * Same as dislike but with positive=true.
     */
    public void like(final int position) {  	
        if (ldl != null)  {
 	        ldl.cancel(true);
        }
        
        HashMap<String, String> map = hashmapadapter.jsonlist.get(position);
    	
    	String url = "http://www.news-portal.example/cms/rating?positive=true&contentId=" + map.get("id");
                 
        ldl = new LikeDislikeTask();
        ldl.execute(url);
         
        
    }//end like
    
    /**
     * The thread root is the comment itself at depth 0, otherwise its mainCommentId; the parent is
     * always the tapped comment. Tapping reply 7 in thread 3 sends main 3 and parent 7.
     */
    public void antworten(final int position) {
    	
    	String mainCommentId, parentCommentId;
        HashMap<String, String> m = hashmapadapter.jsonlist.get(position);
    	
    	int depth = Integer.parseInt(m.get("depth"));
    	if (depth == 0) {
    		mainCommentId = m.get("id");
    	} else {
    		mainCommentId = m.get("mainCommentId");
    	}
    	parentCommentId = m.get("id");
    	
    	if (getActivity() instanceof MainActivity) {
    		((MainActivity)this.getActivity()).startCommentsWriteActivity(news_id, mainCommentId, parentCommentId);
    	} else {
    		((OneViewActivity)this.getActivity()).startCommentsWriteActivity(news_id, mainCommentId, parentCommentId);
    	}
    	
    }//end antworten
    
    
    public class LikeDislikeTask extends AsyncTask <String, Void, Boolean> {
		
    	@Override
		protected Boolean doInBackground(String... urls) {
	    	  
    		// With no URL the result is false, which is shown with the same message as a rejected
    		// rating.
    		Boolean suc = false;
			if(urls.length != 0)
			{
				suc =  callUrl(urls[0]);
			}
			
			return suc;
		}//end doInBackground
		

		@Override
		protected void onPostExecute(Boolean suc) {
			
			// the screen may have been left while the rating was sent
			if (!isAdded()) {
				return;
			}
			// Every false result, whether a non-200 status or an exception in callUrl, shows the
			// already-rated message.
			if (suc) {
				Toast.makeText(ACCommentsReadFragment.this.getActivity().getBaseContext(), "Vielen Dank f\u00fcr Ihre Bewertung. Es kann bis zu 10 Minuten dauern, bis Ihre Bewertung freigeschaltet wird.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ACCommentsReadFragment.this.getActivity().getBaseContext(), "Sie haben den Inhalt bereits bewertet.", Toast.LENGTH_LONG).show();
			}
			
		}//end onPostExecute
		
		
		/**
		 * Counts only HTTP 200 as success. Any exception while connecting is caught and reported
		 * as false.
		 */
		public Boolean callUrl(String urlString) {
	  	    Boolean suc;	
	  	    
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setUseCaches(true);
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();
				
				suc = httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
				httpConnection.disconnect();
				
			} catch (Exception ex) {
				suc = false;
				ex.printStackTrace();
			}
			return suc;
		}
    	
    }//end extension LikeDislikeTask
    
    
    /**
     * doInBackground fetches and parses one page off the UI thread; onPostExecute appends the rows
     * on the UI thread and may start the next page.
     */
    public class CommentsDownloader extends AsyncTask<String, Void, JSONArray> {
        String TAG = CommentsDownloader.class.getSimpleName();
        
        @Override
        protected void onPostExecute(JSONArray ents) { 
        	
        	
        	// ents is null when the request failed or the body was not a JSON array; then nothing
        	// is added and paging stops.
        	if(ents != null)
        		{
        		
        		
        		// Array elements that are not objects are skipped.
        		for(int i = 0; i < ents.length(); i++)
        		{
        		   JSONObject object = ents.optJSONObject(i);
        		   if (object != null) {
        			  addJSONObjectToList(object);
        		   }
        		   
        		}
        		
        		((HashMapAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        		// load the next page starting after the last top-level comment
        		findLastIdString();
        		// Paging continues while the page had entries and a top-level id was found. It
        		// ends when the server returns an empty array or the request fails.
        		if ((ents != null) && (ents.length() > 0) && (lastIdString.length() > 0)) {
        			loadData();
        		}
        		
        		
        	} 
        }
        
        
        /**
         * Adds this comment, then its children through parseAllObjectsForObject, which calls back
         * here. The list is therefore built depth-first in pre-order: each comment comes before
         * its replies, and each reply before its own replies.
         */
        protected void addJSONObjectToList(JSONObject object) {
        	
        	HashMap<String, String> map = new HashMap<String, String>();
        	try {
        		
        		map.put("id", object.getString("id"));
        		
	            map.put("title", object.getString("title"));
	            
	            String strippedString = object.getString("text");
	            // "&#10;" is the HTML character reference for a line feed. Replacing it with a
	            // space keeps it from reaching Html.fromHtml as a break.
	            strippedString = strippedString.replace("&#10;", " ");
	            
	            Log.e("DEBUG", strippedString);
	            
	            map.put("text", strippedString);
	            
	            map.put("created", object.getString("created"));
	            
	            map.put("mainCommentId", object.getString("mainCommentId"));
	            map.put("parentCommentId", object.getString("parentCommentId"));
	            map.put("rating", object.getString("rating"));
	            map.put("author", object.getString("author"));
	            map.put("depth", object.getString("depth"));
	            
            } catch (JSONException e) {
            	// a comment lacking a field is left out, as the list needs them all
            	e.printStackTrace();
            	return;
			}
        	
        	// Children are visited only after the map is added, so a comment with a missing field
        	// drops its whole subtree.
        	hashmapadapter.jsonlist.add(map);
        		
     	   
     	   parseAllObjectsForObject(object);
     	   
        }
        
        
        @Override
        protected JSONArray doInBackground(String... params) {
            // Stays null on any failure, which onPostExecute treats as the end of loading.
            JSONArray ents = null;
            HttpClient client = new DefaultHttpClient();
            try {

                HttpGet method = new HttpGet(params[0]);

                HttpResponse resp = client.execute(method);

                String json = EntityUtils.toString(resp.getEntity(), "UTF-8");

                ents = new JSONArray(json);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The client's connections are shut down on both success and failure.
                client.getConnectionManager().shutdown();
            }
			return ents;

        }
        
        
        /**
         * children may be an array of objects, a single object or absent. When it is absent, get
         * throws, obch stays null and nothing is added. A JSON null or any other type is only
         * logged.
         */
        protected void parseAllObjectsForObject(JSONObject ob) {
        	
        	// Kinder durchgreifen
		    Object obch = null;
        	try {
			   obch = ob.get("children");
        	} catch (JSONException e) {
				e.printStackTrace();
			}
			if(obch != null)
			   {
			   if (obch instanceof JSONArray) {
				   for(int i = 0; i < ((JSONArray) obch).length(); i++)
				   {
				   // Each element is checked as an object before it is added; other elements are
				   // logged and skipped.
				   Object obj = ((JSONArray) obch).opt(i);
				   JSONObject obch2 = ((JSONArray) obch).optJSONObject(i);
				   
				   // Map erzeugen
				   if (obj instanceof JSONObject)
					   addJSONObjectToList(obch2);
				   else Log.e("Error parsing JSON", "Error parsing JSON");
				   }

			
			   } else if (obch instanceof JSONObject) {
		    	   // Map erzeugen
		    	   addJSONObjectToList((JSONObject) obch);
			   
			   } else Log.e("Error parsing JSON", "Error parsing JSON");
			   
			  }
        	
        	
        }//end parseAllObjectsForObject
        

    }//end extension CommentsDownloader
    

    /**
     * Searches the loaded comments for the parent id, ignoring case, and returns that comment's
     * author. If the parent is not loaded, for example on a page not yet fetched, it returns an
     * empty string.
     */
    public String findeAnwortAnFuerMap(final HashMap<String, String> map) {

    	String parId = map.get("parentCommentId");
    	for (HashMap<String, String> m : hashmapadapter.jsonlist) {
    		if (parId.equalsIgnoreCase(m.get("id"))) {
    			return m.get("author");
    		}
    	}
    	
    	return "";
    	
    }//end findeAnwortAnFuerMap
    
    
    /**
     * SimpleDateFormat and Calendar use the device's default locale and time zone, so the same
     * timestamp can show different times on different devices.
     */
    public String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        
        // Create a calendar object that will convert the date and time value in milliseconds to date. 
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(milliSeconds);
         return formatter.format(calendar.getTime());
    }//end getDate
	
}
