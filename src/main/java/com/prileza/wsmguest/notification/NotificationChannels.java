/*
 * Registers the app's notification channel with the system, built from FOREGROUND_SERVICE's id,
 * localized name, description and importance. That one type is the only channel created.
 */
package com.prileza.wsmguest.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prileza.utils.common.WLog;

public final class NotificationChannels {
   @TargetApi(Build.VERSION_CODES.O)
   public static void createChannels(Context ctx) {
      // Channels exist only from Android 8.0, so on older versions the call does nothing. Creating
      // a channel whose id already exists again does not fail and only updates its name and
      // description.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         WLog.v("HostChannels: creating notification channels");
         NotificationChannelType type = NotificationChannelType.FOREGROUND_SERVICE;
         NotificationChannel channel = new NotificationChannel(type.channelId, ctx.getString(type.nameRes), type.importance);
         channel.setDescription(ctx.getString(type.descriptionRes));
         NotificationManager manager = ctx.getSystemService(NotificationManager.class);
         manager.createNotificationChannel(channel);
      }

   }
}
