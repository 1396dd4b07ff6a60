/*
 * Shows one fragment at a time in a single container, picking which one from the int "fragid"
 * extra of the launching intent and passing the matching string extras on as fragment arguments.
 * The start…Activity methods build intents that relaunch this same activity with a fragid and
 * extras. Each navigation step therefore becomes a new instance, and its onCreate routes to one of
 * the swapTo…Fragment methods. A database helper is held from onCreate to onDestroy, and
 * IOLSession start and stop calls bracket onStart and onStop. Header button clicks arrive through
 * buttonClicked.
 */
package de.ralberex.az;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.DatabaseHelper;
import de.infonline.lib.IOLSession;

public class OneViewActivity extends FragmentActivity implements BasicFragment.OnHeaderButtonClickedListener {


	/**
	 * Null until getHelper first runs, and null again once onDestroy has released it.
	 */
	protected DatabaseHelper databaseHelper;
	/**
	 * Holds -1 when the intent carries no "fragid"; the values 1 to 6 each select one fragment in
	 * onCreate, and any other value leaves the container empty.
	 */
	private int act_with_fragid;
	
	/**
	 * Acquires the shared OrmLite helper only on the first call and caches it, so repeated calls
	 * take no extra reference; this single acquire is what the one releaseHelper call in onDestroy
	 * balances.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_oneview);
		
		// Called here so the helper is held for the whole life of the activity, matching the
		// release in onDestroy.
		getHelper();
		// Example: startSuchActivity puts fragid 4, so of the branches below only the first runs,
		// reading "searchTerm" and showing the search fragment.
		act_with_fragid = this.getIntent().getIntExtra("fragid", -1);
				
		// The branches are independent ifs, but since fragid has one value at most one of them
		// runs. The extra keys read in each branch must match those the start…Activity methods
		// write.
		if(act_with_fragid==4)
    	{  		
			String suche = this.getIntent().getStringExtra("searchTerm");
			this.swapToSuchFragment(suche);
    	}
		
		if(act_with_fragid==3)
    	{  		
			String news_id = this.getIntent().getStringExtra("news_id");
			this.swapToDetailFragment(news_id);
    	}
		if(act_with_fragid==2)
    	{  		
			String cat_id = this.getIntent().getStringExtra("cat_id");
			this.swapToRubrikenFragment(cat_id);
    	}
		if(act_with_fragid==1)
    	{  		
    		String name = this.getIntent().getStringExtra("name");
			String url = this.getIntent().getStringExtra("url");
			this.swapToWebViewFragment(name, url);
    	}
		if(act_with_fragid==5)
    	{  		
    		String news_id = this.getIntent().getStringExtra("news_id");			
			this.swapToCommentsReadFragment(news_id);
    	}
		// getStringExtra returns null for a missing key, so the write fragment can receive null
		// comment ids.
		if(act_with_fragid==6)
    	{
			String news_id = this.getIntent().getStringExtra("news_id");
			String mainCommentId = this.getIntent().getStringExtra("mainCommentId");
			String parentCommentId = this.getIntent().getStringExtra("parentCommentId");
			this.swapToCommentsWriteFragment(news_id, mainCommentId, parentCommentId);
		}
		
	}

	   
    @Override
    protected void onStart() {
        super.onStart();
        // Reports the activity becoming visible to IOLSession after the framework's own start
        // work; onStop reports the matching stop before calling super.
        IOLSession.onActivityStart();
    }
 
    @Override
    protected void onStop() {
        IOLSession.onActivityStop();
        super.onStop();
    }  

	@Override
	public void onResume() {
		super.onResume();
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
	 * Index 2 returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked
	 * above an existing MainActivity instead of adding a new copy, and "hide" is passed as
	 * SHOW_INTERSTITIAL. Indices other than 2 and 3 do nothing.
	 */
	@Override
	public void buttonClicked(int idx) {
		
		if(idx==2)
		{
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("SHOW_INTERSTITIAL","hide");
			startActivity(intent);
		}
		
		if(idx==3)
		{
			Toast.makeText(getApplicationContext(), "Clicked left button", Toast.LENGTH_SHORT).show();
		}
		
	}	
	
