package com.dalteto.xccs.platform.live.service;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dalteto.xccs.platform.live.R;

/**
 * Hands app downloads to the system download manager.
 */
public class AppDownloadManager {

    private static final AppDownloadManager instance = new AppDownloadManager();

    public static AppDownloadManager getInstance() {
        return instance;
    }

    /**
     * Starts the download of url into the app's download folder and returns its download id.
     */
    public long download(Context context, String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(context.getString(R.string.app_name))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
