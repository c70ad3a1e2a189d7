/*
 * Connection service that passes each received network message to the current screen and, while
 * the engine is not running, also posts a notification that relaunches AssoPigliatutto. The
 * current screen is cast to InterstitialScreen before the message is delivered. The notification
 * is built as in APBTService, with the same ID 1 and the same Android 13 permission check.
 */
package net.garvilia.game.assopigliatutto.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.cards.InterstitialScreen;

import net.garvilia.game.assopigliatutto.AssoPigliatutto;
import net.garvilia.game.assopigliatutto.R;
import net.garvilia.cyririx.network.TCBaseConnectionService;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;

public class APService extends TCBaseConnectionService
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onMessage(final TCBaseNetworkMessage message)
    {
        // Text that is not a message (fromString gave null) is dropped.
        if (message == null) return;

        // The message reaches the screen before the running check, so it is delivered even when a
        // notification is also posted.
        InterstitialScreen baseScreen = (InterstitialScreen) application.getEngine().getScreenManager().getCurrentScreen();
        baseScreen.onNetworkMessage(message);

        // Example: a message that arrives while isRunning is false goes to the screen and also
        // raises a notification; while the engine is running, only the screen sees it.
        if (!application.getEngine().isRunning())
        {
            String title = application.getEngine().getContext().getString(R.string.app_name);
            String alert = application.getEngine().getContext().getString(R.string.menu_wp2p_in_msg);

            Intent intent = application.newLauncherIntent(AssoPigliatutto.class);

            PendingIntent pendingIntent = null;

            // UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and replaces its
            // extras; FLAG_MUTABLE is added only from Android 12, where a mutability flag is
            // required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(application.getEngine().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(application.getEngine().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.getString(R.string.notif_chn_game))
                    .setSmallIcon(R.drawable.abalogo)

                    .setLargeIcon(largeBitmap)
                    .setContentTitle(title)
                    .setContentText(alert)

                    .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Setting FLAG_AUTO_CANCEL on the built notification removes it when tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // From Android 13 posting depends on AssoPigliatutto.hasNotificationPermission; older
            // versions post unconditionally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                if (AssoPigliatutto.hasNotificationPermission(this.getApplicationContext()))
                {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                    notificationManager.notify(1, notification);
                }
            }
            else
            {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                notificationManager.notify(1, notification);
            }
        }
    }
}
