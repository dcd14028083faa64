/*
 * Drives the favourites screen through MainActivity, which each case launches with wallpapers
 * loaded. It reads the signed-up user id from the preferences and keeps a Database_users to
 * inspect the device's favourites table. Favourites arrive in two ways: the heart on a page stores
 * the row locally and posts it to the server, while direct UserFunctions.add_favorite calls change
 * only the server, so the two sides can disagree. The drawer header's favourite entry then opens
 * the screen. Requests finish asynchronously, so cases wait on server state or pager contents
 * before asserting.
 */
package com.fenvelio.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvelio.wallpaperhd.Fragment.FavoriteFragment;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.Static.Database_users;
import com.fenvelio.wallpaperhd.Static.dbvalue;
import com.fenvelio.wallpaperhd.util.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8, the favourites screen, with set as wallpaper and share on its pager (jobs 9 and 10). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    MainActivity main;
    String userId;
    /**
     * Opened on the activity, so it reads the same favourites table that the heart and the
     * favourites screen write.
     */
    Database_users db;

    @Before
    public void setUp() throws Exception {
        AppHost.device(true);
        main = AppHost.launchWithWallpapers();
        // The id that sign-up saved under "Uuser_id"; the server-side favourite checks below look
        // the user up by it.
        userId = AppHost.prefs().getString("Uuser_id", null);
        db = new Database_users(main);
    }

    @Test
    public void withNoStoredFavouriteTheHeaderSaysSo() {
        // With nothing in the favourites table, the header tap only shows a toast, and the content
        // does not switch to FavoriteFragment.
        header().performClick();
        AppHost.idle(300);
        assertEquals("Favorite Records not available", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.content(main) instanceof FavoriteFragment);
    }

    @Test
    public void theScreenMergesTheServersFavouritesAndTheHeartRemovesOne() throws Exception {
        AppHost.page(main).findViewById(R.id.favorite).performClick();
        // The heart on the first page adds wallpaper 101; waiting until the server lists it makes
        // sure the add request finished before the screen opens.
        AppHost.idleUntil("101 on the server", () -> AppHost.favouritesOnServer(userId).contains("\"101\""));
        // 302 is added on the server only and never to the device table, so the screen must fetch
        // the server's list to show it.
        new UserFunctions().add_favorite(userId, "302", "add");

        header().performClick();
        // Two pages, 101 and 302, show the server list and the local row were merged; the table
        // then holds both in that order, so the merge also writes 302 into it.
        AppHost.idleUntil("the merged favourites", () -> AppHost.pagerFilled(main) && AppHost.pager(main).getAdapter().getCount() == 2);
        List<String> stored = new ArrayList<>();
        for (dbvalue value : db.getFAVORITE()) {
            stored.add(value.getWallpaperid());
        }
        assertEquals(List.of("101", "302"), stored);

        View heart = AppHost.page(main).findViewById(R.id.favorite);
        // The red heart marks a stored favourite; one click turns it white and deletes the row,
        // and once the request lands the server drops 101 too.
        assertEquals(R.drawable.red, AppHost.drawableRes(heart));
        heart.performClick();
        assertEquals(R.drawable.white, AppHost.drawableRes(heart));
        assertFalse(db.verificationwallpaper("101"));
        AppHost.idleUntil("remove on the server", () -> !AppHost.favouritesOnServer(userId).contains("\"101\""));
    }

    @Test
    public void setAndShareOnTheFavouritesPager() throws Exception {
        AppHost.page(main).findViewById(R.id.favorite).performClick();
        AppHost.idleUntil("101 on the server", () -> AppHost.favouritesOnServer(userId).contains("\"101\""));
        header().performClick();
        AppHost.idleUntil("the favourites and their files", () -> AppHost.content(main) instanceof FavoriteFragment
                && Constant_data.jsonFavArray.length() == 1 && AppHost.wallpaperFile("101").exists());

        main.findViewById(R.id.txtShare).performClick();
        // The share click starts a chooser whose EXTRA_INTENT carries the images as an
        // EXTRA_STREAM list; the first one is 101's saved file.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("file://" + AppHost.wallpaperFile("101").getAbsolutePath()), streams.get(0));

        Point screen = AppHost.screen(main);
        // Passing null gives the wide bitmap, (int)(screen.x * 1.3) wide, so a 1080-pixel screen
        // gives 1404; passing the fixcheck view gives exactly the screen size.
        assertEquals((int) (screen.x * 1.3), AppHost.setWallpaper(main, null).getWidth());
        Bitmap fix = AppHost.setWallpaper(main, main.findViewById(R.id.fixcheck));
        assertEquals(screen.x, fix.getWidth());
        assertEquals(screen.y, fix.getHeight());
        assertEquals("Wallpaper has been set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagerActsOnTheFavouriteItShowsAndLetsTheServiceGo() throws Exception {
        // 101 is kept on this device; 302 is added and 101 removed elsewhere. The pages are then
        // 101 and 302, while the server's array holds only 302.
        AppHost.page(main).findViewById(R.id.favorite).performClick();
        AppHost.idleUntil("101 on the server", () -> AppHost.favouritesOnServer(userId).contains("\"101\""));
        new UserFunctions().add_favorite(userId, "302", "add");
        new UserFunctions().add_favorite(userId, "101", "remove");
        AppHost.idleUntil("101's file", () -> AppHost.wallpaperFile("101").exists());
        header().performClick();
        AppHost.idleUntil("the merged favourites", () -> AppHost.pagerFilled(main) && AppHost.pager(main).getAdapter().getCount() == 2);

        // shared() reads the file for the page on show, so share follows the pager's current item
        // rather than an index into the server's array.
        assertEquals(AppHost.wallpaperFile("101").getPath(), shared());
        AppHost.pager(main).setCurrentItem(1);
        assertEquals(AppHost.wallpaperFile("302").getPath(), shared());

        AppHost.pager(main).setCurrentItem(0);
        // The set bitmap's shadow description names the file it was decoded from, here wp101.jpg
        // for page 0.
        assertTrue(shadowOf(AppHost.setWallpaper(main, null)).getDescription().contains("wp101.jpg"));

        // Destroying the activity must unbind every service it bound, leaving the application's
        // shadow with no connection.
        AppHost.mainController.pause().stop().destroy();
        assertTrue(shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /**
     * Taps share and returns the path of the first stream in the chooser's inner intent; if share
     * started nothing, getNextStartedActivity gives null and this throws.
     */
    private String shared() {
        main.findViewById(R.id.txtShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        return streams.get(0).getPath();
    }

    private View header() {
        // The drawer's first child is its header; its favorite view is the entry that opens the
        // favourites screen.
        return ((LinearLayout) main.findViewById(R.id.layout_drawer)).getChildAt(0).findViewById(R.id.favorite);
    }
}
