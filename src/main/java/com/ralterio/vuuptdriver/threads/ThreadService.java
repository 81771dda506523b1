/*
 * Keeps nine background loops running while the service is alive. onCreate starts one thread per
 * upload and stores it in a static field of MyApplicationClass. onStartCommand puts the service in
 * the foreground under a minimal-importance channel, and onDestroy interrupts every stored thread.
 * The loops share only those fields, so a slow or failing upload does not hold up the others.
 */
package com.ralterio.vuuptdriver.threads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.R;

import app.api.ApiConnector;

/**
 * Foreground service started by Principal and stopped by AppUtils.stopServices. It uploads the
 * outboxes: each ApiConnector upload runs in its own loop, with its own ApiConnector, in the
 * MyApplicationClass thread named after it, until the service is destroyed.
 */
public class ThreadService extends Service {

    /**
     * Ten seconds between passes for each outbox loop. The wait starts after a pass ends, so
     * passes within one loop never overlap.
     */
    private static final long UPLOAD_INTERVAL = 10000;
    private static final long PING_INTERVAL = 60000;
    /**
     * Channel id used for the foreground notification. Creating the channel again with the same id
     * on a later start is allowed.
     */
    private static final String CHANNEL_ID = "chan_sync";

    /**
     * One upload repeated every interval ms. A failing pass is logged and the loop goes on; an
     * interrupt ends it.
     */
    private abstract class Upload implements Runnable {
        /**
         * Initialised when the Upload is constructed, inside onCreate after super.onCreate, so
         * getApplicationContext is already usable.
         */
        final ApiConnector connector = new ApiConnector(getApplicationContext());
        private final long interval;

        Upload(long interval) { this.interval = interval; }

        abstract void send();

        @Override
        public void run() {
            // The flag is checked once per pass. An interrupt that arrives during send is seen
            // here, or by the next sleep, which throws at once when the flag is set.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    send();
                } catch (Exception e) {
                    Log.e("ThreadService", "upload failed", e);
                }
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // Return rather than continue: the sleep cleared the interrupt flag, so going
                    // round again would never stop the loop.
                    return;
                }
            }
        }
    }

    /**
     * Starts the thread at once, so the first pass runs without waiting an interval.
     */
    private static Thread start(Upload upload) {
        Thread thread = new Thread(upload);
        thread.start();
        return thread;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each field is overwritten on every onCreate. onDestroy reads these same nine fields to
        // stop the threads, so both places must list the same set.
        MyApplicationClass.serviceSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncServices(); } });
        MyApplicationClass.routeSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncRoutes(); } });
        MyApplicationClass.eventSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncEvents(); } });
        MyApplicationClass.attachmentSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncAttachments(); } });
        MyApplicationClass.checklistHeaderSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncChecklistHeaders(); } });
        MyApplicationClass.checklistAnswerSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncChecklistAnswers(); } });
        MyApplicationClass.shiftSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncShifts(); } });
        MyApplicationClass.chatMessageSyncThread = start(new Upload(UPLOAD_INTERVAL) { void send() { connector.syncChatMessages(); } });
        // The ping loop runs on the one-minute interval instead of ten seconds.
        MyApplicationClass.pingThread = start(new Upload(PING_INTERVAL) { void send() { connector.sendPing(true); } });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26. On older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyApplicationClass.notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.sincronizacao_ativa), NotificationManager.IMPORTANCE_MIN));
        }
        // Id 3: 0 is used by message notifications, 1 by the update notice and 2 by the GPS service.
        startForeground(3, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.sincronizacao_ativa))
                .build());
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts a fresh set of loops.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Thread thread : new Thread[]{MyApplicationClass.serviceSyncThread, MyApplicationClass.routeSyncThread,
                MyApplicationClass.eventSyncThread, MyApplicationClass.attachmentSyncThread, MyApplicationClass.checklistHeaderSyncThread,
                MyApplicationClass.checklistAnswerSyncThread, MyApplicationClass.shiftSyncThread, MyApplicationClass.chatMessageSyncThread,
                MyApplicationClass.pingThread}) {
            // Null entries are skipped. Interrupting only asks a loop to stop, so a send already
            // in progress runs to its end first.
            if (thread != null) thread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
