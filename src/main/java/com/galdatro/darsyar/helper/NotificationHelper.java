/*
 * Posts one notification for a NotificationHolder, using a custom layout that shows its title and
 * body. Tapping it opens ShowNotificationActivity with the holder's string form as an extra, on
 * top of a back stack built from that activity's declared parents. The holder's id serves as both
 * the PendingIntent request code and the notification id. Holders with different ids therefore get
 * separate notifications and tap intents, while reusing an id replaces the earlier one.
 */
package com.galdatro.darsyar.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.ShowNotificationActivity;
import com.galdatro.darsyar.domain.NotificationHolder;
import com.galdatro.darsyar.util.UtilsHelper;

public class NotificationHelper {
    public static void showNotificaion(Context context, NotificationHolder notificationHolder) {


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        NotificationCompat.Builder mBuilder;
        // From Android O a notification must belong to a channel, so the channel is registered
        // before building; registering an existing id again does not create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_notification";
            CharSequence CHANNEL_NAME = "channel_notification";
            int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, IMPORTANCE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
            mBuilder.setChannelId(CHANNEL_ID);
            mBuilder.setBadgeIconType(Notification.BADGE_ICON_NONE);


            notification = mBuilder.build();
        } else {
            notification = new NotificationCompat.Builder(context, "channel_notification").build();
        }

        Intent intent = new Intent(context, ShowNotificationActivity.class);
        intent.putExtra(ShowNotificationActivity.EXTRA_WEB_NOTIFICATION, notificationHolder.toString());


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ShowNotificationActivity.class);
        stackBuilder.addNextIntent(intent);

        // These public fields are set directly on the built notification rather than through the
        // builder.
        notification.contentIntent = stackBuilder.getPendingIntent(notificationHolder.getId(), UtilsHelper.getPendingFlags());


        notification.tickerText = notificationHolder.getTitle();
        notification.icon = R.drawable.ic_logo24dp;
        // Plain assignment replaces any flags the builder set and leaves only auto-cancel, so the
        // notification is removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;


        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.txtNotificationTitle, notificationHolder.getTitle());
        contentView.setTextViewText(R.id.txtDesc, notificationHolder.getBody());


        notification.contentView = contentView;
        notificationManager.notify(notificationHolder.getId(), notification);
    }
}
