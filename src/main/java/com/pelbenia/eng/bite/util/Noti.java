/*
 * Posts status-bar notifications that open MainActivity when tapped, through one shared instance.
 * Callers must call setContext before showNoti, showAlert or cancelNoti, since each of these reads
 * the stored context. showNoti and cancelNoti share one id, while showAlert uses its own id, which
 * cancelNoti leaves in place.
 */
package com.pelbenia.eng.bite.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelbenia.eng.bite.MainActivity;
import com.pelbenia.eng.bite.R;

public class Noti {
    private static Noti instance = null;

    private Context context = null;
    private Noti() {}

    public static Noti getInstance(){
        if(instance == null)
            instance = new Noti();
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Holds the notification built most recently by either show method; each call overwrites it.
     */
    private static Notification noti;
    private static final int alertId = 7878;
    private static final int notiId = 7979;

    public void showNoti(String title, String msg){
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives both show methods one shared pending
        // intent to MainActivity.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.noti)
                .setContentTitle(title)
                .setContentText(msg)
                .setTicker("reservation complete.")
                .setContentIntent(pintent)
                .setAutoCancel(false)
                .build();
        // FLAG_NO_CLEAR stops clear-all from removing this notification, so cancelNoti is the way
        // to take it down.
        noti.flags |= Notification.FLAG_NO_CLEAR;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notiId, noti);
    }

    public void showAlert(String title, String msg){
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.noti)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pintent)
                .setAutoCancel(false)
                .build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under alertId replaces the earlier alert instead of adding a second one.
        nm.notify(alertId, noti);
    }

    public void cancelNoti() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notiId);
    }
}
