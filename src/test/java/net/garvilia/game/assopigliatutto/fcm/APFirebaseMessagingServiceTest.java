/*
 * Delivers Firebase Cloud Messaging events to APFirebaseMessagingService by building the service
 * with an Intent and starting it. It then checks what the service leaves behind: the notification,
 * the UpdatePrefs flags, an ASSO_REFRESH broadcast and the stored token. Setup grants
 * POST_NOTIFICATIONS so notifications are posted and can be read back by id. Teardown clears
 * AssoPigliatutto.isActive, a static that one test sets and that would otherwise carry into later
 * tests. The datatype extra picks the path: 1 notifies and asks for an update check, 2 only
 * notifies, 0 shows nothing, and a missing one notifies without asking for a check.
 */
package net.garvilia.game.assopigliatutto.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.update.UpdatePrefs;
import net.garvilia.game.assopigliatutto.AssoPigliatutto;

/**
 * Push messages reach the service through the Firebase stand-in, as Intents started on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APFirebaseMessagingServiceTest {

    public Application app;
    public NotificationManager notifications;

    @Before
    public void grantNotifications() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void leaveMenu() {
        AssoPigliatutto.isActive = false;
    }

    /**
     * Extras come as key, value pairs, so push("title", "A") puts title=A; an odd count makes
     * extras[i + 1] throw.
     */
    public void push(String... extras) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand(0, 1) hands the message Intent to the service with flags 0 and start id 1,
        // the way a delivered event reaches onStartCommand.
        Robolectric.buildService(APFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void updateMessageNotifiesAndAsksForACheck() {
        // The Activity is marked active for this message; this is the only test here that expects
        // a broadcast.
        AssoPigliatutto.isActive = true;
        push("from", "server", "datatype", "1", "title", "New game", "smalltext", "Try it", "text", "A new card game");

        // All the message tests look up the same notification id, 43215.
        Notification shown = shadowOf(notifications).getNotification(43215);
        assertEquals("New game", shown.extras.getString(Notification.EXTRA_TITLE));
        // The long text is read from the big-text extra, so the posted notification carries the
        // text field in its expanded style.
        assertEquals("A new card game", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue(UpdatePrefs.shouldCheck(app));
        assertTrue(UpdatePrefs.hasNewBadge(app));
        assertEquals("ASSO_REFRESH", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void newsMessageNotifiesOnly() {
        push("datatype", "2", "title", "News", "smalltext", "Read", "text", "More");

        assertEquals("News", shadowOf(notifications).getNotification(43215).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(UpdatePrefs.shouldCheck(app));
        assertFalse(UpdatePrefs.hasNewBadge(app));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void typeZeroShowsNothing() {
        push("datatype", "0", "title", "Silent");

        assertNull(shadowOf(notifications).getNotification(43215));
    }

    @Test
    public void messageWithoutDatatypeIsShownWithoutThrowing() {
        push("title", "Hello", "smalltext", "Hi", "text", "Hi there");

        assertEquals("Hello", shadowOf(notifications).getNotification(43215).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(UpdatePrefs.shouldCheck(app));
    }

    @Test
    public void newTokenIsStored() {
        // A new-token event carries the token in the "token" extra.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t2");
        Robolectric.buildService(APFirebaseMessagingService.class, token).create().startCommand(0, 1);

        assertEquals("t2", app.getSharedPreferences("drk_token", Context.MODE_PRIVATE).getString("current_token", ""));
        // The read defaults sent to true, so false means the service wrote it: a new token is
        // stored as not yet sent.
        assertFalse(app.getSharedPreferences("drk_token", Context.MODE_PRIVATE).getBoolean("sent", true));
    }
}
