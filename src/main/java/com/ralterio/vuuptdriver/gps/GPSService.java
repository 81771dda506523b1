/*
 * Keeps GPS tracking running as a foreground service and turns each fix into uploads and local
 * checks. onCreate holds a partial wake lock and starts a thread that syncs location history every
 * 20 seconds. It also watches for power-save changes, registers the GPS listeners and starts chat,
 * and onDestroy undoes each of these. Each fix is copied into the shared lastLocation and passed
 * through filterLocation, which compares it with the previous point kept in ConfigsGerais. An
 * accepted fix is sent in real time, stored as a GPSLocation row and checked for automatic
 * arrival. Every fix, accepted or not, is checked against the queue zones, and bound clients reach
 * the service through LocalBinder.
 */
package com.ralterio.vuuptdriver.gps;

import static com.orm.SugarRecord.find;
import static com.orm.SugarRecord.first;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.Fila;
import com.ralterio.vuuptdriver.entidades.GPSLocation;
import com.ralterio.vuuptdriver.entidades.Servico;

import app.api.ApiConnector;
import app.api.LabelItem;
import app.api.ServiceListAdapter;
import app.api.SessionPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class GPSService extends Service {

	/**
	 * This is the same object as the listener's location field. Each fix is copied into it, so
	 * anyone holding the reference sees later fixes. Its latitude is 0 until the first fix
	 * arrives.
	 */
	public Location lastLocation;

	private final IBinder binder = new LocalBinder();
	private SessionPrefs session;
	/**
	 * Acquired in onCreate with no timeout and released only in onDestroy, so the CPU stays awake
	 * for the whole life of the service.
	 */
	public PowerManager.WakeLock wakeLock;

	/**
	 * Returned from onBind, so clients in the same process can call the service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public GPSService getService() {
			return GPSService.this;
		}
	}

	// Accepts a location only if it is accurate enough compared with the previously stored point
	private boolean filterLocation(Location location) {
		// For example, with an accuracy cap of 50 m, a fix reporting 80 m accuracy is rejected
		// before any comparison. A cap of 0 or below turns this check off.
		try {
			ConfigsGerais configsGerais = first(ConfigsGerais.class);
			if (configsGerais.getAccuracyCap() > 0) {
				if (location.getAccuracy() > configsGerais.getAccuracyCap()) {
					return false;
				}
			}
			// A stored latitude of 0 counts as having no previous point, so the first fix is
			// always kept and becomes the reference.
			if (configsGerais.getPontoAnteriorLat() != 0) {
				float[] results = new float[2];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), configsGerais.getPontoAnteriorLat(), configsGerais.getPontoAnteriorLong(), results);
				boolean isMoving = results[0] > configsGerais.getPontoAnteriorAccuracy();
				// A fix counts as moving when it lies farther from the stored point than that
				// point's accuracy. Take a stored accuracy of 20 m. A fix 35 m away with 10 m
				// accuracy is moving and 10 < 35, so it is kept. A fix 5 m away with 15 m accuracy
				// is not moving and 15 < 20, so it is kept as a sharper reading of the same spot.
				// The same nearby fix with 25 m accuracy is rejected.
				if (isMoving && location.getAccuracy() < results[0] || !isMoving && location.getAccuracy() < configsGerais.getPontoAnteriorAccuracy()) {
					configsGerais.setPontoAnteriorAccuracy(location.getAccuracy());
					configsGerais.setPontoAnteriorLat(location.getLatitude());
					configsGerais.setPontoAnteriorLong(location.getLongitude());
					configsGerais.setPontoAnteriorSpeed(location.getSpeed());
					configsGerais.save();

				} else {
					return false;
				}
			} else {
				configsGerais.setPontoAnteriorAccuracy(location.getAccuracy());
				configsGerais.setPontoAnteriorLat(location.getLatitude());
				configsGerais.setPontoAnteriorLong(location.getLongitude());
				configsGerais.setPontoAnteriorSpeed(location.getSpeed());
				configsGerais.save();

			}

			return true;

		} catch (Exception e) {

		}

		// Any exception while reading or saving the settings lets the fix through.
		return true;
	}

	private void startForegroundNotification() {

		Intent notificationIntent = new Intent(this, Principal.class);
		// REORDER_TO_FRONT brings an existing Principal forward instead of creating a new one, and
		// the "refresh" extra goes with the intent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationIntent.putExtra("refresh", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "chan_gps";
			String channelName = "GPS Trakko";
			// IMPORTANCE_MIN keeps this ongoing notification silent and low in the shade.
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);

			Notification notification = new NotificationCompat.Builder(this)
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.global_location_tracking_enabled))
					.setContentIntent(pendingIntent)
					.setChannelId(NOTIFICATION_CHANNEL_ID)
					.build();

			// Id 2 keeps this notification separate from the message notifications, which use id
			// 0.
			startForeground(2, notification);

		} else {

			Notification notification = new NotificationCompat.Builder(this)
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.global_location_tracking_enabled))
					.setContentIntent(pendingIntent)
					.build();
			startForeground(2, notification);
		}
	}


	/**
	 * Reports entry to and exit from each queue's operational base zone. The in or out state lives
	 * on the in-memory Fila objects in MyApplicationClass.filas and changes only when a fix
	 * crosses the radius, so the server is called once per crossing, not once per fix.
	 */
	public void checkQueues(Location location) {
		ApiConnector connector = new ApiConnector(getApplicationContext());
		for (Fila fila : MyApplicationClass.filas) {
			if (fila.getMaxOperationalBaseRadius() == null) {
				Log.d("GPSService", "checkQueue: XXX continue " + fila.getName());
				continue;
			}

			// The queue radius is in kilometres and is converted to metres, e.g. "1.5" becomes
			// 1500 m. A null radius skips the queue, and one that does not parse is skipped by the
			// catch.
			try {
				float radius = Float.valueOf(fila.getMaxOperationalBaseRadius());
				radius = radius * 1000;
				double lat = Double.parseDouble(fila.getOperationalBaseLat());
				double lng = Double.parseDouble(fila.getOperationalBaseLong());
				float[] results = new float[2];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
				// With a 1500 m radius, a fix 1200 m away while the queue is "out" switches it to
				// "in" and reports it. A later fix 1600 m away switches it back to "out". Fixes
				// that stay on the same side report nothing.
				if (results[0] <= radius && fila.getStatusInOut().equals("out")) {
					fila.setStatusInOut("in");
					connector.checkQueue(fila, location.getLatitude(), location.getLongitude());
					Log.d("GPSService", "checkQueue: XXXX ENTREI NA FILA " + fila.getName());
				} else if (results[0] > radius && fila.getStatusInOut().equals("in")) {
					fila.setStatusInOut("out");
					connector.checkQueue(fila, location.getLatitude(), location.getLongitude());
					Log.d("GPSService", "checkQueue: XXXX SAÍ DA FILA " + fila.getName());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Checks the first order whose status is "arrived" against the check-in radius. The radius
	 * defaults to 500 m and is replaced by the company's value when that parses. The method
	 * returns 0 when within the radius, 2 when beyond it using the live fix, and 1 when beyond it
	 * using the fallback last known fix. It returns 3 when there is no arrived order, no location,
	 * no permission, or any parse or lookup failure.
	 */
	public int getArrivalStatus() {
		float radius = 500.0f;
		try {
			final List<Empresa> tblEmpresas = find(Empresa.class, "id_cloud = ?", session.getAccountId());
			radius = Float.valueOf(tblEmpresas.get(0).getServiceAlertRadiusCheckIn());
		} catch (Exception e) {
		}

		Servico arrivedOrder = null;
		try {
			final List<Servico> orders = find(Servico.class, "status = ?", "arrived");
			arrivedOrder = orders.get(0);
		} catch (Exception e) {
			MyApplicationClass.sdkClient.error(e, "linha 198 - gpsservice " + e.getMessage());
		}

		if (arrivedOrder != null) {
			float distance;

			try {
				double lat = Double.parseDouble(arrivedOrder.getLatitude());
				double lng = Double.parseDouble(arrivedOrder.getLongitude());
				float[] results = new float[2];
				if (lastLocation == null) {
					return 3;
				}
				// A latitude of 0 means no live fix has arrived yet, so the system's last known
				// GPS fix is used instead. For example, at 620 m with a 500 m radius this path
				// returns 1, while the live-fix path below returns 2. A null last known fix
				// throws, and the outer catch turns that into 3.
				if (lastLocation.getLatitude() == 0) {
					try {
						Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						Location.distanceBetween(gpsLocation.getLatitude(), gpsLocation.getLongitude(), lat, lng, results);
					} catch (SecurityException e) {
						return 3;
					}
					return results[0] > radius ? 1 : 0;
				}

				Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng, results);
				distance = results[0];
			} catch (Exception e) {
				return 3;
			}

			return distance > radius ? 2 : 0;
		} else {
			return 3;
		}
	}

	/**
	 * Returns null when location permission is missing, as well as when the system has no last
	 * known GPS fix.
	 */
	@SuppressLint("MissingPermission")
	public Location getLastKnownLocation() {
		try {
			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Returns the shared lastLocation object itself, so later fixes change what the caller holds.
	 * Before the first fix, it falls back to the system's last known GPS fix.
	 */
	@SuppressLint("MissingPermission")
	public Location getCurrentLocation() {
		if (lastLocation.getLatitude() == 0) {
			try {
				return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (SecurityException e) {
				return null;
			}
		}

		return lastLocation;
	}

	/**
	 * Takes the first on-route order that is either a main joined order or not joined at all, and
	 * marks it arrived when the fix is within the check-in radius. The radius defaults to 500 m
	 * and is replaced by the company's value when that parses. Any lookup or parse failure skips
	 * the check silently.
	 */
	public void checkServiceArrival(Location newLocation) {
		float radius = 500.0f;
		try {
			final List<Empresa> tblEmpresas = find(Empresa.class, "id_cloud = ?", session.getAccountId());
			radius = Float.valueOf(tblEmpresas.get(0).getServiceAlertRadiusCheckIn());
		} catch (Exception e) {
		}

		Servico atualOnRoute = null;
		try {
			final List<Servico> orders = find(Servico.class, "status = ? and (is_join_main = ? or is_joined = ?)", new String[]{"on_route", "true", "false"}, null, null, null);
			atualOnRoute = orders.get(0);
		} catch (Exception e) {
		}

		if (atualOnRoute != null) {

			try {
				double lat = Double.parseDouble(atualOnRoute.getLatitude());
				double lng = Double.parseDouble(atualOnRoute.getLongitude());
				float[] results = new float[2];
				Location.distanceBetween(newLocation.getLatitude(), newLocation.getLongitude(), lat, lng, results);

				if (results[0] <= radius) {
					// markArrived shows a Toast, which needs the main thread.
					final Servico arrived = atualOnRoute;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ServiceListAdapter.markArrived(arrived, getApplicationContext());
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onCreate() {

		session = MyApplicationClass.appConfig;

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off. The string is only
		// the lock's tag.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":donotsleep");
		wakeLock.acquire();

		syncThread = new Thread(new Runnable() {
			@Override
			public void run() {

				ApiConnector connector = new ApiConnector(getApplicationContext());
				int cycle = 0;
				boolean isOut = false;

				// Syncs every 20 seconds until onDestroy; after 15 failed attempts in a row the flag is set
				while (!syncStopped) {
					boolean posted = connector.syncLocationHistory(isOut);
					// cycle counts consecutive failed syncs, and a success resets it to 0. Calls 1
					// to 15 failing raise cycle to 15. Call 16 failing sets isOut, so call 17 is
					// made with true. A success on any call clears the flag again.
					if (cycle < 15 || posted) {
						cycle = posted ? 0 : cycle + 1;
						isOut = false;
					} else {

						isOut = true;
					}

					try {
						Thread.sleep(20000);
					} catch (Exception e) {
					}
				}

			}
		});
		syncThread.start();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Registered only from Android 6.0, where power-save mode events exist. Both branches
			// ping the server and tell the UI through EventBus which state is now active.
			powerSaveReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ApiConnector connector = new ApiConnector(getApplicationContext());
					if (pm.isPowerSaveMode()) {
						connector.sendPing(false);
						EventBus.getDefault().post(new LabelItem("powerSavingOn"));
					} else {
						connector.sendPing(false);
						EventBus.getDefault().post(new LabelItem("powerSavingOff"));
					}
				}
			};

			IntentFilter filter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
			registerReceiver(powerSaveReceiver, filter);
		}

		if (locationManager == null) {
			try {
				locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
			} catch (SecurityException e) {
			}
		}

		try {
			// Updates at most every 5000 ms and only after at least 10 m of movement. A missing
			// permission is swallowed, leaving the service running without fixes. Where the GpsStatus
			// API is unsupported, the service runs without the start/stop status reports.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
			locationManager.addGpsStatusListener(gpsStatusListener);
		} catch (SecurityException e) {
		} catch (IllegalArgumentException | UnsupportedOperationException e) {
		}

		ApiConnector connector = new ApiConnector(getApplicationContext());
		// The chat connection is started here, and the socket manager is stopped again in
		// onDestroy.
		connector.startChat();

	}

	@Override
	@SuppressLint("MissingPermission")
	public void onDestroy() {
		super.onDestroy();
		// Undoes onCreate: it removes the GPS listeners, stops the socket manager, unregisters the
		// power-save receiver, stops the sync thread and releases the wake lock.
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
				locationManager.removeGpsStatusListener(gpsStatusListener);
			} catch (Exception e) {
			}
		}
		if (MyApplicationClass.socketManager != null)
			MyApplicationClass.socketManager.stop();

		try {
			// The catch covers the case where the receiver was never registered, as on versions
			// before Android 6.0.
			unregisterReceiver(powerSaveReceiver);
		} catch (Exception e) {
		}
		// The flag is set before the interrupt, so the sync thread, woken from its 20-second
		// sleep, sees it and leaves its loop.
		syncStopped = true;
		syncThread.interrupt();
		wakeLock.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		startForegroundNotification();

		// The foreground notification is posted on every start command. START_STICKY asks the
		// system to recreate the service if it is killed.
		return START_STICKY;
	}


	private LocationManager locationManager = null;
	/**
	 * Constructing the listener also points lastLocation at its location object, so lastLocation
	 * is set as soon as the service instance exists.
	 */
	private final GpsLocationListener locationListener = new GpsLocationListener(LocationManager.GPS_PROVIDER);
	private final GpsStatusListener gpsStatusListener = new GpsStatusListener();
	private BroadcastReceiver powerSaveReceiver;
	private Thread syncThread;
	/**
	 * volatile, so the sync thread sees onDestroy's write without further locking.
	 */
	private volatile boolean syncStopped = false;

	private class GpsStatusListener implements GpsStatus.Listener {
		@Override
		public void onGpsStatusChanged(int event) {
			// Only GPS start and stop events trigger a ping. Satellite and fix updates are
			// ignored.
			if (event == GpsStatus.GPS_EVENT_STARTED || event == GpsStatus.GPS_EVENT_STOPPED) {
				ApiConnector connector = new ApiConnector(getApplicationContext());
				connector.sendPing(false);
			}
		}
	}

	private class GpsLocationListener implements LocationListener {
		private Location location;

		public GpsLocationListener(String provider) {
			location = new Location(provider);
			lastLocation = location;
		}

		@Override
		public void onLocationChanged(final Location newLocation) {
			// The copy goes into the object shared with the listener's location field, so the
			// filter below checks this new fix.
			lastLocation.set(newLocation);

			if (filterLocation(location)) {
				// The worker reads this fix itself, as the shared object may already hold a later one.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ApiConnector connector = new ApiConnector(getApplicationContext());
						connector.sendRealtimeLocation(newLocation);


						GPSLocation gpsLocation = new GPSLocation();
						gpsLocation.setLatitude(String.valueOf(newLocation.getLatitude()));
						gpsLocation.setLongitude(String.valueOf(newLocation.getLongitude()));
						gpsLocation.setBearing(String.valueOf(newLocation.getBearing()));
						gpsLocation.setAltitude(String.valueOf(newLocation.getAltitude()));
						gpsLocation.setSpeed(String.valueOf(newLocation.getSpeed()));
						gpsLocation.setTime(String.valueOf(newLocation.getTime()));
						gpsLocation.setAccuracy(String.valueOf(newLocation.getAccuracy()));
						gpsLocation.setProvider(String.valueOf(newLocation.getProvider()));
						gpsLocation.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
						gpsLocation.setFlagUpload("notup");

						Servico atualOnRoute = null;
						try {
							final List<Servico> orders = find(Servico.class, "status = ? and (is_join_main = ? or is_joined = ?)", "on_route", "true", "false");
							atualOnRoute = orders.get(0);
						} catch (Exception e) {
						}

						if (atualOnRoute != null) {
							// Ties the stored point to the order currently on route, if there is
							// one.
							gpsLocation.setOrderId(atualOnRoute.getIdCloud());
						}

						gpsLocation.save();
					}
				}).start();

				new Thread(new Runnable() {
					@Override
					public void run() {
						ConfigsGerais configs = first(ConfigsGerais.class);
						// Automatic arrival runs only when the general settings exist and enable
						// it.
						if (configs != null && configs.isServiceAutoArrive()) {
							checkServiceArrival(newLocation);
						}
					}
				}).start();
			}

			// Queue checks run for every fix, including those the filter rejected, and only once
			// the queue list has been loaded.
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (MyApplicationClass.filas != null){
						checkQueues(newLocation);
					}

				}
			}).start();

		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

}
