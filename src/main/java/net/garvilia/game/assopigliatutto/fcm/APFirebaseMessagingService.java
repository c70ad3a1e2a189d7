/*
 * Firebase messaging service that turns incoming data messages into notifications that reopen
 * AssoPigliatutto, and stores refreshed device tokens in private shared preferences.
 * onMessageReceived reads a localized title, summary and body from the data map, may ask
 * UpdatePrefs for an update check and a badge, broadcasts ASSO_REFRESH when the activity is
 * active, then posts an expanded-text notification. Both notification methods share one ID, so
 * each new notification replaces the previous one, and on Android 13 and later it is posted only
 * when AssoPigliatutto.hasNotificationPermission returns true.
 */
package net.garvilia.game.assopigliatutto.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import app.update.UpdatePrefs;

import net.garvilia.game.assopigliatutto.AssoPigliatutto;
import net.garvilia.game.assopigliatutto.R;

public class APFirebaseMessagingService extends FirebaseMessagingService
{
    public static final String LOG_TAG = "MyFirebaseMsgService";


    /**
     * Posts a plain notification with a fixed title and msg as its text, using the same intent,
     * channel and ID as showDetailedNotification.
     */
    public final void showMessageNotification(String msg)
    {
        Intent intent = new Intent(this, AssoPigliatutto.class);
        // CLEAR_TOP finishes the activities above an existing AssoPigliatutto instead of stacking
        // a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = null;

        // From Android 12 every PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // only there; ONE_SHOT lets it fire a single time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.getString(R.string.notif_chn_updates))
                .setSmallIcon(R.drawable.mgassoimg)

                .setContentTitle("FCM Message")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting needs the notification permission at runtime from Android 13, so the check
        // applies only there; older versions post without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (AssoPigliatutto.hasNotificationPermission(this.getApplicationContext()))
                notificationManager.notify(43215 /* ID of notification */, notificationBuilder.build());
        }
        else notificationManager.notify(43215 /* ID of notification */, notificationBuilder.build());
    }


    public final void onTokenUpdated(String refreshedToken)
    {
        // No further handling of the refreshed token.
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        String title = null;
        String text = null;
        String smallText = null;

        // Only the language code is compared, so any Italian region, for example it_CH, selects
        // the _it keys.
        boolean isIT = Locale.getDefault().getLanguage().equals("it");

        if (isIT)
            Log.d("Lang","Italian");
        else
            Log.d("Lang",Locale.getDefault().getLanguage());

        Log.d(LOG_TAG, "From: " + remoteMessage.getFrom());

        // Messages whose data map is empty produce nothing beyond the logs above.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(LOG_TAG, "Message data payload: " + remoteMessage.getData());

            // A missing datatype passes this test because equalsIgnoreCase(null) is false; only
            // "0", in any case, skips all handling.
            if (!"0".equalsIgnoreCase(remoteMessage.getData().get("datatype")))
            {
                title = remoteMessage.getData().get("title");
                // For Italian the _it value replaces the default outright, so a message without
                // title_it leaves title null; the same holds for smalltext and text.
                if (isIT)
                    title = remoteMessage.getData().get("title_it");

                smallText = remoteMessage.getData().get("smalltext");
                if (isIT)
                    smallText = remoteMessage.getData().get("smalltext_it");

                text = remoteMessage.getData().get("text");
                if (isIT)
                    text = remoteMessage.getData().get("text_it");


                // Type "1" also asks UpdatePrefs for a check and a new badge before the
                // notification is shown.
                if ("1".equalsIgnoreCase(remoteMessage.getData().get("datatype")))
                {
                    UpdatePrefs.requestCheck(this);
                    UpdatePrefs.setNewBadge(this);
                }


                // The broadcast is sent only while the activity reports itself active; the
                // notification is posted either way.
                if (AssoPigliatutto.isActive)
                {
                    sendBroadcast(new Intent("ASSO_REFRESH"));
                }

                showDetailedNotification(title, smallText, text);
            }
        }
    }

    @Override
    public void onNewToken(String deviceToken)
    {
        // The token is saved before the hook runs, so onTokenUpdated sees preferences that already
        // hold it.
        this.saveToken(deviceToken);
        Log.d(LOG_TAG, "Refreshed token: " + deviceToken);
        this.onTokenUpdated(deviceToken);
    }


    public final void saveToken(String deviceToken)
    {
        SharedPreferences prefs = this.getSharedPreferences("drk_token", Context.MODE_PRIVATE);

        // The stored current_token, or the default when none exists, moves to last_token; the new
        // token becomes current and sent is reset to false.
        String currentToken = prefs.getString("current_token", "");

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_token", currentToken);
        editor.putString("current_token", deviceToken);
        editor.putBoolean("sent",false);
        // commit writes synchronously and returns only after the values are stored.
        editor.commit();
    }


    /**
     * Title and smallText form the collapsed view, and BigTextStyle shows text when the
     * notification is expanded.
     */
    public final void showDetailedNotification(String title, String smallText, String text)
    {
        Intent intent = new Intent(this, AssoPigliatutto.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.getString(R.string.notif_chn_updates))
                .setSmallIcon(R.drawable.mgassoimg)
                .setContentTitle(title)
                .setContentText(smallText)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text) );


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (AssoPigliatutto.hasNotificationPermission(this.getApplicationContext()))
                notificationManager.notify(43215 /* ID of notification */, notificationBuilder.build());
        }
        else notificationManager.notify(43215 /* ID of notification */, notificationBuilder.build());

    }
}
