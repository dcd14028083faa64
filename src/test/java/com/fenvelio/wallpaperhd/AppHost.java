package com.fenvelio.wallpaperhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;

/**
 * Does the host's part for the app under Robolectric: the API stub server, what Android's
 * manifest merge and service binding would give, the storage permissions a user grants, and
 * waiting for the app's background work.
 */
public class AppHost {
    public static ApiStubServer server;

    public static void startServer() throws Exception {
        server = ApiStubServer.start(0);
        Constant_data.BASE_URL = server.baseUrl();
    }

    /** Prepares a fresh device: call before each launch. */
    public static Application device(boolean grantStorage) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvelio.wallpaperhd.com.squareup.picasso");
        DownlaodService service = Robolectric.setupService(DownlaodService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownlaodService.class), service.onBind(null));
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Constant_data.TempararyValue.clear();
        Constant_data.jsonMainArray = new JSONArray();
        Constant_data.jsonFavArray = new JSONArray();
        return app;
    }

    /** Launches SplashActivity, lets its 1500 ms pass and launches the MainActivity it started. */
    public static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    public static boolean pagerFilled(MainActivity activity) {
        ViewPager pager = pager(activity);
        return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
    }
}
