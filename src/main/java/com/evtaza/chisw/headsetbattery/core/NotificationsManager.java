/*
 * Posts, updates and removes the app's single ongoing battery notification. Regular headsets go
 * through createNotification with a BatteryModel, and AirPods-style devices go through
 * createAirPodsNotification with separate left and right levels. Both use the same channel and
 * notification id, so whichever ran last replaces the other and deleteNotification removes either.
 * Each posting path checks the show-notification preference and cancels instead of posting when it
 * is off. Tapping the notification opens MainActivity in a fresh task.
 */
package com.evtaza.chisw.headsetbattery.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.models.airpods.State;
import com.evtaza.chisw.headsetbattery.ui.activity.main.MainActivity;

public class NotificationsManager {

    /**
     * Shared by every post and by deleteNotification, so only one battery notification exists at a
     * time.
     */
    private static final int NOTIFICATION_ID = 1322132132;
    /**
     * Last levels shown by createAirPodsNotification; they start at 0 and last for the process, so
     * a first state of 0 and 0 posts nothing.
     */
    private static int chargeLevelLeft;
    private static int chargeLevelRight;

    public static void createNotification(Context context, BatteryModel batteryLevel, String deviceName) {
        // A negative charge level posts nothing and leaves any current notification as it is.
        if (batteryLevel.getChargeLevel()<0)return;

        NotificationManager notificationManager
                = (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
        if (!SharedHelper.IsShowNotification(context)) {
            deleteNotification(context);
            return;
        }
        // Channels exist only from Android 8.0; the channel-01 channel is created with high
        // importance on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel
                    ("channel-01",
                            "Channel Name",
                            NotificationManager.IMPORTANCE_HIGH
                    );
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is added only from API 23, where it exists; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity
                (context,
                        0,
                        intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                                PendingIntent.FLAG_UPDATE_CURRENT
                );
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), batteryLevel.getIcon());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01");
        builder.setSmallIcon(batteryLevel.getIconForStatusBar());
        builder.setContentTitle(deviceName);
        builder.setLargeIcon(iconBitmap);
        builder.setContentText("Battery level " + batteryLevel.getPercentLevel() + "%");
        // Ongoing keeps the user from swiping it away; only-alert-once stops sound and lights
        // repeating when the same id is re-posted with a new level.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        builder.setFullScreenIntent(null, true);
        builder.setContentIntent(contentIntent);
        // Only a critical level adds the magenta light (2 s on, 5 s off) and, if the sound
        // preference is on, the default notification sound.
        if (batteryLevel.isCritical()) {
            builder.setLights(Color.MAGENTA, 2000, 5000);
            if (SharedHelper.isSoundNotification(context)) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void createAirPodsNotification(Context context, State state, String deviceName) {
        // Rebuilds only when a side's level differs from the last one shown. The cache is updated
        // before the preference check, so levels seen while notifications are off are still
        // recorded, and those same levels won't post after notifications are turned back on.
        if (chargeLevelLeft != state.getLeftBattery() || chargeLevelRight != state.getRightBattery()) {
            chargeLevelLeft = state.getLeftBattery();
            chargeLevelRight = state.getRightBattery();

            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel
                        ("channel-01",
                                "Channel Name",
                                NotificationManager.IMPORTANCE_HIGH
                        );
                notificationManager.createNotificationChannel(channel);
            }

            // A level of -1 or 0 yields an empty line; for example, left 0 and right 80 gives an
            // empty first line followed by Right earphone: 80%.
            String leftText = state.getLeftBattery() == -1 || state.getLeftBattery() == 0 ? "" :
                    ("Left earphone: " + state.getLeftBattery() + "%");
            String rightText = state.getRightBattery() == -1 || state.getRightBattery() == 0 ? "" :
                    ("Right earphone: " + state.getRightBattery() + "%");
            if (!SharedHelper.IsShowNotification(context)) {
                deleteNotification(context);
                return;
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity
                    (context,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01");
            builder.setSmallIcon(R.drawable.ic_statusbar_battery_0);
            builder.setContentTitle(deviceName);
            builder.setContentText(leftText + "\n" + rightText);
            builder.setOngoing(true);
            builder.setFullScreenIntent(null, true);
            builder.setContentIntent(contentIntent);
            // The light and sound alert fires only when both sides are exactly 10.
            if (state.getRightBattery() == 10 && state.getLeftBattery() == 10) {
                builder.setLights(Color.MAGENTA, 2000, 5000);
                if (SharedHelper.isSoundNotification(context)) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
            }
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Looks for the battery id among active notifications; below API 23 the list isn't available,
     * so the result is false.
     */
    private static boolean isNotificationShow(NotificationManager notificationManager, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == NOTIFICATION_ID) {
                    return true;
                }
            }
        }
        return false;
    }


    public static void deleteNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
