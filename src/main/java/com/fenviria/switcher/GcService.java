package com.fenviria.switcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.account.FontAndNotifyHelper;

/**
 * Foreground service that keeps a Director or Camera session running with the screen off. Extras:
 * "role" (director or camera) and "text" (the notification line). Notification id 4711.
 */
public final class GcService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String role = intent == null ? null : intent.getStringExtra("role");
        String text = intent == null ? null : intent.getStringExtra("text");
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("gc", "GLOW CAST", NotificationManager.IMPORTANCE_LOW));
        // Tapping the notification brings the app back through Home, which returns to the running role.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, "gc")
                .setContentTitle("camera".equals(role) ? "GLOW CAST · Camera" : "GLOW CAST · Director")
                .setContentText(text == null ? "" : text)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= 30) {
            // Camera and microphone types (64 | 128): both roles capture pictures and sound.
            FontAndNotifyHelper.startForegroundWith(this, notification, 64 | 128);
        } else {
            startForeground(4711, notification);
        }
        return START_NOT_STICKY;
    }
}
