/*
 * One gallery page inside Image2Activity, showing one image with a counter, a caption and a source
 * line in two semi-transparent boxes. init packs the image id, 1-based page number, total and
 * initial hidden state into the arguments. onCreate reads them and loads the image row from the
 * database, and onCreateView fills the views and starts the asynchronous load of the large image.
 * A tap goes to the host activity's changeHideStatus, which comes back through externAnimations to
 * set hidden and fade both boxes. The database helper is held from onCreate until onDestroy.
 */
package de.ralberex.az;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import java.util.List;

public class ImageFragment extends Fragment {

	ImageLoader imageLoader;

	Context mContext;
	
	protected DatabaseHelper databaseHelper;

	int position;
	int gesamt;
	
	/**
	 * Starts from the argument given to init and is later overwritten by externAnimations; the
	 * load-complete callback reads it to decide whether the boxes appear.
	 */
	boolean hidden = false;
	
	ACImage image;
	
	/**
	 * Kept as fields because externAnimations animates them after onCreateView has returned.
	 */
	RelativeLayout textContainer;
	RelativeLayout captionContainer;
	
	private ArrayList<RelativeLayout> arrayForAnimations;

	public DatabaseHelper getHelper(){
		if(databaseHelper == null){
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Values travel in the arguments Bundle, so the framework can rebuild the fragment with them;
	 * pos is already the 1-based page number.
	 */
	static ImageFragment init(String id,int pos,int total,boolean hid) {
		ImageFragment frag = new ImageFragment();
		Bundle args = new Bundle();
        args.putString("val", id);
        args.putInt("val1", pos);
        args.putInt("val2", total);
        args.putBoolean("val3", hid);
        frag.setArguments(args);
        return frag;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = getActivity();
	    arrayForAnimations = new ArrayList<RelativeLayout>();
	    getHelper();
	    imageLoader = ImageLoader.getInstance();
	    // Keys match those written in init.
	    if (getArguments() != null) {
	    	image = getImageToId(getArguments().getString("val"));
	    	position = getArguments().getInt("val1");
	        gesamt = getArguments().getInt("val2");
	        hidden = getArguments().getBoolean("val3");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		final View rel = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = (ImageView) rel.findViewById(R.id.image);
        final ProgressBar progress = (ProgressBar) rel.findViewById(R.id.progressBar1);
        
        final TextView counterView = (TextView)rel.findViewById(R.id.textview0);
	    final TextView captionView = (TextView)rel.findViewById(R.id.textview1);
	    final TextView sourceView = (TextView)rel.findViewById(R.id.textview2);
	    // position holds the 1-based number from init, so the fourth of 7 images reads Bild 4 von
	    // 7.
	    counterView.setText("Bild "+position+" von "+gesamt);
	    captionView.setText(image.getBildzeile());
	    sourceView.setText(image.getBildquelle());
	    
	    textContainer = (RelativeLayout)rel.findViewById(R.id.textContainer);
	    // Alpha 185 of 255 makes the box backgrounds partly see-through.
	    textContainer.getBackground().setAlpha(185);
	    arrayForAnimations.add(textContainer);
	    captionContainer = (RelativeLayout)rel.findViewById(R.id.textContainer0);
	    captionContainer.getBackground().setAlpha(185);
	    arrayForAnimations.add(captionContainer);
	    
        // The host activity flips the shared flag and calls externAnimations on every fragment its
        // adapter holds, this one included.
        imageView.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		((Image2Activity) mContext).changeHideStatus();
			}
        });
        
        // Text boxes stay hidden while loading and after a failure or cancel; on completion they
        // follow the hidden flag as it is at that moment.
        imageLoader.displayImage(image.getUrl_gross(),
				imageView, new ImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.setVisibility(View.GONE);
				textContainer.setVisibility(View.GONE);
				captionContainer.setVisibility(View.GONE);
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
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progress.setVisibility(View.GONE);
				textContainer.setVisibility(View.GONE);
				captionContainer.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
				textContainer.setVisibility(View.GONE);
				captionContainer.setVisibility(View.GONE);
			}
			
		});
		return rel;
	}
	
	@Override
	public void onDestroy() {
		// the helper obtained in onCreate is let go
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Returns the first image with this image_id, or null when none matches or the query fails.
	 */
	public ACImage getImageToId(String id){
		// Starts as an empty list so the size check returns null when the query throws.
		List<ACImage> images = new ArrayList<ACImage>();
		try {
			images = databaseHelper.getImageDao().queryBuilder().where().eq("image_id", id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(images.size()>0)
			return images.get(0);
		else
			return null;
	}
	
	/**
	 * Called by Image2Activity's adapter: the state is stored first because doAnimationsFor reads
	 * it, then each box is faded in turn.
	 */
	public void externAnimations(boolean hid){
		hidden = hid;
		doAnimationsFor(textContainer);
		doAnimationsFor(captionContainer);
	}
	
	/**
	 * arrayForAnimations holds only this page's two boxes, so the loop animates rel and snaps the
	 * other box to the flag's visibility. The second call in externAnimations then animates that
	 * other box as well.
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
}
