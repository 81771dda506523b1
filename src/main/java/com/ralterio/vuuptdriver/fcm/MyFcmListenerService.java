/*
 * Handles Firebase Cloud Messaging pushes and token refreshes for the driver app.
 * onMessageReceived reads the message type from the "message" data key and a JSON payload from the
 * "data" key. For each recognised type, it passes the raw data map to AppUtils.processGcmMessage.
 * It then shows a notification with a type-specific title, but only while the app is in the
 * background and the shift is on. showNotification chooses which activity a tap opens and posts
 * under a fixed id. onNewToken hands a refreshed token to the server from a background thread.
 */
package com.ralterio.vuuptdriver.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralterio.vuuptdriver.Login;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;

import app.api.ApiConnector;
import app.api.AppUtils;
import app.api.SessionPrefs;

import java.util.Map;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

	/**
	 * Shared session settings from the application class, used here only to mark the token as not
	 * sent.
	 */
	SessionPrefs session = MyApplicationClass.appConfig;

	private void showNotification(String title, String body) {
		Intent intent;
		PendingIntent pendingIntent;

		// A tap opens Principal when the app still has a task in recents and Login otherwise.
		// NEW_TASK is required to start an activity from a service context, and CLEAR_TOP removes
		// anything stacked above an existing instance.
		if (AppUtils.isAppInRecentTasks()) {
			intent = new Intent(this, Principal.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT allows this pending intent to be sent only once.
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		} else {
			intent = new Intent(this, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}

		int notifyColor = getApplicationContext().getResources().getColor(R.color.colorPrimary);
		Notification notification;

		// From Android 8.0 a notification must name a channel, so this branch sets one. Older
		// versions use the compat builder without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new Notification.Builder(this)
					.setContentTitle(title)
					.setContentText(body)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setAutoCancel(true)
					.setColor(notifyColor)
					.setContentIntent(pendingIntent)
					.setChannelId("my_channel_01")
					.build();

			// Every notification uses id 0, so a new one replaces any that is still showing.
			MyApplicationClass.notificationManager.notify(0, notification);
		} else {
			notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setColor(notifyColor)
					.setContentTitle(title)
					.setContentText(body)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent).build();

			MyApplicationClass.notificationManager.notify(0, notification);
		}

		AppUtils.playSound(this, R.raw.alert);
	}
	@Override
	public void onMessageReceived(RemoteMessage message) {

		try {
			Map dados = message.getData();

			// Both "data" (a JSON string) and "message" must be present. A missing key throws, and
			// the catch at the end reports the error and drops the message without any processing.
			JSONObject dataObject = new JSONObject(dados.get("data").toString());
			String messageRequestType = dados.get("message").toString();

			// The type checks are separate ifs, but a type string matches at most one of them. An
			// unrecognised type is neither processed nor shown.
			if (messageRequestType.equals("OrderAssigned")) {
				String title = getString(R.string.new_order_title);
				// A payload without "title" throws here, before processGcmMessage runs, so the
				// catch drops the message. This applies to every type that reads the title.
				String body = dataObject.getString("title");

				AppUtils.processGcmMessage(dados);

				// processGcmMessage runs in every case, but a notification appears only while the
				// app is out of the foreground and the shift is on.
				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}
			}

			// Bulk order changes do not read a title from the payload, so their notification body
			// is empty.
			if (messageRequestType.equals("OrdersAssigned")
					|| messageRequestType.equals("OrdersUnassigned")) {

				String title = getString(R.string.new_order_title);
				String body = "";

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}

			}

			if (messageRequestType.equals("OrderUpdated")) {
				String title = getString(R.string.order_updated_title);
				String body = dataObject.getString("title");

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}

			}

			if (messageRequestType.equals("OrderUnassigned")) {
				String title = getString(R.string.order_unassigned_title);
				String body = dataObject.getString("title");

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}

			}

			if (messageRequestType.equals("OrderCanceled")) {
				String title = getString(R.string.order_canceled_title);
				String body = dataObject.getString("title");

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}

			}

			if (messageRequestType.equals("AttachmentAdded")) {
				String title = getString(R.string.attachment_added_title);
				String body = dataObject.getString("title");

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}
			}


			// Route messages also use an empty body and read nothing from the parsed payload.
			if (messageRequestType.equals("RouteAssigned")) {

				String title = getString(R.string.route_assigned);
				String body = "";

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}
			}

			if (messageRequestType.equals("RouteUpdated")) {
				String title = getString(R.string.route_updated);
				String body = "";

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}
				}

			}

			if (messageRequestType.equals("RouteCanceled")
					|| messageRequestType.equals("RouteUnassigned")) {
				String title = getString(R.string.route_canceled);
				String body = "";

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}

				}
			}

			if (messageRequestType.equals("OrderBestRoute")) {
				String title = getString(R.string.order_best_route_title);
				// This type takes both its title and its body from string resources instead of the
				// payload.
				String body = getString(R.string.order_best_route_body);

				AppUtils.processGcmMessage(dados);

				if (!AppUtils.isAppInForeground()) {
					if (AppUtils.isShiftOn()) {
						showNotification(title, body);
					}

				}
			}

		} catch (Exception e) {
			// Any failure, including a missing key or bad JSON, is reported to the error client,
			// tagged with this method's name.
			MyApplicationClass.sdkClient.error(e, "onMessageReceived");
		}
	}

	@Override
	public void onNewToken(String token) {
		try {
			// The retry loop runs on its own thread, so this callback returns immediately.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ApiConnector connector = new ApiConnector(getApplicationContext());
					// Retries every second until the token has been synced
					while (!ApiConnector.tokenSynced) {
						connector.sendRegistrationToken(token, "refresh");
						try {
							// An interrupted sleep is ignored and the loop continues.
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
				}
			}).start();
		} catch (Exception e) {
			// This catch only sees a failure to create or start the thread. Errors inside run
			// never reach it.
			session.setTokenSent(false);
		}
	}

}
