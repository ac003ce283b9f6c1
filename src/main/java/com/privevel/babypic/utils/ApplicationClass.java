/*
 * Sets up app-wide services when the process starts: crash reporting, the Mobile Ads SDK, and the
 * Universal Image Loader singleton with two shared display option sets. onCreate must run before
 * any getDefaultOptions or getRoundOptions call, because the static fields stay null until then.
 * The loader is initialised before the option sets are built and before any display request can
 * use it.
 */
package com.privevel.babypic.utils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.privevel.babypic.R;

import io.fabric.sdk.android.Fabric;

public class ApplicationClass extends Application {

    /**
     * Uses a flat placeholder colour while loading and on failure; no image is set for an empty
     * URI.
     */
    private static DisplayImageOptions defaultOptions;
    /**
     * Uses the round placeholder drawable while loading, for an empty URI and on failure.
     */
    private static DisplayImageOptions roundOptions;

    public static DisplayImageOptions getDefaultOptions() {
        return defaultOptions;
    }

    /**
     * Three loader threads take requests in arrival order. The memory cache holds weakly
     * referenced bitmaps and keeps one size per image. The disk cache sits in the app-private
     * "gallery" directory and has no size limit. BaseImageDecoder(true) turns on decoder logging.
     */
    public static void initImageLoader(Context context) {
        ContextWrapper cw = new ContextWrapper(context);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(cw.getDir("gallery", MODE_PRIVATE)))
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getRoundOptions() {
        return roundOptions;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is registered first, so failures in the later setup steps are captured.
        Fabric.with(this, new Crashlytics());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.ad_app));

        initImageLoader(getApplicationContext());

        ColorDrawable color = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.place_holder_color));

        // RGB_565 stores two bytes per pixel instead of four. IN_SAMPLE_POWER_OF_2 decodes at a
        // power-of-two reduction, so a 4000 px wide photo for a 1000 px view is sampled by 4. EXIF
        // orientation is honoured, and images fade in over 250 ms.
        defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(250))
                .showImageOnLoading(color)
                .showImageOnFail(color)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true)
                .build();

        // Same decoding and caching as defaultOptions; only the placeholders differ.
        roundOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(250))
                .showImageOnLoading(ContextCompat.getDrawable(getApplicationContext(), R.drawable.uil_round_place_holder))
                .showImageForEmptyUri(ContextCompat.getDrawable(getApplicationContext(), R.drawable.uil_round_place_holder))
                .showImageOnFail(ContextCompat.getDrawable(getApplicationContext(), R.drawable.uil_round_place_holder))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true)
                .build();
    }
}
