/*
 * Application subclass that configures the shared image loader once at process start and creates
 * an analytics tracker. It also keeps a Facebook token in memory for other screens to read and
 * write.
 */
package net.cytenix.minjus.ui.common;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import rijksoverheid.minvenj.R;

public class MinJusApp extends Application {
	    
	/**
	 * Kept only in memory: it is null until set and lost when the process ends.
	 */
	private String facebookToken = null;

	public String getFacebookToken() {
		return facebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate() {
        super.onCreate();
        
        // By default, images are cached both in memory and on disk and scaled exactly to the
        // target size. RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.resetViewBeforeLoading(true)
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.imageScaleType(ImageScaleType.EXACTLY)
        	.bitmapConfig(Bitmap.Config.RGB_565)
        	.build();
        // The memory cache is limited to 2 * 1024 * 1024 = 2 MB and the disk cache to 50 MB or 100
        // files, with five loader threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	        .memoryCacheExtraOptions(0, 0)
	        .diskCacheExtraOptions(0, 0, null)
	        .threadPoolSize(5)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new WeakMemoryCache())
	        .memoryCacheSize(2 * 1024 * 1024)
	        .diskCacheSize(50 * 1024 * 1024)
	        .diskCacheFileCount(100)
	        .defaultDisplayImageOptions(options)
	        .build();
        // Must run before any other ImageLoader use, which is why it is done in onCreate.
        ImageLoader.getInstance().init(config);
        
        getTracker();
    }
	
	/**
	 * Each call creates a new tracker from the R.xml.tracker configuration rather than returning a
	 * cached one.
	 */
	public Tracker getTracker() {
		// Get the GoogleAnalytics singleton.
	    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	    
	    return analytics.newTracker(R.xml.tracker);
	}
	

}
