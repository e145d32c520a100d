/*
 * Runs as a sticky started service that listens for primary clipboard changes and hands each
 * change to AppController to be saved. When the "show_notification" preference is on (the
 * default), each change also rebuilds an ongoing notification showing the current clipboard text.
 * Tapping the notification body opens MainActivity and its settings icon opens SettingsActivity,
 * each flagged as loaded from the notification. The listener is registered in onStartCommand and
 * removed in onDestroy.
 */
package com.pelnerix.clipboard.organizer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelnerix.clipboard.organizer.AppController;
import com.pelnerix.clipboard.organizer.MainActivity;
import com.pelnerix.clipboard.organizer.R;
import com.pelnerix.clipboard.organizer.SettingsActivity;

public class ClipboardService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * Set in onStartCommand and null until the service is first started, which is why onDestroy
     * checks it.
     */
    ClipboardManager manager;
    public ClipboardService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        Log.d("ClipboardService", "Service started");

        manager = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Removing before adding keeps repeated start commands from registering the listener more
        // than once.
        manager.removePrimaryClipChangedListener(this);
        manager.addPrimaryClipChangedListener(this);
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.removePrimaryClipChangedListener(this);
        }
    }


    @Override
    public void onPrimaryClipChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.getBoolean("show_notification", true)) {
            setupNotification();
        }
        AppController.getInstance().saveClipFromClipboard();
    }


    protected void setupNotification() {
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),R.layout.notification_bar);
        mRemoteViews.setTextViewText(R.id.tv_label, AppController.getInstance().getClipboardData());
        mRemoteViews.setTextViewText(R.id.tv_title, "Clipboard Organizer");


        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("loaded_from_notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both PendingIntents use request code 0 but target different activities, so they stay
        // distinct; FLAG_UPDATE_CURRENT refreshes their extras on each change.
        PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("loaded_from_notification", true);

        PendingIntent pActivityIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        mRemoteViews.setOnClickPendingIntent(R.id.iv_settings, pintent);

        // Ongoing and not auto-cancelled, so it cannot be swiped away and stays after being
        // tapped.
        Notification mNotification = new NotificationCompat.Builder(ClipboardService.this.getApplicationContext())
                .setSmallIcon(R.drawable.ic_action_content_copy)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(mRemoteViews)
                .setContentIntent(pActivityIntent)
                .build();

        NotificationManager mNotifiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each clipboard change replace the same notification instead of
        // adding a new one.
        mNotifiManager.notify(1, mNotification);
    }

}
