package com.prileza.wsmguest.notification;

import com.prileza.wsmguest.v18.R;

/**
 * Holds the ID, title, description and importance of each notification channel.
 */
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
      // 2 is NotificationManager.IMPORTANCE_LOW, which gives a silent, unobtrusive service
      // notification.
      importance = 2;
   }
}
