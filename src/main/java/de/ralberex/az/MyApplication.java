/*
 * Configures process-wide services once at application start, before any activity runs. It starts
 * the IOL session, sets up the shared ImageLoader singleton with a size-limited disc cache, and
 * installs a default cookie manager.
 */
package de.ralberex.az;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.infonline.lib.IOLSession;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;

public class MyApplication extends  Application {
	 
  
  @SuppressLint("NewApi")
@Override 
  public void onCreate() {
    super.onCreate();
    
    IOLSession.initIOLSession(this, "YOUR_IOL_OFFER_ID",false);
    
    
    File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
    
       L.disableLogging();
       
    
    //common options with all tasks
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())
        .imageScaleType(ImageScaleType.EXACTLY)
        .showImageOnLoading(R.drawable.dummybild)
        .build();
    
    // Images are cached on disc only, in cacheDir, capped at 100*1024*1024 = 104,857,600 bytes.
    // They are decoded as RGB_565 at two bytes per pixel, scaled exactly, and shown with the
    // dummybild placeholder while loading. A single thread loads them one at a time.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
    getApplicationContext()) .discCache(new TotalSizeLimitedDiscCache(cacheDir,100*1024*1024))//100 MB
    .defaultDisplayImageOptions(defaultOptions)
    .threadPoolSize(1)
    .build();
    ImageLoader.getInstance().init(config);
    
   
    // java.net.CookieManager exists from API level 9, hence the version check and the NewApi
    // suppression. As the default handler, its in-memory store keeps cookies for HttpURLConnection
    // requests within the process.
    if (Build.VERSION.SDK_INT >= 9) {
    CookieManager cookieManager = new CookieManager();
    CookieHandler.setDefault(cookieManager);
    }
  } 
}
