/*
 * Wraps a platform Notification.Builder so callers can chain the app's icon and timestamp, the
 * ongoing alert-once service style and the content fields, then call build. Every setter returns
 * this. The channel id is set only on Android O and later, where that platform method exists.
 */
package com.prileza.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.prileza.wsmguest.v18.R;

/**
 * Notification.Builder with the app's defaults and the style of the ongoing service notice.
 */
public final class NotificationBuilder {
    private final Notification.Builder builder;

    public NotificationBuilder(Context context) {
        builder = new Notification.Builder(context);
    }

    public NotificationBuilder applyDefaults() {
        // The timestamp is taken when applyDefaults runs, not when build runs.
        builder.setSmallIcon(R.drawable.session_connected).setWhen(System.currentTimeMillis());
        return this;
    }

    public NotificationBuilder applyServiceStyle() {
        // Ongoing keeps the user from swiping the notice away; alert-once keeps a re-posted notice
        // from sounding again.
        builder.setOngoing(true).setOnlyAlertOnce(true);
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public NotificationBuilder setChannelId(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return this;
    }

    public Notification build() {
        return builder.build();
    }
}
