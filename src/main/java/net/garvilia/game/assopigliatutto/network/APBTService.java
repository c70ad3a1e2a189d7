/*
 * Connection service that, on each status callback while the engine is not running, posts a
 * notification with the app name and an incoming-message string, and tapping it relaunches
 * AssoPigliatutto. It works through the application field inherited from TCBTConnectionService and
 * the engine and context that it returns.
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

import net.garvilia.game.assopigliatutto.AssoPigliatutto;
import net.garvilia.game.assopigliatutto.R;
import net.garvilia.cyririx.network.TCBTConnectionService;

public class APBTService extends TCBTConnectionService
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onStatus(final String status)
    {
        // When isRunning returns true the method does nothing, so notifications appear only while
        // the engine is stopped.
        if (!application.getEngine().isRunning())
        {
            String title = application.getEngine().getContext().getString(R.string.app_name);
            String alert = application.getEngine().getContext().getString(R.string.menu_wp2p_in_msg);

            // Built by the application, so it targets AssoPigliatutto with ACTION_MAIN and
            // CATEGORY_LAUNCHER.
            Intent intent = application.newLauncherIntent(AssoPigliatutto.class);

            PendingIntent pendingIntent = null;

            // UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and replaces its
            // extras; FLAG_MUTABLE is added only where Android 12 and later require a mutability
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(application.getEngine().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(application.getEngine().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, this.getString(R.string.notif_chn_game))
                            .setSmallIcon(R.drawable.abalogo)
                            .setLargeIcon(largeBitmap)
                            .setContentTitle(title)
                            .setContentText(alert)
                            .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Auto-cancel is set on the built Notification's flags, so a tap removes the
            // notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                if (AssoPigliatutto.hasNotificationPermission(this.getApplicationContext()))
                {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                    // APService also uses ID 1, so a notification from either service replaces the
                    // other's.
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
