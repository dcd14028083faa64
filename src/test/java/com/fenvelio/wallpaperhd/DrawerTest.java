/*
 * Drives MainActivity under Robolectric through AppHost, against the API stub server or a local
 * server that refuses. The tests cover the category drawer, opening categories, the menu button,
 * the first-launch hint, and the offline and failure paths. Every test starts from
 * AppHost.device(true), which gives a fresh stub server and reset shared lists; some tests then
 * call device again, go offline or stop the server. Counts such as four drawer rows, City at index
 * 2 and six wallpapers in the first category come from the stub server's answers.
 */
package com.fenvelio.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvelio.wallpaperhd.Fragment.FavoriteFragment;
import com.fenvelio.wallpaperhd.Fragment.SlidingFragment;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 5 and 12: the category drawer, opening a category, the drawer and first-launch hint. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Before
    public void setUp() throws Exception {
        AppHost.device(true);
    }

    @Test
    public void categoriesFillTheDrawerOnceStorageIsGranted() throws Exception {
        // With storage denied, the app asks for WRITE_EXTERNAL_STORAGE and loads no categories
        // until the result says granted.
        AppHost.device(false);
        MainActivity main = AppHost.launch(true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        AppHost.idle(500);
        assertNull(AppHost.drawer(main).getAdapter());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant comes first, so any permission check the activity makes while handling
        // this result sees storage as granted.
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView drawer = AppHost.drawer(main);
        AppHost.idleUntil("categories", () -> drawer.getAdapter() != null);
        // The stub's categories give four rows, with City third at index 2.
        assertEquals(4, drawer.getAdapter().getCount());
        View row = drawer.getAdapter().getView(2, null, drawer);
        assertEquals("City", ((TextView) row.findViewById(R.id.title)).getText().toString());
        AppHost.idleUntil("a category icon", () -> ((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
        // The categories answer is also kept in userPrefrance.categoryLists, which setUserData
        // writes to preferences.
        assertTrue(Constant_data.userPrefrance.categoryLists.contains("\"category_name\":\"Ocean\""));
        AppHost.idleUntil("the first category", () -> AppHost.pagerFilled(main));
        // Once categories load, the first one, id 1, opens in a SlidingFragment without any click.
        assertEquals("1", Constant_data.categoryid);
        assertTrue(AppHost.content(main) instanceof SlidingFragment);
    }

    @Test
    public void rowClickHighlightsItAndOpensItsCategory() {
        MainActivity main = AppHost.launchWithWallpapers();
        ListView drawer = AppHost.drawer(main);
        // Row 2 leads to the category that the wait below identifies by category_id 3.
        drawer.performItemClick(drawer.getChildAt(2), 2, 0);
        int selected = main.getResources().getColor(R.color.menudrawerselctedback);
        // getView rebuilds the rows, so these are the colours the adapter now assigns: the
        // selected colour on row 2 and the plain one on row 0.
        assertEquals(selected, ((ColorDrawable) drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.linear).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.menudrawerback),
                ((ColorDrawable) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.linear).getBackground()).getColor());
        AppHost.idleUntil("category 3", () -> AppHost.pagerFilled(main) && Constant_data.jsonMainArray.optJSONObject(0).optString("category_id").equals("3"));
        // Category 3 holds three wallpapers in the stub data.
        assertEquals(3, AppHost.pager(main).getAdapter().getCount());

        // Row 1 is expected to open the favourites screen rather than a category's pager.
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        AppHost.idle(300);
        assertTrue(AppHost.content(main) instanceof FavoriteFragment);
        // This user has no favourites on the server.
        AppHost.idleUntil("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Favorite Wallpaper not available...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuOpensTheDrawerAndTheHintShowsOnTheFirstLaunchOnly() {
        MainActivity main = AppHost.launch(true);
        View hint = main.findViewById(R.id.firstLunch);
        // On the test's first launch LaunchScreen reads false, so the hint shows; OK hides it, and
        // the second launch below checks that this was remembered.
        assertEquals(View.VISIBLE, hint.getVisibility());
        main.findViewById(R.id.txtOk).performClick();
        assertEquals(View.GONE, hint.getVisibility());

        main.findViewById(R.id.menudrawer).performClick();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Sixty 16 ms frames, about a second, let the drawer's open animation settle.
        for (int frame = 0; frame < 60; frame++) {
            drawerLayout.computeScroll(); // what drawing each frame does on a device
            AppHost.idle(16);
        }
        assertTrue(drawerLayout.isDrawerOpen(main.findViewById(R.id.layout_drawer)));

        // The second launch runs in the same process and with the same preferences, so it reads
        // the stored flag.
        MainActivity again = AppHost.launch(true);
        assertEquals(View.GONE, again.findViewById(R.id.firstLunch).getVisibility());
    }

    @Test
    public void offlineTheDrawerAndPagerComeFromTheCache() {
        // An online launch first fills the cache, and the second launch then runs with no active
        // network.
        AppHost.launchWithWallpapers();
        AppHost.offline();
        MainActivity main = AppHost.launch(true);
        AppHost.idle(300);
        assertEquals(4, AppHost.drawer(main).getAdapter().getCount());
        // The first category's six wallpapers come from the cached answer, and the drawer header
        // still shows the Favorite entry.
        assertEquals(6, AppHost.pager(main).getAdapter().getCount());
        View header = ((ViewGroup) main.findViewById(R.id.layout_drawer)).getChildAt(0);
        assertEquals("Favorite", ((TextView) header.findViewById(R.id.favorite)).getText().toString());
    }

    @Test
    public void offlineWithNothingCachedShowsNoCategory() {
        // Offline before any launch nothing is cached, so there is no drawer adapter and no
        // fragment in the content frame.
        AppHost.offline();
        MainActivity main = AppHost.launch(true);
        AppHost.idle(300);
        assertNull(AppHost.drawer(main).getAdapter());
        assertNull(AppHost.content(main));
    }

    @Test
    public void aFailedCategoryAnswerShowsTheServersMessage() throws Exception {
        // A loopback server on a free port answers every request with success 0 and a message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"success\":\"0\",\"message\":\"Catalogue closed\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        Constant_data.BASE_URL = "http://localhost:" + refusing.getAddress().getPort() + "/api";
        // launch(false) skips the wait for a stored user id before the splash delay.
        MainActivity main = AppHost.launch(false);
        AppHost.idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server's message shows in the app's own dialog, which its OK button closes, and the
        // drawer stays empty.
        assertEquals("Catalogue closed", ((TextView) dialog.findViewById(R.id.tvMiddleText)).getText().toString());
        dialog.findViewById(R.id.okbutton).performClick();
        assertTrue(!dialog.isShowing());
        assertNull(AppHost.drawer(main).getAdapter());
        refusing.stop(0);
    }

    @Test
    public void aFailedCategoryRequestLeavesTheDrawerEmpty() {
        // With the stub server stopped, every request fails; the app then shows no drawer and no
        // dialog.
        AppHost.server.stop();
        MainActivity main = AppHost.launch(false);
        AppHost.idle(2000);
        assertNull(AppHost.drawer(main).getAdapter());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
