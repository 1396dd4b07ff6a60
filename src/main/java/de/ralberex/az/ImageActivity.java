/*
 * Shows the images of one news item in a ViewPager whose pages are inflated views rather than
 * fragments. onCreate reads the news_id extra, loads the images sorted by position and sets
 * ImagePagerAdapter. The adapter inflates one page per image, starts an asynchronous load of the
 * large image URL and registers the page's two text containers in arrayForAnimations. A tap on an
 * image flips the activity's hidden flag and fades that page's containers, while every other
 * registered container is set straight to the new visibility. Each page scroll event calls
 * doAnimationsFor with null, so all containers follow the flag without animation. The database
 * helper lives from onCreate until onDestroy.
 */
package de.ralberex.az;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.ralberex.az.data.ACImage;
import de.ralberex.az.data.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageActivity extends Activity {

	ImageLoader imageLoader;

	Context mContext;
	
	protected DatabaseHelper databaseHelper;

	/**
	 * Activity-wide show or hide state for the text boxes; read by doAnimationsFor and by each
	 * page's load-complete callback, so pages that finish loading later match it.
	 */
	boolean hidden = false;
	
	private ArrayList<ACImage> imageList;
	
	/**
	 * Filled in instantiateItem with two containers per page, the text box and the caption box.
	 */
	private ArrayList<RelativeLayout> arrayForAnimations;

	public DatabaseHelper getHelper(){
		if(databaseHelper == null){
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = this;
	    setContentView(R.layout.activity_image);
	    getHelper();
	    arrayForAnimations = new ArrayList<RelativeLayout>();
	    
	    imageLoader = ImageLoader.getInstance();
		
	    String news_id = getIntent().getStringExtra("news_id");
	    imageList = getImagesToNewsId(news_id);
	    
	    ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
	    ImagePagerAdapter adapter = new ImagePagerAdapter();
	        
	    viewPager.setAdapter(adapter);
	    
	    // Every callback passes null, which equals no container, so each scroll step only snaps
	    // all registered containers to the current hidden state.
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int position) {
				doAnimationsFor(null);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				doAnimationsFor(null);
			}

			@Override
			public void onPageSelected(int position) {
				doAnimationsFor(null);
			}
	    	
	    });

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
	 * Images of the news ordered by ascending position, so pager position 0 is the lowest
	 * position.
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
	 * Only flips the flag; the click handler then runs the animations itself.
	 */
	public void changeHideStatus(){
		if(hidden){
			hidden = false;
          } else {
        	  hidden = true;
          }
	}

	private class ImagePagerAdapter extends PagerAdapter {

	    
	    public int getCount() {
	        return imageList.size();
	    }
	    
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

	    public Object instantiateItem(ViewGroup container, int position) {
	        // Inflated without a parent and attached to the pager below; the same view is returned
	        // as the page key, so isViewFromObject can compare by identity.
	        final RelativeLayout rel = (RelativeLayout) getLayoutInflater().inflate(R.layout.gallery_image, null);
	        ImageView imageView = (ImageView) rel.findViewById(R.id.image);
	        ACImage image = imageList.get(position);
	        int gesamt = imageList.size();
	        // 1-based number for the counter: position 0 of 5 images reads Bild 1 von 5.
	        final int pos = position+1;
	        final ProgressBar progress = (ProgressBar) rel.findViewById(R.id.progressBar1);
	        final TextView counterView = (TextView)rel.findViewById(R.id.textview0);
		    final TextView captionView = (TextView)rel.findViewById(R.id.textview1);
		    final TextView sourceView = (TextView)rel.findViewById(R.id.textview2);
		    counterView.setText("Bild "+pos+" von "+gesamt);
		    captionView.setText(image.getBildzeile());
		    sourceView.setText(image.getBildquelle());
		    
		    final RelativeLayout textContainer = (RelativeLayout)rel.findViewById(R.id.textContainer);
		    // Alpha 185 of 255 makes the box backgrounds partly see-through.
		    textContainer.getBackground().setAlpha(185);
		    arrayForAnimations.add(textContainer);
		    final RelativeLayout captionContainer = (RelativeLayout)rel.findViewById(R.id.textContainer0);
		    captionContainer.getBackground().setAlpha(185);
		    arrayForAnimations.add(captionContainer);
		    
	        imageView.setOnClickListener(new View.OnClickListener(){
	        	@Override
				public void onClick(View v) {
	        		// The flag is flipped first because doAnimationsFor picks fade in or fade out
	        		// from the new value.
	        		changeHideStatus();
	        		doAnimationsFor(textContainer);
	        		doAnimationsFor(captionContainer);
				}
	        });
	        
	        // The listener keeps the text boxes hidden while loading and after a failure or
	        // cancel. On completion they follow the current hidden flag, so a page that loads
	        // after the user hid captions stays hidden.
	        imageLoader.displayImage(image.getUrl_gross(),
					imageView, new ImageLoadingListener(){
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.GONE);
					textContainer.setVisibility(View.GONE);
					captionContainer.setVisibility(View.GONE);
					Log.e("olcanc","done");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
					counterView.setVisibility(View.VISIBLE);
				    captionView.setVisibility(View.VISIBLE);
				    sourceView.setVisibility(View.VISIBLE);
				    if(hidden){
				    	textContainer.setVisibility(View.GONE);
						captionContainer.setVisibility(View.GONE);
				    } else {
				    	textContainer.setVisibility(View.VISIBLE);
						captionContainer.setVisibility(View.VISIBLE);
				    }
					Log.e("olc","done");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					progress.setVisibility(View.GONE);
					textContainer.setVisibility(View.GONE);
					captionContainer.setVisibility(View.GONE);
					Log.e("olf","done");
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
					textContainer.setVisibility(View.GONE);
					captionContainer.setVisibility(View.GONE);
					Log.e("ls","done");
				}
				
			});
	        
	        ((ViewPager) container).addView(rel, 0);

	        return rel;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // object is the RelativeLayout that instantiateItem returned for this position.
	        View view = (View) object;
	        ImageView imageView = (ImageView) view.findViewById(R.id.image);
	        if(imageView !=null){
	        	((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
	        }
	        ((ViewPager) container).removeView(view);
	    }

	}
	
	/**
	 * Walks all registered containers: the one identical to rel is animated, and every other is
	 * set at once to the visibility the flag implies. With null nothing matches, so nothing
	 * animates.
	 */
	public void doAnimationsFor(RelativeLayout rel){
		for(RelativeLayout item:arrayForAnimations){
			if(item==rel){
				if(hidden==false){
					// The zero-alpha animation holds the box transparent as it becomes visible;
					// the fade-in started right after replaces it and takes it to full opacity
					// over 300 ms.
					Animation animationReset = new AlphaAnimation(0.0f, 0.0f);
					animationReset.setDuration(1);
					rel.startAnimation(animationReset);
					rel.setVisibility(View.VISIBLE);
					Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
					animationFadeIn.setDuration(300);
					rel.startAnimation(animationFadeIn);
				} else {
					Animation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
					animationFadeOut.setDuration(300);
					// Visibility changes to GONE only when the fade ends, so the box stays on
					// screen while fading out.
					animationFadeOut.setAnimationListener(new Animation.AnimationListener()
					{
					    @Override
					    public void onAnimationEnd(Animation arg0)
					    {
					    	rel.setVisibility(View.GONE);
					    }

						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}

						@Override
						public void onAnimationStart(Animation arg0) {
							
						}
					});
					rel.startAnimation(animationFadeOut);
				}
			} else {	
				if(hidden==false){
					item.setVisibility(View.VISIBLE);
				} else {
					item.setVisibility(View.GONE);
				}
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
