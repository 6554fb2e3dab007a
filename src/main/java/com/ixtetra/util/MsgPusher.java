/*
 * Posts scheduled notifications from a background loop: every 50 seconds it reads the local time
 * and, once per new minute, posts the text of the first NotifyMsg in the PushConfig that matches
 * the day, hour and minute. The loop runs until isRunning is cleared, the thread is interrupted,
 * or no PendingIntent was supplied. ZwwxNotifyService.instance is taken as the notification
 * context when the object is built, so the service must exist by then.
 */
package com.ixtetra.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

class MsgPusher  extends Thread {
    public volatile boolean isRunning = true;
    private int pushIconId = 0;
    /**
     * Each notification gets the next id from here upward, so earlier ones stay posted instead of
     * being replaced.
     */
    private int notiId = 1000;
    /**
     * Starts at -1 so the first check always runs; afterwards it stops a second push within one
     * minute, since two checks 50 seconds apart can land in the same minute.
     */
    private int lastPushedMinutes = -1;
    private PendingIntent pendingIntent = null;
    private NotificationManager notifyManager = null;
    private Calendar calendar = null;
    private PushConfig pushConfig = null;
    private Context context = ZwwxNotifyService.instance;

    public MsgPusher(int iconId, PushConfig config, PendingIntent pi, NotificationManager nm){
        pushIconId = iconId;
        pushConfig = config;
        pendingIntent = pi;
        notifyManager = nm;
        calendar = Calendar.getInstance();
    }
    @Override
    public void run() {
        while (isRunning) {
            try {
                String ret = getPushMsg();
                if(pendingIntent == null) {
                    Log.i("zwwx","msgPendingIntent == null");
                    // Without a PendingIntent nothing is posted, and the loop ends after this
                    // pass.
                    isRunning = false;
                }
                if (ret != null && !ret.equals("") && pendingIntent != null) {
                    Notification.Builder builder = new Notification.Builder(context)
                            .setContentTitle(pushConfig.name)
                            .setContentText(ret)
                            .setSmallIcon(pushIconId)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notifyManager.notify(notiId++, notification);
                }
                // Keeping the gap under a minute means every minute is sampled at least once while
                // the work per pass stays short.
                Thread.sleep(50000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                isRunning = false;
                break;
            }
        }
    }


    public String getPushMsg() {
        String ret = null;
        long time = System.currentTimeMillis();
        Date curDate = new Date(time);
        calendar.setTime(curDate);
        // Calendar numbers days 1 (Sunday) through 7 (Saturday); NotifyMsg counts Sunday as 0.
        int cur_day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int cur_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cur_minutes = calendar.get(Calendar.MINUTE);
        if (lastPushedMinutes != cur_minutes){
            lastPushedMinutes = cur_minutes;
            // Only the first matching entry is used, so two messages scheduled for the same time
            // yield a single notification.
            for(NotifyMsg nm : pushConfig.msgs) {
                if (nm.canPushNow(cur_day_of_week, cur_hour, cur_minutes)) {
                    ret = nm.msg;
                    break;
                }
            }
        }
        return ret;
    }
}
