/*
 * Sets up the process-wide libraries once when the process starts and holds the app's shared state
 * in public static fields that activities and services read, for example servico, appConfig and
 * appContext. The order matters: appContext is set first because the later steps use it, and the
 * Sugar ORM is initialized before the first ConfigsGerais query. A default configuration row is
 * saved only when none exists yet. A printer connection is opened only when a paired printer is
 * found. On API 26 and later, two high-importance notification channels with the default
 * notification sound are created.
 */
package com.ralterio.vuuptdriver;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.startup.AppInitializer;

import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarContext;
import com.rollbar.android.Rollbar;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.Fila;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.Usuario;
import com.ralterio.vuuptdriver.gps.GPSService;
import com.ralterio.vuuptdriver.threads.ThreadService;

import printing.ImageHelper;
import app.api.SessionPrefs;
import channels.SocketChannel;
import connection.DeviceConnection;
import com.jaredrummler.android.device.DeviceName;
import printer.PrinterManager;
import socket.SocketManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeInitializer;

import okhttp3.OkHttpClient;

public class MyApplicationClass extends Application {

    /**
     * The session entities are null until code elsewhere assigns them; DetalheServico closes
     * itself when servico is null.
     */
    public static Empresa empresa;
    public static Usuario usuario;
    public static Servico servico;
    public static List<Fila> filas;
    /**
     * The application context, so it can be kept in a static field for the whole process without
     * holding any activity.
     */
    public static Context appContext;
    public static FirebaseCrashlytics crashlytics;
    /**
     * Null when no printer is paired.
     */
    public static DeviceConnection printerConnection;
    public static Intent gpsServiceIntent;
    public static Intent threadServiceIntent;
    public static SocketManager socketManager;
    public static Rollbar sdkClient;
    public static SessionPrefs appConfig;
    /**
     * Created empty at startup and not filled here.
     */
    public static HashMap<String,SocketChannel> connectionsByName;
    /**
     * One client shared across the app, so all its requests use the 45-second timeouts set in
     * onCreate.
     */
    public static OkHttpClient httpClient;
    public static NotificationManager notificationManager;
    /**
     * These names appear to the user in the system notification settings for the two channels.
     */
    public static final CharSequence generalChannelName = "General Alerts";
    public static final CharSequence chatChannelName = "Chat Alerts";
    /**
     * None of these thread fields is assigned in this class; each stays null until set elsewhere.
     */
    public static Thread serviceSyncThread;
    public static Thread routeSyncThread;
    public static Thread eventSyncThread;
    public static Thread attachmentSyncThread;
    public static Thread checklistHeaderSyncThread;
    public static Thread checklistAnswerSyncThread;
    public static Thread shiftSyncThread;
    public static Thread chatMessageSyncThread;
    public static Thread pingThread;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Must run before the SugarRecord.first query below.
        SugarContext.init(appContext);
        AppInitializer.getInstance(appContext).initializeComponent(JodaTimeInitializer.class);
        MapsInitializer.initialize(appContext);

        DeviceName.init(appContext);

        appConfig = new SessionPrefs(appContext);

        // Only built here; neither service is started by this class.
        gpsServiceIntent = new Intent(appContext,GPSService.class);
        threadServiceIntent = new Intent(appContext, ThreadService.class);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(45l, TimeUnit.SECONDS);
        builder.readTimeout(45l, TimeUnit.SECONDS);
        builder.writeTimeout(45l, TimeUnit.SECONDS);
        httpClient = builder.build();

        // printerConnection stays null when no device is found, so any reader must handle null.
        PrinterManager printerManager = PrinterManager.instance;
        printerManager.init(appContext);
        // With no paired printer, printerConnection keeps its default null.
        if(printerManager.hasPairedPrinter()){
            // Devices whose name starts with "P25" need a dedicated adapter
            if(printerManager.getPairedPrinter().getName().startsWith("P25")){
                printerConnection = printerManager.getImagePrinter(new ImageHelper());
            }else{
                printerConnection = printerManager.getPrinter();
            }
        }

        connectionsByName = new HashMap<>();
        crashlytics = FirebaseCrashlytics.getInstance();

        sdkClient = Rollbar.init(appContext, "YOUR_ACCESS_TOKEN", "production");

        FirebaseAnalytics.getInstance(this);

        // Returns null only when the table is empty, so the defaults are written on first launch
        // and an existing row is left unchanged.
        ConfigsGerais conf = SugarRecord.first(ConfigsGerais.class);
        if(conf == null){
            conf = new ConfigsGerais();
            conf.setEventStuckInTraffic(true);
            conf.setStuckInTrafficTime(1);
            conf.setServiceAutoArrive(false);
            conf.setMaxSpeed(120.0F);
            conf.setAudioComunicacao(true);
            conf.setTurnoAtivado(true);
            conf.setServiceAutoStart(false);
            conf.setServiceAutoArrive(false);
            conf.setChatEnabled(false);
            conf.setBarcodeBluetoothEnabled(false);
            conf.save();
        }

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O). Creating a channel again with the same
        // ID on a later launch does not change its sound or importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            String CHANNEL_ID1 = "my_channel_02";
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, generalChannelName, NotificationManager.IMPORTANCE_HIGH);
            // Null audio attributes leave the sound's usage to the system default.
            channel.setSound(soundUri, null);
            notificationManager.createNotificationChannel(channel);

            channel = new NotificationChannel(CHANNEL_ID1, chatChannelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(soundUri, null);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so this ORM shutdown cannot be
        // relied on to run.
        SugarContext.terminate();
    }

}
