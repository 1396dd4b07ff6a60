/*
 * Builds a slide-in navigation list from one MergeAdapter holding, in order, a header view, a
 * button, the top-level category rows from loader 0, a push-toggle entry, a bookmarks entry and
 * four link entries. Tapping a category with more than one subcategory starts loader 1, and its
 * result replaces the list's adapter with detailAdapter. Tapping row 0 there switches back and
 * restores the saved scroll state, while a long click toggles a subcategory's
 * isSubAndShowInNewsStream flag and reloads the detail list. Which adapter the ListView currently
 * holds is the mode that both click listeners and all loader callbacks test. onCreateView must set
 * mListView before onActivityCreated builds the adapters; secondPartOfSetup, run at once or after
 * the first-start push dialog, attaches them and starts loader 0, and each finished category
 * download restarts loader 0.
 */
package de.ralberex.az;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.ACCategory;
import de.ralberex.az.data.ACNavigationObjekt;
import de.ralberex.az.data.DatabaseHelper;
import de.ralberex.az.data.SimpleCursorLoader;
import de.ralberex.az.data.XMLTaskGetCategories;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loader id 0 loads the top-level categories and id 1 loads the subcategories of one category; the
 * download callback refreshes loader 0.
 */
public class ACCategoryNavigationFragment extends BasicFragment implements XMLTaskGetCategories.OnCategoryDownloadTaskCompleted, LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Category section inside mergeadapter; it gets its cursor from loader 0.
	 */
	private ACCategoryCursorAdapter mAdapter;
	private ListView mListView;
	/**
	 * Created and executed in onResume, cancelled in onPause.
	 */
	private XMLTaskGetCategories dl;
	/**
	 * Set directly as the ListView's adapter in place of mergeadapter while subcategories are
	 * shown.
	 */
	private ACCategoryDetailCursorAdapter detailAdapter;
	MergeAdapter mergeadapter = null;
	
	/**
	 * One-row cursor put ahead of the subcategory rows so that position 0 of the detail list is a
	 * header with the parent's name.
	 */
	private MatrixCursor firstRow;
	/**
	 * Set when a category with subcategories is tapped; the name labels the header and overview
	 * rows, and the id lets a long click reload the same detail list.
	 */
	private String temp_top_cat_name,temp_top_cat_id;
	/**
	 * Lets startLoaderForDetail use initLoader only once and restartLoader afterwards, because
	 * initLoader keeps an existing loader and ignores new arguments.
	 */
	boolean startedDetailLoader = false;
    /**
     * Scroll state of the category list, saved in onLoadFinished while mergeadapter is shown and
     * restored when leaving the detail list.
     */
    private Parcelable mstate;
    /**
     * The hosting activity, read by the dialog listener and the push toggle after
     * onActivityCreated.
     */
    Context ctx;
    
    /*
     * Builds the merge adapter (header view, button to change categories, cursor adapter for categories).
     * On first start the user is asked whether push should be enabled, afterwards the rest of the setup runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ctx = getActivity();
        // Starts with a null cursor; loader 1 supplies data later.
        detailAdapter = new ACCategoryDetailCursorAdapter(getActivity(),null,true,getHelper());
    
        
        // The order of the adds fixes the row positions: header view first, then the button, then
        // the categories, with the navigation groups appended later in secondPartOfSetup.
        mergeadapter = new MergeAdapter();
        ImageButton btn = buildButton();
        
        View rubrikenview = buildLayout();
        // The true flag marks the header and the button as enabled rows.
        mergeadapter.addView(rubrikenview, true);
        mergeadapter.addView(btn,true);
        
        mAdapter = new ACCategoryCursorAdapter(getActivity(),null,true,getHelper());
        
        mergeadapter.addAdapter(mAdapter);
        
        SharedPreferences prefs = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The flag defaults to false, so a fresh install sees the dialog once; the listener stores
        // true whichever button is pressed.
        boolean user_has_seen_push_enabled_dialog = prefs.getBoolean("user_has_seen_push_enabled_dialog", false);
        if(!user_has_seen_push_enabled_dialog){
      
        	// Both buttons share this listener and are told apart by which.
        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {
        	    	
        	    	SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
    				SharedPreferences.Editor editor = pref.edit();
    				// This put is saved only by the commit inside a case; because the dialog is
    				// not cancelable and has just these two buttons, one case always runs.
    				editor.putBoolean("user_has_seen_push_enabled_dialog", true);
        	    	
        	        switch (which){
        	        case DialogInterface.BUTTON_POSITIVE:
        	            editor.putBoolean("pushenabled",true);
        	            editor.commit();
        	            break;

        	        case DialogInterface.BUTTON_NEGATIVE:
        	        	editor.putBoolean("pushenabled",false);
        	        	editor.commit();
        	            break;
        	        }
        	        //continue with the rest of the setup
        	        secondPartOfSetup();
        	    }
        	};

        	
        	// Setup is held until a button is pressed, so the list has no adapter while the dialog
        	// is open.
        	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        	builder.setMessage(getString(R.string.push_first_message)).setPositiveButton(getString(R.string.push_pos), dialogClickListener)
        	    .setNegativeButton(getString(R.string.push_neg), dialogClickListener).setCancelable(false).show();
        	
    	}else{
    		secondPartOfSetup();
    	}
        
    } 
    /*
     * Fill the rest of the list
     * Set ClickListener
     * Set Category Name which was clicked
     * Start loaders
     */
    public void secondPartOfSetup(){
    	// Appends the navigation groups after the category adapter so that they appear below the
    	// categories.
    	setupRestOfListMergerAdapter();
    	mListView.setAdapter(mergeadapter);
        
        mListView.setLongClickable(true);
            
        // Long clicks act only in detail mode; returning true consumes every long click, so no
        // normal click follows it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        	
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.v("long clicked","pos: " + pos);
				if(mListView.getAdapter() == detailAdapter){
					// Position 0 is the synthetic header row and has no subcategory to toggle.
					if(pos != 0){
						Cursor cursor = detailAdapter.getCursor(); 
						// The list has no header views of its own, so a list position equals the
						// merged cursor position.
						cursor.moveToPosition(pos);
						changeCategoryStateForID(cursor.getString(cursor.getColumnIndex("category_id")));
						// Reloads the same parent's subcategories so that the changed flag shows
						// as an icon.
						startLoaderForDetail(temp_top_cat_id);
					}
					
				}
				return true;
			}
   	
        	
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	
				if(mListView.getAdapter() == mergeadapter){
					
					// getItem returns an ACNavigationObjekt for footer rows and the moved category
					// cursor for category rows; the header view and the button match neither
					// branch.
					Object item = mergeadapter.getItem(position);
					MainActivity mainActivity = (MainActivity) getActivity();
					/*
					 * Check if NavigationObjekt or Cursor with category
					 * NavigationObjekt only contained in Footer, rest are categories (check below)
					 * NavigationObjekt type 2 is push
					 */
					if(item instanceof ACNavigationObjekt){
						 ACNavigationObjekt ob = (ACNavigationObjekt) item;
						 // Type 0 opens the entry's link in a web view, and type 1 opens the
						 // bookmarks.
						 if(ob.getType() == 0){
							 mainActivity.swapToWebViewFragment(ob.getName(),ob.getLink());
						 }
						 if(ob.getType() == 1){
							 mainActivity.swapToBookmarkedViewFragment();
						 }
						 if(ob.getType() == 2){
							 //Toggle push setting and restart the activity
							 SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
							 // Defaults to true, as in setupRestOfListMergerAdapter, so an unset
							 // value counts as enabled in both places.
							 boolean pushenabled = pref.getBoolean("pushenabled", true); 
							 SharedPreferences.Editor editor = pref.edit();
							 ImageView imageV = (ImageView) view.findViewById(R.id.image);
							 TextView tv = (TextView) view.findViewById(R.id.title);
							 if(pushenabled == false){
								 editor.putBoolean("pushenabled", true);
								 tv.setText(ctx.getString(R.string.push_aktiv));
								 String uri = "drawable/iconpushon";
								 // Looks up the drawable by name at runtime, relative to the app's
								 // own package.
								 int imageResource = getResources().getIdentifier(uri, null,ctx.getPackageName());
								 Drawable image = getResources().getDrawable(imageResource);
								 imageV.setImageDrawable(image);
								 // finish and startActivity only schedule the restart, so
								 // execution continues to the commit below and the new value is
								 // stored before the list is rebuilt.
								 getActivity().finish();
		                		 startActivity(getActivity().getIntent());	
								 
							 }else{
								 editor.putBoolean("pushenabled", false);
								 tv.setText(ctx.getString(R.string.push_inaktiv));
								 String uri = "drawable/iconpush";
								 int imageResource = getResources().getIdentifier(uri, null,ctx.getPackageName());
								 Drawable image = getResources().getDrawable(imageResource);
								 imageV.setImageDrawable(image);
								 getActivity().finish();
		                		 startActivity(getActivity().getIntent());	  
								 
							 }
							 editor.commit();
						 }
					}else if(item instanceof Cursor){
					
					//check if cat has sub cats; getItem has moved the cursor to the tapped row
					Cursor cursor = mAdapter.getCursor(); 
					String _cat_id = cursor.getString(cursor.getColumnIndex("category_id"));
					
					ArrayList<ACCategory> mList = getSubCategoriesToCategory(_cat_id);
					// A category needs more than one subcategory to open the detail list; for
					// example, three open the list, while one or none open the category fragment
					// directly.
					if(mList.size()>1){
						
						//Alert dialog if first time in category detail view
						if(isFirstTime()){
							new AlertDialog.Builder(getActivity())
					        .setTitle("Bitte beachten")
					        .setMessage("Mit einem langen Klick f\u00fcgen Sie die einzelnen Rubriken zum Home-Screen hinzu. Auf die gleiche Art lassen sie sich auch wieder entfernen.")
					        .setPositiveButton(android.R.string.ok, null)
					        .setCancelable(false)
					        .create()
					        .show();
						}
						
						// Stored before the loader starts so that onLoadFinished and bindView can
						// use the name for the header row and the overview label.
						temp_top_cat_name = cursor.getString(cursor.getColumnIndex("name"));
						temp_top_cat_id = _cat_id;
						startLoaderForDetail(_cat_id);
					}else{
						Log.e("DEBUG", cursor.getString(cursor.getColumnIndex("showCategory")));
						mainActivity.swapFragment(cursor.getString(cursor.getColumnIndex("category_id")));
					}
					}
				}
				// The list switches to detailAdapter only once loader 1 finishes, so the tap that
				// starts the detail load does not reach this branch.
				if(mListView.getAdapter() == detailAdapter){
					// Row 0 is the parent header; tapping it restores the category list and the
					// scroll position saved before the detail list opened.
					if(position == 0){
						mListView.setAdapter(mergeadapter);
						mListView.onRestoreInstanceState(mstate);
						animateListView();
					}else{
						Cursor cursor = detailAdapter.getCursor();
						// Subcategories start at cursor position 1 because of the header row in
						// front of them.
						cursor.moveToPosition(position);
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.swapFragment(cursor.getString(cursor.getColumnIndex("category_id")));
					}
					
				}
			}
		});
		// Started only after the list has its adapter; the result fills mAdapter through
		// onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	super.onCreateView(inflater, container, savedInstanceState);
    	
        View view = inflater.inflate(R.layout.fragment_news_navigation_category, container, false);
        
		 TextView myTitle = ((TextView) view.findViewById(R.id.headerTextview));
	     myTitle.setText("Men\u00fc");
	     
	     // Kept here because onActivityCreated and the loader callbacks use it after this returns.
	     mListView = (ListView) view.findViewById(R.id.mListview);
        
        return view;
    	
    }


	@Override
    public void onDetach() {
        super.onDetach();
        // Releases the helper only if one was obtained; clearing the field keeps a later detach
        // from releasing it again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

	/*
	 * Toggle state for category Id
	 */
    public void changeCategoryStateForID(String id){
    	
    	ACCategory cat = getCategoryToCategoryId(id);
    	// Values of 0 become 1 and any other value becomes 0.
    	if(cat.getIsSubAndShowInNewsStream() == 0){
    		cat.setIsSubAndShowInNewsStream(1);
    	}else{
    		cat.setIsSubAndShowInNewsStream(0);
    	}
    	try {
			// On failure the trace is only printed; the detail reload that follows shows whatever
			// value is stored.
			databaseHelper.getCategoryDao().update(cat);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /*
     * Init the details loader, setup the bundle with category id
     */
    public void startLoaderForDetail(String _cat_id){
    	Bundle args = new Bundle();
        args.putString("cat_id", _cat_id);
        // The first request creates loader 1, and later requests replace it so that the new cat_id
        // takes effect.
        if(!startedDetailLoader){
        	startedDetailLoader = true;
    	getLoaderManager().initLoader(1, args, this);
        }else{
        getLoaderManager().restartLoader(1, args, this);	
        }
    	
    }
	
	private View buildLayout(){
		
		// Inflated without a parent because the MergeAdapter adds it to the list as a row.
		View v=LayoutInflater.from(getActivity()).inflate(R.layout.rubriken_header, null);
		
		return(v);
		
	}
	
	/**
	 * Returns true only on the very first call, since it stores RanBefore before returning.
	 */
	private boolean isFirstTime(){
	    boolean ranBefore = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
	      .getBoolean("RanBefore", false);
	    if (!ranBefore) {
	        // first time
	    	SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
	        editor.putBoolean("RanBefore", true);
	        editor.commit();
	    }
	    return !ranBefore;
	}
	
	/*
	 * Button - add button to the listview
	 */
	
	private ImageButton buildButton(){
		
		 ImageButton imgb = new ImageButton(getActivity());
	        
	        imgb.setBackgroundResource(R.drawable.buttonrubrikenaendern);
	        imgb.setOnClickListener(new View.OnClickListener() {

	        	@Override
	            public void onClick(View v) {
	        		MainActivity mainActivity = (MainActivity) getActivity();
	        		mainActivity.swapToCategoryFragment(1);
	            }

	           });
	        
	        // Converts 40 by 320 density-independent pixels to real pixels; at a density of 2.0
	        // that gives 80 by 640.
	        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
	        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
	        imgb.setLayoutParams(new ListView.LayoutParams(width,height));
	        
		return imgb;
	}
	
	
	/*
	 * Fill rest of listmergeadapter with services, favorites, information
	 */
	
	
	private void setupRestOfListMergerAdapter(){
	    // Each group has its own adapter, so each group's first row shows its own section header.
	    ArrayList<ACNavigationObjekt> list = new ArrayList<ACNavigationObjekt>();
    
    	 SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
    	 boolean pushenabled = pref.getBoolean("pushenabled", true); 
    	    	
    	 String pushtext = ctx.getString(R.string.push_aktiv);
    	 String pushimage = "iconpushon";
    	 if(pushenabled == false){
    		 pushtext = ctx.getString(R.string.push_inaktiv);
    		 pushimage = "iconpush";
    	 }
    	 // Type 2 marks the push toggle handled in the click listener; it has no link.
    	 list.add(new ACNavigationObjekt(pushimage,2,"SERVICE",pushtext,""));
         ACNavigationObjektAdapter adapter = new ACNavigationObjektAdapter(getActivity(), R.layout.row_nav_3, list);
         mergeadapter.addAdapter(adapter);
    	
    	
		ArrayList<ACNavigationObjekt> list2 = new ArrayList<ACNavigationObjekt>();
		list2.add(new ACNavigationObjekt("icongemerkteartikelslider",1,"FAVORITEN","Gemerkte Artikel",""));
        ACNavigationObjektAdapter adapter2 = new ACNavigationObjektAdapter(getActivity(), R.layout.row_nav_3, list2);
        mergeadapter.addAdapter(adapter2);
        
		
        ArrayList<ACNavigationObjekt> list3 = new ArrayList<ACNavigationObjekt>();
		// Type 0 entries open their link in the web view fragment.
		list3.add(new ACNavigationObjekt("iconhilfeslider",0,"INFORMATIONEN","Hilfe","http://content.example/app/content.php?ressort=hilfe&os=android"));
		list3.add(new ACNavigationObjekt("iconfeedbackapp",0,"INFORMATIONEN","Feedback zur App","http://content.example/app/content.php?ressort=feedback&os=android"));
		list3.add(new ACNavigationObjekt("iconkontaktslider",0,"INFORMATIONEN","Kontakt","http://content.example/app/content.php?ressort=kontakt&os=android"));
		list3.add(new ACNavigationObjekt("iconimpressumslider",0,"INFORMATIONEN","Impressum","http://content.example/app/content.php?ressort=impressum&os=android"));
        ACNavigationObjektAdapter adapter3 = new ACNavigationObjektAdapter(getActivity(), R.layout.row_nav_3, list3);
        mergeadapter.addAdapter(adapter3);
	}
	
	public final class ACNavigationObjektAdapter extends ArrayAdapter<ACNavigationObjekt>{

		private ArrayList<ACNavigationObjekt> navobjects;
		private Activity activity;

        @Override
        public int getViewTypeCount() 
        {
            // Every row uses row_nav_3, so any recycled view can be rebound.
            return 1;
        }
        @Override
        public int getItemViewType(int position)
        {
        	return 0;
        }
        
        public ACNavigationObjektAdapter(Activity a, int textViewResourceId, ArrayList<ACNavigationObjekt> _objs) {
            super(a, textViewResourceId, _objs);
            this.navobjects = _objs;
            this.activity = a;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            ACNavigationObjekt o = this.navobjects.get(position);
            
            if (convertView == null) {
                LayoutInflater vi = 
                                  (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.row_nav_3, null);
                    
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.header = (TextView) convertView.findViewById(R.id.headertitle);
                	holder.image = (ImageView) convertView.findViewById(R.id.image);
                	convertView.setTag(holder);
            }else{
             	holder = (ViewHolder) convertView.getTag();
            	// Clears the old icon of a recycled row before the new one is set.
            	holder.image.setImageResource(android.R.color.transparent);
 	        }
            
            RelativeLayout rel = (RelativeLayout) convertView.findViewById(R.id.rellay);
            // Only the group's first row shows the section header block; in the four-item link
            // group, only the first entry shows it.
            if(position == 0){
            	rel.setVisibility(View.VISIBLE);
            }else{
            	rel.setVisibility(View.GONE);
            }
            
 	        if(o != null){
            
 	            holder.title.setText(o.getName());
	            holder.header.setText(o.getHeadername());
	    	        
          	  String uri = "drawable/"+o.getIconname();
          	  int imageResource = getResources().getIdentifier(uri, null, activity.getPackageName());
          	  Drawable image = getResources().getDrawable(imageResource);
          	  holder.image.setImageDrawable(image);
             }
            
        return convertView;
        }
        
        private class ViewHolder {
            public TextView header;
			private ImageView image;
			TextView title;  
        }
    }
	

	
	/**
	 * Shows the top-level categories with row layouts that alternate by position.
	 */
	public final class ACCategoryCursorAdapter extends CursorAdapter{
		
		private Context mContext;

		public ACCategoryCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mContext = context;
		}

		public ACCategoryCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
		}
		public ACCategoryCursorAdapter(Context context, Cursor c,
				boolean autoRequery, DatabaseHelper _databasehelper) {
			super(context, c, autoRequery);
			mContext = context;
		}
		
		public class ViewHolder {
			TextView title;
			ImageView image;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Even positions give type 0 and odd positions give type 1, matching newView, so
			// recycled rows keep the right layout; positions 0, 2 and 4 use row_nav_1.
			return position % 2 ==0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View v;
			// The cursor is already moved to the row being created, so its parity matches
			// getItemViewType.
			if(cursor.getPosition() % 2 == 0){
				v = LayoutInflater.from(mContext).inflate(R.layout.row_nav_1, parent, false);
			}else{
				v = LayoutInflater.from(mContext).inflate(R.layout.row_nav_2, parent, false);
			}
			
			
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.image = (ImageView) v.findViewById(R.id.image);
			v.setTag(holder);
			
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			int type = cursor.getPosition();
			RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rellay);
			if(type == -1){
				rel.setVisibility(View.VISIBLE);
			}else{
				rel.setVisibility(View.GONE);
			}
			
			String name = cursor.getString(cursor.getColumnIndex("name"));
			viewHolder.title.setText(name);  
			// Reset first because a recycled row may still carry the expand icon.
			viewHolder.image.setImageResource(android.R.color.transparent);
			String _cat_id = cursor.getString(cursor.getColumnIndex("category_id"));
			// Queries the subcategories for each bound row; the expand icon uses the same
			// more-than-one rule as the click handler.
			ArrayList<ACCategory> mList = getSubCategoriesToCategory(_cat_id);
			
			if(mList.size()>1){
			  String uri = "drawable/buttonrubrikeingeklappt";
			  int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
			  Drawable image = getResources().getDrawable(imageResource);
			  viewHolder.image.setImageDrawable(image);
				
			}

		}
	}
	/**
	 * Shows the detail list, with the synthetic header at position 0 and subcategories in
	 * row_nav_3 after it.
	 */
	public final class ACCategoryDetailCursorAdapter extends CursorAdapter{
		
		private Context mContext;

		public ACCategoryDetailCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mContext = context;
		}

		public ACCategoryDetailCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
		}
		public ACCategoryDetailCursorAdapter(Context context, Cursor c,
				boolean autoRequery, DatabaseHelper _databasehelper) {
			super(context, c, autoRequery);
			mContext = context;
		}
		
		public class ViewHolder {
			TextView title;
			ImageView image;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Only the header row has type 0, so it is never recycled into a subcategory row.
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View v;
			if(cursor.getPosition() == 0){
				v = LayoutInflater.from(mContext).inflate(R.layout.row_nav_1, parent, false);
			}else{
				v = LayoutInflater.from(mContext).inflate(R.layout.row_nav_3, parent, false);				
			}
			
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.image = (ImageView) v.findViewById(R.id.image);
			v.setTag(holder);
			
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			int type = cursor.getPosition();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			viewHolder.title.setText(name); 
			RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rellay);
			// Position 0 is the firstRow header: its block is shown with the collapse-style icon.
			if(type == 0){
				
				rel.setVisibility(View.VISIBLE);
				String uri = "drawable/buttonrubrikausgeklappt";
				int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
				Drawable image = getResources().getDrawable(imageResource);
				viewHolder.image.setImageDrawable(image);
			}else{
				//Uebersicht
				if(name.equalsIgnoreCase(temp_top_cat_name))
				viewHolder.title.setText(temp_top_cat_name + " - \u00dcbersicht");
				rel.setVisibility(View.GONE);	
				
				viewHolder.image.setImageResource(android.R.color.transparent);
				// A value of 1 shows the selected icon; any other value leaves the row
				// transparent.
				int active = cursor.getInt(cursor.getColumnIndex("isSubAndShowInNewsStream"));
				
				if(active == 1){
				  String uri = "drawable/buttonrubrikausgewaehlt";
				  int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
				  Drawable image = getResources().getDrawable(imageResource);
				  viewHolder.image.setImageDrawable(image);
			  	}
			}
		}
	}

	@Override
	public void onResume() {
		// Prevents a second download while one is still running; the callback and onPause clear
		// the flag.
		if(!updatingDatabase){
			updatingDatabase = true;
			dl = new XMLTaskGetCategories(this, getHelper());
			dl.execute(new String[]{getCategoryUpdateURL()});
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		dl.cancel(true);
		// cleared so the next onResume downloads again
		updatingDatabase = false;
		super.onPause();
	}

	@Override
	public void onCategoryDownloadTaskCompleted(List<ACCategory> cats) {
		// The downloaded list is not used here; restarting loader 0 rereads the updated database,
		// and this happens only while the fragment is attached.
		updatingDatabase = false;
		if(isAdded()){
			getLoaderManager().restartLoader(0, null, this);	
		}		
	}
	


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		SimpleCursorLoader loader;
		if(id == 1){
			// The id comes from the bundle built in startLoaderForDetail; loader 0 gets null args.
			String _cat_id = args.getString("cat_id");
			loader = new ACCategoryCursorDetailLoader(getActivity(),getHelper(),_cat_id);
			
		}else{
			loader = new ACCategoryCursorLoader(getActivity(),getHelper());
		}
        return loader;
		
	}
	/**
	 * Counts completions of both loaders together; only the second completion skips the fade, and
	 * every later one fades again.
	 */
	int finishedLoads = 0;
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		finishedLoads++;

	    // Save the state of the category list here, to return to it from the detail list
	    if(mListView.getAdapter() == mergeadapter)
	    mstate = mListView.onSaveInstanceState();
	    
		int id = loader.getId();
		//left side category overview is loaded
		if(id == 0){
			if(mListView.getAdapter() == mergeadapter)
			mAdapter.swapCursor(data);
			
			// A category reload that arrives during the detail view returns the user to the
			// category list.
			if(mListView.getAdapter() == detailAdapter){
			mListView.setAdapter(mergeadapter);
			mAdapter.swapCursor(data);
			}
		}
		//right details of subcategories are loaded
		if(id == 1){
			
			if(mListView.getAdapter() == mergeadapter)
			mListView.setAdapter(detailAdapter);
			
			// Example: with three subcategories the merged cursor has four rows, and positions 1
			// to 3 are the subcategories.
			firstRow = new MatrixCursor(new String[] {"_id", "name"});
			firstRow.addRow(new String[]{"-1",temp_top_cat_name});
			Cursor[] cursors = {firstRow, data};
			Cursor extendedCursor = new MergeCursor(cursors);
			
			detailAdapter.swapCursor(extendedCursor);
		}
		
		if(finishedLoads != 2){
			animateListView();		
		}
	}
	
	public void animateListView(){
		//ANIMATION
		AnimationSet set = new AnimationSet(true);
		// Each row fades in over 400 ms, and the 0.02 delay staggers successive rows by 8 ms,
		// which is 0.02 of 400; it applies on the list's next layout.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		    animation.setDuration(400);
		    set.addAnimation(animation);
		LayoutAnimationController controller =
		    new LayoutAnimationController(set, 0.02f);
		mListView.setLayoutAnimation(controller);
		//ANIMATION
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		// Clears the cursor of whichever adapter is currently shown, regardless of which loader
		// was reset.
		if(mListView.getAdapter() == mergeadapter)
		mAdapter.swapCursor(null);
		if(mListView.getAdapter() == detailAdapter)
		detailAdapter.swapCursor(null);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	      // Only logs the change in visibility; no other state depends on it.
	      super.setUserVisibleHint(isVisibleToUser);
	      if (isVisibleToUser) {
	        Log.e("CTFRAG", "visible frag");
	      } else {
	    	  Log.e("CTFRAG", "not visible frag");
	      }
	}
   
}