	/**
	 * Replaces whatever the container holds with a detail fragment that gets news_id as an
	 * argument. No swap method adds its transaction to the back stack, so Back leaves this
	 * activity rather than restoring a previous fragment.
	 */
	public void swapToDetailFragment(String news_id)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		ACNewsDetailFragment frag = new ACNewsDetailFragment();
        Bundle args = new Bundle();
		args.putString("news_id", news_id);
		frag.setArguments(args);
     
        
		ft.replace(R.id.fragcontainerOne, frag);	
		ft.commit();	
	}
	
	public void swapToRubrikenFragment(String cat_id)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		ACNewsRubrikenFragment frag = new ACNewsRubrikenFragment();
        Bundle args = new Bundle();
		args.putString("cat_id", cat_id);
		frag.setArguments(args);
     
        
		ft.replace(R.id.fragcontainerOne, frag);	
		ft.commit();	
	}
	
	public void swapToSuchFragment(String suche)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		ACSuchFragment frag = new ACSuchFragment();
        Bundle args = new Bundle();
		args.putString("searchTerm", suche);
		
		frag.setArguments(args);
		ft.replace(R.id.fragcontainerOne, frag);	
		ft.commit();	
	}
	
	/**
	 * Unlike the other swaps this uses a fade transition, and the "name" extra is handed on under
	 * the key "headername".
	 */
	public void swapToWebViewFragment(String name, String url)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		
		ACWebViewFragment frag = new ACWebViewFragment();
        Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("headername", name);
		frag.setArguments(args);
     
		ft.replace(R.id.fragcontainerOne, frag);		
		ft.commit();	
	}
	
	public void swapToCommentsReadFragment(String news_id)
	{		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		ACCommentsReadFragment frag = new ACCommentsReadFragment();
		Bundle args = new Bundle();
		args.putString("news_id", news_id);
		frag.setArguments(args);
						
		ft.replace(R.id.fragcontainerOne, frag);	
		ft.commit();	
					
	}
	
	/**
	 * Besides the three ids, the write fragment also gets a fixed comments page address under
	 * "url".
	 */
	public void swapToCommentsWriteFragment(String news_id, String mainCommentId, String parentCommentId)
	{		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		ACCommentsWriteFragment frag = new ACCommentsWriteFragment();
		Bundle args = new Bundle();
		args.putString("news_id", news_id);
		args.putString("mainCommentId", mainCommentId);
		args.putString("parentCommentId", parentCommentId);
		args.putString("url", "http://comments.example/app/KommentareAPIv2.html");
		frag.setArguments(args);
						
		ft.replace(R.id.fragcontainerOne, frag);	
		ft.commit();	
					
	}
	
	/**
	 * Opens the detail view as a new instance of this activity instead of swapping in place, so
	 * Back returns to the current screen.
	 */
	public void startNewsDetailActivity(String news_id)
	{
		Intent i = new Intent(OneViewActivity.this, OneViewActivity.class);
	    i.putExtra("fragid", 3);
	    i.putExtra("news_id", news_id);
	    startActivity(i);
	}
	
	public void startCommentsReadActivity(String news_id)
	{
		Intent i = new Intent(OneViewActivity.this, OneViewActivity.class);
	    i.putExtra("fragid", 5);
	    i.putExtra("news_id", news_id);
	    startActivity(i);
	}
	
	
	/**
	 * The order of the extras does not matter, but their keys must be the ones onCreate reads for
	 * fragid 6.
	 */
	public void startCommentsWriteActivity(String news_id, String mainCommentId, String parentCommentId)
	{
		Intent i = new Intent(OneViewActivity.this, OneViewActivity.class);
	    i.putExtra("fragid", 6);
	    i.putExtra("news_id", news_id);
	    i.putExtra("parentCommentId", parentCommentId);
	    i.putExtra("mainCommentId", mainCommentId);
	    startActivity(i);
	}
	
	
	public void startRubrikenActivity(String cat_id)
	{
		Intent i = new Intent(OneViewActivity.this, OneViewActivity.class);
	    i.putExtra("fragid", 2);
	    i.putExtra("cat_id", cat_id);
	    startActivity(i);
	}
	
	public void startSuchActivity(String searchTerm)
	{
		Intent i = new Intent(OneViewActivity.this, OneViewActivity.class);
	    i.putExtra("fragid", 4);
	    i.putExtra("searchTerm", searchTerm);
	    startActivity(i);
	}
	
	public void startWebActivity(String name, String url)
	{
		Intent i = new Intent(OneViewActivity.this, OneViewActivity.class);
	    i.putExtra("fragid", 1);
	    i.putExtra("url", url);
	    i.putExtra("name", name);
	    startActivity(i);
	}
	
	/**
	 * Back is first passed to the current fragment's myOnKeyDown when it is the web view (fragid
	 * 1); when the page went back in its history the key is used up, otherwise the default Back
	 * behaviour runs. The container must hold a BasicFragment, and fragid 1 must belong only to
	 * ACWebViewFragment for the cast to hold.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	//hole act fragment
	    	final BasicFragment frag = (BasicFragment) getSupportFragmentManager().findFragmentById(R.id.fragcontainerOne);
	    	if(frag.fragid == 1)
	    	{
	    		 ACWebViewFragment frag1 = (ACWebViewFragment) frag;
	    		 if (frag1.myOnKeyDown(keyCode)) {
	    			 return true;
	    		 }
	    	}
	    }
	    return super.onKeyDown(keyCode, event); 
	}
	
}
