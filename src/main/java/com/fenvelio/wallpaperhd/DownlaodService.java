/*
 * A bound service that hands callers the service object itself through LocalBinder; startDownload
 * then fetches each listed wallpaper's full image on one background thread into the app's external
 * files directory under Wallpaper. Files are named wp plus the wallpaper_id plus .jpg, and a file
 * that already exists is skipped. Each download is written to a .part file and renamed only once
 * its stream has been fully read.
 */
package com.fenvelio.wallpaperhd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the full-size image of each wallpaper the screens list as Wallpaper/wp<id>.jpg, the file
 * that the pages, share and set as wallpaper use.
 */
public class DownlaodService extends Service {
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DownlaodService getService() {
            return DownlaodService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void startDownload(final Context context, final JSONArray wallpapers) {
        final File dir = new File(context.getExternalFilesDir(null), "Wallpaper");
        new Thread(new Runnable() {
            @Override
            public void run() {
                dir.mkdirs();
                for (int i = 0; i < wallpapers.length(); i++) {
                    // A bad entry or a failed download is logged, and the loop moves on to the
                    // next wallpaper.
                    try {
                        JSONObject wallpaper = wallpapers.getJSONObject(i);
                        File file = new File(dir, "wp" + wallpaper.getString("wallpaper_id") + ".jpg");
                        if (!file.exists()) {
                            // The full image url is the thumbnail url with every "thumb_" removed,
                            // so .../thumb_12.jpg becomes .../12.jpg.
                            download(wallpaper.getString("image_url").replace("thumb_", ""), file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void download(String url, File file) throws Exception {
        // Writing to a .part name keeps a half-written image from passing the exists check above
        // or being returned by Constant_data.download_content.
        File part = new File(file.getPath() + ".part");
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        part.renameTo(file);
    }
}
