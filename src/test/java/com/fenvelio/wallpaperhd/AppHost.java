package com.fenvelio.wallpaperhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.util.UserFunctions;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiStubServer;

/**
 * Does the host's part for the app under Robolectric: the API stub server, what Android's
 * manifest merge and service binding would give, the storage permissions a user grants, and
 * waiting for the app's background work.
 */
public class AppHost {
    public static ApiStubServer server;
    /** The MainActivity that launch started. */
    public static ActivityController<MainActivity> mainController;

    /** A fresh device and a fresh API stub server, BASE_URL pointed at it. */
    public static Application device(boolean grantStorage) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ApiStubServer.start(0);
        Constant_data.BASE_URL = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvelio.wallpaperhd.com.squareup.picasso");
        DownlaodService service = Robolectric.setupService(DownlaodService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownlaodService.class), service.onBind(null));
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (grantStorage) {
            shadowOf(app).grantPermissions(storage);
        } else {
            shadowOf(app).denyPermissions(storage);
        }
        Constant_data.appatart = false;
        Constant_data.TempararyValue.clear();
        Constant_data.jsonMainArray = new JSONArray();
        Constant_data.jsonFavArray = new JSONArray();
        return app;
    }

    public static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WallPaper", Context.MODE_PRIVATE);
    }

    /**
     * Launches SplashActivity, lets its 1500 ms pass (after its sign-up, when signUp) and launches
     * the MainActivity it started.
     */
    public static MainActivity launch(boolean signUp) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (signUp) {
            idleUntil("sign-up", () -> !prefs().getString("Uuser_id", "").isEmpty());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    /** Launches the app and waits until the first category's pager holds its wallpapers. */
    public static MainActivity launchWithWallpapers() {
        MainActivity main = launch(true);
        idleUntil("the first category's wallpapers", () -> pagerFilled(main));
        return main;
    }

    /** Runs the main looper, with time passing, until condition holds; fails after 10 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(50);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static ListView drawer(MainActivity main) {
        return (ListView) main.findViewById(R.id.slider_list);
    }

    public static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    public static boolean pagerFilled(MainActivity main) {
        ViewPager pager = pager(main);
        return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
    }

    /** The current page's view in the open fragment's pager. */
    public static View page(MainActivity main) {
        ViewPager pager = pager(main);
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    /** The fragment open in MainActivity's content frame. */
    public static Fragment content(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.tabcontent);
    }

    /** What the stub server holds as this user's favourites, asked through the app's UserFunctions. */
    public static String favouritesOnServer(String userId) {
        return new UserFunctions().get_fav_categories(userId);
    }

    public static File wallpaperFile(String id) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Wallpaper/wp" + id + ".jpg");
    }

    /** Set, then the mode's row (wide when null), then Done on the open pager: the wallpaper set. */
    public static Bitmap setWallpaper(MainActivity main, View mode) {
        main.findViewById(R.id.txt_set).performClick();
        if (mode != null) {
            mode.performClick();
        }
        main.findViewById(R.id.done).performClick();
        idle(1100);
        return shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    public static Point screen(MainActivity main) {
        Point screen = new Point();
        main.getWindowManager().getDefaultDisplay().getSize(screen);
        return screen;
    }

    public static int drawableRes(View imageView) {
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
