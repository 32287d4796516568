/*
 * Fills each home-screen widget with two images taken from the first two Constants.IMAGES entries.
 * onUpdate sets up the shared image loader, then for every widget id updateAppWidget starts both
 * loads. Each load callback puts its bitmap into one shared RemoteViews and pushes that view to
 * the widget.
 */
package com.school.mtps.schoolparentapp.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.school.mtps.schoolparentapp.Constants;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.UILApplication;

/**
 * Implementation of App Widget functionality
 *
 */
public class UILWidgetProvider extends AppWidgetProvider {

    private static DisplayImageOptions displayOptions = DisplayImageOptions.createSimple();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The loader must be initialized before updateAppWidget calls ImageLoader.getInstance.
        UILApplication.initImageLoader(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    static void updateAppWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        try {
            // Both callbacks capture this one RemoteViews, so the update sent by whichever load
            // finishes last carries both bitmaps.
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            // Tells the loader to decode each image at about 70 by 70 pixels.
            ImageSize imageSize = new ImageSize(70, 70);
            ImageLoader.getInstance().loadImage(Constants.IMAGES[0], imageSize, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    views.setImageViewBitmap(R.id.image_left, loadedBitmap);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
            ImageLoader.getInstance().loadImage(Constants.IMAGES[1], imageSize, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    views.setImageViewBitmap(R.id.image_right, loadedBitmap);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
        } catch (Exception e) {
            // A failure while building the views or starting the loads is only printed, and that
            // widget keeps its old content.
            e.printStackTrace();
        }
    }
}
