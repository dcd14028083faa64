/*
 * Drives a category's pager in MainActivity, launched in setUp with the wallpapers of category 1.
 * The cases cover paging, the copy kept of visited categories, the empty-category alert, the
 * heart, set as wallpaper, share and the back key. updateDisplay switches the shown category by
 * position and id. Downloads and server requests finish later, so cases wait with
 * AppHost.idleUntil before asserting. Back presses go through real key events or onBackPressed,
 * timed by the wall clock.
 */
package com.fenvelio.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.fenvelio.wallpaperhd.Fragment.SlidingFragment;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.Static.Database_users;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7, 9, 10 and 11 on a category's pager (SlidingFragment). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.device(true);
        main = AppHost.launchWithWallpapers();
    }

    @Test
    public void aCategoryPagesItsWallpapersAndSavesTheirImages() throws Exception {
        // Category 1 has six wallpapers, 101 first. Its raw reply is kept in TempararyValue under
        // "category" plus the id and is also saved to the preferences as mainLists.
        assertEquals(6, AppHost.pager(main).getAdapter().getCount());
        assertEquals("101", Constant_data.jsonMainArray.getJSONObject(0).getString("wallpaper_id"));
        String response = Constant_data.TempararyValue.get("category1");
        assertEquals(response, AppHost.prefs().getString("mainLists", null));
        AppHost.idleUntil("the downloads", () -> AppHost.wallpaperFile("106").exists());
        assertEquals("file://" + AppHost.wallpaperFile("101").getAbsolutePath(),
                Constant_data.download_content("http://elsewhere/101.jpg", "101", main));
    }

    @Test
    public void aVisitedCategoryOpensFromTheCacheWithoutTheServer() {
        // The server is stopped first, so category 1 can come back with six pages only from the
        // copy kept when it was first opened; switching to category 3 and back forces the reload.
        AppHost.server.stop();
        main.updateDisplay(2, "3");
        AppHost.idle(2000);
        main.updateDisplay(0, "1");
        AppHost.idleUntil("category 1 again", () -> Constant_data.categoryid.equals("1") && AppHost.pagerFilled(main)
                && AppHost.pager(main).getAdapter().getCount() == 6);
    }

    @Test
    public void aCategoryWithNoWallpapersSaysSo() {
        // Category 9 has no wallpapers: an alert says so, and share then starts no activity.
        main.updateDisplay(0, "9");
        AppHost.idleUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wallpapre not available...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        main.findViewById(R.id.txtShare).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theHeartAddsAndRemovesAFavourite() throws Exception {
        String userId = AppHost.prefs().getString("Uuser_id", null);
        View heart = AppHost.page(main).findViewById(R.id.favorite);
        Database_users db = new Database_users(main);
        // A click stores 101 locally at once and turns the heart red; the server side lands later,
        // hence the wait.
        heart.performClick();
        assertEquals(R.drawable.red, AppHost.drawableRes(heart));
        assertTrue(db.verificationwallpaper("101"));
        AppHost.idleUntil("add on the server", () -> AppHost.favouritesOnServer(userId).contains("\"101\""));

        heart.performClick();
        assertEquals(R.drawable.white, AppHost.drawableRes(heart));
        assertFalse(db.verificationwallpaper("101"));
        // After the removal, the server's favourites reply for this user carries success "0".
        AppHost.idleUntil("remove on the server", () -> AppHost.favouritesOnServer(userId).contains("\"success\":\"0\""));
    }

    @Test
    public void setAsWallpaperScalesWideOrToTheScreen() throws Exception {
        AppHost.idleUntil("the download", () -> AppHost.wallpaperFile("101").exists());
        Point screen = AppHost.screen(main);
        // Passing null gives the wide bitmap: (int)(screen.x * 1.3) by screen.y, so a 720 by 1280
        // screen gives 936 by 1280; passing the fixlayout view gives exactly the screen size.
        Bitmap wide = AppHost.setWallpaper(main, null);
        assertEquals((int) (screen.x * 1.3), wide.getWidth());
        assertEquals(screen.y, wide.getHeight());
        assertEquals("Wallpaper has been set", ShadowToast.getTextOfLatestToast());

        Bitmap fix = AppHost.setWallpaper(main, main.findViewById(R.id.fixlayout));
        assertEquals(screen.x, fix.getWidth());
        assertEquals(screen.y, fix.getHeight());
    }

    @Test
    public void shareSendsTheSavedImage() {
        main.findViewById(R.id.txtShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("file://" + AppHost.wallpaperFile("101").getAbsolutePath()), streams.get(0));
    }

    @Test
    public void offlineWithNoSavedListShareAndSetDoNotCrash() {
        // With no saved list and no network the app still lands on SlidingFragment; share starts
        // nothing, and setWallpaper returns with the progress view GONE.
        AppHost.prefs().edit().remove("mainLists").commit();
        AppHost.offline();
        main = AppHost.launch(true);
        AppHost.idle(300);
        assertTrue(AppHost.content(main) instanceof SlidingFragment);
        main.findViewById(R.id.txtShare).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        AppHost.setWallpaper(main, null);
        assertEquals(View.GONE, AppHost.content(main).getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void backClosesTheSetDialogAndTwoQuickPressesFinish() throws Exception {
        View setDialog = main.findViewById(R.id.set_dialog);
        main.findViewById(R.id.txt_set).performClick();
        assertEquals(View.VISIBLE, setDialog.getVisibility());
        back();
        AppHost.idle(1100);
        assertEquals(View.GONE, setDialog.getVisibility());
        assertFalse(main.isFinishing());
        // The sleep puts the press that closed the dialog outside the 500 ms window, so the next
        // press only arms exit and the one after it finishes.
        Thread.sleep(600); // the app times presses by the wall clock
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainActivityFinishesOnTwoBackPressesWithin500ms() throws Exception {
        // The sleep keeps the first press apart from the next two, so only the last two fall
        // within 500 ms of each other.
        main.onBackPressed();
        Thread.sleep(600); // the app times presses by the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a down and an up event as a hardware key would, so handlers acting on either one see
     * the press.
     */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
