/*
 * Lists notification channels for NotificationChannels to create. The constructor takes only the
 * id and gives every constant the foreground-service name, the matching description and low
 * importance.
 */
package com.prileza.wsmguest.notification;

import android.app.NotificationManager;

import com.prileza.wsmguest.v18.R;

enum NotificationChannelType {
   FOREGROUND_SERVICE("channel.service");

   int descriptionRes;
   String channelId;
   int importance;
   int nameRes;

   NotificationChannelType(String channelId) {
      this.channelId = channelId;
      nameRes = R.string.notify_channel_foreground_service_title;
      descriptionRes = R.string.notify_channel_foreground_service_desc;
      // A silent, unobtrusive service notification.
      importance = NotificationManager.IMPORTANCE_LOW;
   }
}
