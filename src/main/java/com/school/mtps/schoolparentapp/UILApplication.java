/*
 * Application class that configures the shared Universal Image Loader once, when the process
 * starts. The gallery fragments then call ImageLoader.getInstance() and rely on this setup,
 * including the OkHttp-based downloader.
 */
package com.school.mtps.schoolparentapp;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.school.mtps.schoolparentapp.ext.OkHttpImageDownloader;

import okhttp3.OkHttpClient;

public class UILApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity, so the loader is ready before the first displayImage call.
        initImageLoader(getApplicationContext());
    }

    /**
     * Sets up Universal Image Loader to download over OkHttp. A second call only logs a warning.
     */
    public static void initImageLoader(Context context) {
        // Disk cache is capped at 50 × 1024 × 1024 = 52,428,800 bytes, and LIFO loads the most
        // recently requested image first, which favours images currently on screen.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new OkHttpImageDownloader(context, new OkHttpClient()))
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
