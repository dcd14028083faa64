/*
 * Checks the launch path. SplashActivity shows the app name and signs the device up unless a user
 * id is already stored. It then hands over to MainActivity after 1500 ms. MainActivity registers
 * the app, an analytics user and a session, and another session each time it comes back to the
 * front. The cases wait on the shared preferences, where sign-up and registration leave their
 * results, or on the server's session count, since those calls finish asynchronously.
 */
package com.fenvelio.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.util.UserFunctions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** Jobs 1 to 3: launch, device sign-up and usage registration. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        AppHost.device(true);
    }

    @Test
    public void splashShowsThenStartsMainAfter1500ms() {
        // Taken before setup, so the time spent building the activity counts toward the 1500 ms.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The content view's first child is the splash layout, whose first child must be the
        // TextView that holds the app name.
        ViewGroup content = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());

        // Runs the looper up to 1499 ms after start, when nothing has started yet; one more
        // millisecond reaches 1500 and starts MainActivity.
        AppHost.idle(start + 1499 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppHost.idle(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashSignsUpTheDeviceAndSavesTheRecord() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil("sign-up", () -> !AppHost.prefs().getString("Uuser_id", "").isEmpty());

        // The token comes from FirebaseInstanceId and must equal what sign-up stored under
        // "devicetoken".
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals("device-1", AppHost.prefs().getString("uniqueid", null));
        assertEquals(token, AppHost.prefs().getString("devicetoken", null));
        assertEquals(Constant_data.device_details, AppHost.prefs().getString("devicedetail", null));
        assertEquals(0, AppHost.prefs().getInt("isdeleted", -1));
    }

    @Test
    public void splashWithAStoredUserIdSkipsSignUp() {
        AppHost.prefs().edit().putString("Uuser_id", "stored").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // After a second the stored id is untouched, and "uniqueid", which sign-up writes, is
        // still absent, so sign-up never ran.
        AppHost.idle(1000);
        assertEquals("stored", AppHost.prefs().getString("Uuser_id", null));
        assertFalse(AppHost.prefs().contains("uniqueid"));
    }

    @Test
    public void mainRegistersTheAppTheUserAndTheirSessions() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil("main's sign-up", () -> !AppHost.prefs().getString("Uuser_id", "").isEmpty());
        AppHost.idleUntil("usage user", () -> !AppHost.prefs().getString("analytic_user_id", "").isEmpty());
        String userId = AppHost.prefs().getString("analytic_user_id", null);
        assertFalse(AppHost.prefs().getString("app_id", "").isEmpty());
        // The count is "1" after the first resume; after a pause and resume it reaches "2", so
        // each return to the front opens one more session.
        AppHost.idleUntil("a session", () -> sessionsStarted(userId).equals("1"));

        // The screen is kept bright only while the app is in front.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AppHost.idleUntil("a second session", () -> sessionsStarted(userId).equals("2"));
    }

    /**
     * Posts a "stop" session for the user and returns data.session_count from the JSON reply. Any
     * failure, including a reply that is not JSON, becomes an AssertionError, so the case fails
     * with its cause instead of needing a checked exception.
     */
    private static String sessionsStarted(String userId) {
        try {
            return new JSONObject(new UserFunctions().add_user_session(userId, "stop")).getJSONObject("data").getString("session_count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
