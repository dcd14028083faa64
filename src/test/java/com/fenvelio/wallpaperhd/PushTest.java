/*
 * Passes messages to PushNotificationService directly and checks where they show. While
 * MainActivity is resumed the text appears in an alert titled "Reminder". Once it is paused, the
 * service posts a notification titled "WallPaper" whose tap intent opens MainActivity. A message
 * built with null still yields one notification.
 */
package com.fenvelio.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: a push message while MainActivity is in front, and while it is not. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        AppHost.device(true);
    }

    @Test
    public void aMessageShowsAsADialogInFrontElseAsANotification() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);
        service.onMessageReceived(new RemoteMessage("New wallpapers today"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reminder", shadowOf(dialog).getTitle().toString());
        assertEquals("New wallpapers today", shadowOf(dialog).getMessage().toString());

        // Pausing takes MainActivity out of the front, so the second message goes to the
        // notification manager instead of a dialog.
        main.pause();
        service.onMessageReceived(new RemoteMessage("Back soon"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("WallPaper", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Back soon", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its shadow keeps the Intent saved inside it,
        // which must target MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageStillPostsANotification() {
        // No activity runs here, and a null body must still give exactly one notification rather
        // than none or an exception.
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(new RemoteMessage(null));
        NotificationManager manager = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
