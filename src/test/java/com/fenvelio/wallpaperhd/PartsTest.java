/*
 * Covers the pieces the screens rest on: banner and interstitial ads, analytics hits, and the
 * favourites table in Database_users. It also covers failed or closed network posts through
 * UserFunctions and ZyNet, the lists Constant_data saves, and the address a page loads from. Most
 * cases use only the context from setup; the ad and analytics cases launch MainActivity with
 * wallpapers.
 */
package com.fenvelio.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.Static.Database_users;
import com.fenvelio.wallpaperhd.Static.dbvalue;
import com.fenvelio.wallpaperhd.net.ZyNet;
import com.fenvelio.wallpaperhd.util.UserFunctions;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 14 and 15 (ads, analytics), and the parts the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = AppHost.device(true);
    }

    @Test
    public void adsRunWhileTheUserPagesThrough() {
        MainActivity main = AppHost.launchWithWallpapers();
        AdView banner = (AdView) main.findViewById(R.id.adView);
        assertEquals(main.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        AppHost.pager(main).setCurrentItem(4, false); // the fifth page asks for an interstitial
        // Two and a half seconds give the interstitial time to load; the check is only that the
        // activity is still running afterwards.
        AppHost.idle(2500);
        assertFalse(main.isFinishing());
    }

    @Test
    public void screensSendTheirHitsToTheApplicationsTracker() {
        MainActivity main = AppHost.launchWithWallpapers();
        // MainActivity.mTracker must be the same object as the application's APP_TRACKER, so the
        // activity's screen and event hits go through it.
        assertSame(MainActivity.mTracker, ((AnalyticsApplication) main.getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER));
        main.findViewById(R.id.txt_set).performClick();
        String hits = "";
        // Each hit is logged under the tag "Tracker" as its id, "screen=" and the screen name,
        // then the hit map. Joining the lines lets one contains check find both the screen view
        // and the click event for 101.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits += item.msg + "\n";
        }
        // The lines are the assertion message, so a failure prints every logged hit.
        assertTrue(hits, hits.contains("screen=Wallpaper screen {type=screenview}"));
        assertTrue(hits, hits.contains("{type=event, category=Wallpaper, action=Clicked, value=101}"));
    }

    @Test
    public void favouritesAreAddedFoundDeletedAndListedInOrder() throws Exception {
        Database_users db = new Database_users(context);
        // verification is false on an empty table and true once any row exists.
        assertFalse(db.verification());
        for (String id : new String[]{"30", "10", "20"}) {
            dbvalue value = new dbvalue();
            value.setWallpaperid(id);
            value.setCategoryid("1");
            value.setImagepath("http://host/wp" + id + ".jpg");
            value.setImagename("wp" + id + ".jpg");
            db.addfavorite(value);
        }
        assertTrue(db.verification());
        assertTrue(db.verificationwallpaper("10"));
        // A quoted id like this must be taken as a literal value and match nothing, even though
        // rows exist.
        assertFalse(db.verificationwallpaper("1' OR '1'='1"));
        db.deletefavorite("10");
        assertFalse(db.verificationwallpaper("10"));
        List<String> ids = new ArrayList<>();
        for (dbvalue value : db.getFAVORITE()) {
            ids.add(value.getWallpaperid() + " " + value.getImagepath());
        }
        // Rows come back in insertion order, 30 then 20, not sorted by id, and without the deleted
        // 10.
        assertEquals(List.of("30 http://host/wp30.jpg", "20 http://host/wp20.jpg"), ids);
    }

    @Test
    public void aFailedRequestReachesTheCallersAsNull() {
        AppHost.server.stop();
        // With the server stopped, the blocking UserFunctions call returns null, and the ZyNet
        // post calls back with a null response. The answer "none" marks a callback that has not
        // run yet.
        assertNull(new UserFunctions().get_categories());
        final Object[] answer = {"none"};
        new ZyNet().startPost(context, Constant_data.BASE_URL, new HashMap<>(), (response, url) -> answer[0] = response);
        AppHost.idleUntil("the callback", () -> !"none".equals(answer[0]));
        assertNull(answer[0]);
    }

    @Test
    public void aClosedPostDropsItsCallback() throws Exception {
        final Object[] answer = {"none"};
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "get_categories");
        ZyNet net = new ZyNet();
        net.startPost(context, Constant_data.BASE_URL, params, (response, url) -> answer[0] = response);
        // closePost straight after startPost must drop the callback; the sleep and the idle give
        // any pending request and its callback time to run, yet the answer still reads "none".
        net.closePost();
        Thread.sleep(500);
        AppHost.idle(500);
        assertEquals("none", answer[0]);
    }

    @Test
    public void savedListsComeBackAndTheFirstLaunchFlagStartsFalse() {
        // On fresh preferences getData gives empty lists and LaunchScreen false. setUserData saves
        // both lists and the static flag, and once the fields are reset getData restores all
        // three.
        Constant_data.getData(context);
        assertFalse(UserPrefrance.LaunchScreen);
        assertEquals("", Constant_data.userPrefrance.mainLists);
        Constant_data.userPrefrance.mainLists = "main";
        Constant_data.userPrefrance.categoryLists = "categories";
        UserPrefrance.LaunchScreen = true;
        Constant_data.setUserData(context);
        Constant_data.userPrefrance = new UserPrefrance();
        UserPrefrance.LaunchScreen = false;
        Constant_data.getData(context);
        assertEquals("main", Constant_data.userPrefrance.mainLists);
        assertEquals("categories", Constant_data.userPrefrance.categoryLists);
        assertTrue(UserPrefrance.LaunchScreen);
    }

    @Test
    public void aPageLoadsFromTheUrlUntilItsFileIsSaved() {
        assertEquals("http://host/wp7.jpg", Constant_data.download_content("http://host/wp7.jpg", "7", context));
    }
}
