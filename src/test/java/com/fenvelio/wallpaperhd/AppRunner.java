/*
 * A single Robolectric test with no assertions. It sets up a device with storage granted and
 * launches the app until the first category's pager is filled. It then prints the stub server
 * address, each drawer row's title, the open category id, and the current page's wallpaper id and
 * heart state.
 */
package com.fenvelio.wallpaperhd;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvelio.wallpaperhd.Static.Constant_data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: mvn test -Dtest=AppRunner
 * Launches SplashActivity against the API stub server and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        AppHost.device(true);
        MainActivity main = AppHost.launchWithWallpapers();
        ListView drawer = AppHost.drawer(main);

        System.out.println("API stub server: " + Constant_data.BASE_URL);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Rows are built through the adapter rather than taken from the ListView's children,
            // so every row prints, not only those laid out.
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText());
        }
        ViewPager pager = AppHost.pager(main);
        int page = pager.getCurrentItem();
        System.out.println("Open category: " + Constant_data.categoryid);
        // The page index also indexes jsonMainArray; a heart drawn from R.drawable.red marks a
        // favourite.
        System.out.println("Pager: " + pager.getAdapter().getCount() + " wallpapers, page " + page + " shows wallpaper "
                + Constant_data.jsonMainArray.getJSONObject(page).getString("wallpaper_id") + ", heart "
                + (AppHost.drawableRes(AppHost.page(main).findViewById(R.id.favorite)) == R.drawable.red ? "red (favourite)" : "white"));
    }
}
