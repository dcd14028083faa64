package com.fenvelio.wallpaperhd;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvelio.wallpaperhd.Static.Constant_data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: mvn test -Dtest=AppRunner
 * Launches SplashActivity against the API stub server and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        AppHost.startServer();
        AppHost.device(true);
        final MainActivity main = AppHost.launch();
        final ListView drawer = (ListView) main.findViewById(R.id.slider_list);
        AppHost.idleUntil("the drawer and the first category's wallpapers",
                () -> drawer.getAdapter() != null && AppHost.pagerFilled(main));

        System.out.println("API stub server: " + Constant_data.BASE_URL);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText());
        }
        ViewPager pager = AppHost.pager(main);
        int page = pager.getCurrentItem();
        View current = pager.findViewWithTag(page);
        Drawable heart = ((ImageView) current.findViewById(R.id.favorite)).getDrawable();
        System.out.println("Open category: " + Constant_data.categoryid);
        System.out.println("Pager: " + pager.getAdapter().getCount() + " wallpapers, page " + page + " shows wallpaper "
                + Constant_data.jsonMainArray.getJSONObject(page).getString("wallpaper_id") + ", heart "
                + (shadowOf(heart).getCreatedFromResId() == R.drawable.red ? "red (favourite)" : "white"));
    }
}
