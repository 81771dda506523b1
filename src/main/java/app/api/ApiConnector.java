/*
 * Connects the app to its REST API, its chat socket and a routing server. It logs the agent in,
 * pulls account settings, routes, services, queues and chat into local Sugar tables, and pushes
 * queued local changes back. Upload methods take rows flagged "notup" from sync tables and mark
 * them "isup" while a Volley request is in flight. They delete a row on success, set it back on
 * failure, and drop it for statuses such as 401, 403, 404 or 410. login leads to authenticate,
 * which loads the account and then calls enterAgent, the chat fetch and the queue fetch;
 * fetchServices ends by calling fetchRoutes. Results reach the rest of the app as EventBus events
 * and through static fields on the application class.
 */
package app.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.SplashTurno;
import com.ralterio.vuuptdriver.chat.entidades.Canal;
import com.ralterio.vuuptdriver.chat.entidades.CanalPessoa;
import com.ralterio.vuuptdriver.chat.entidades.Media;
import com.ralterio.vuuptdriver.chat.entidades.Pessoa;
import com.ralterio.vuuptdriver.chat.entidades.Texto;
import com.ralterio.vuuptdriver.chat.entidades.TextoPessoa;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.CamposExtra;
import com.ralterio.vuuptdriver.entidades.ChecklistForm;
import com.ralterio.vuuptdriver.entidades.ChecklistFormField;
import com.ralterio.vuuptdriver.entidades.ChecklistFormFieldOption;
import com.ralterio.vuuptdriver.entidades.ChecklistRule;
import com.ralterio.vuuptdriver.entidades.ChecklistRuleCondition;
import com.ralterio.vuuptdriver.entidades.ChecklistRuleForm;
import com.ralterio.vuuptdriver.entidades.ChecklistRuleTrigger;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.Fila;
import com.ralterio.vuuptdriver.entidades.GPSLocation;
import com.ralterio.vuuptdriver.entidades.HorarioDeTrabalho;
import com.ralterio.vuuptdriver.entidades.MotivoSemSucesso;
import com.ralterio.vuuptdriver.entidades.Ocorrencia;
import com.ralterio.vuuptdriver.entidades.Rota;
import com.ralterio.vuuptdriver.entidades.RotaActivity;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;
import com.ralterio.vuuptdriver.entidades.SyncChatMessages;
import com.ralterio.vuuptdriver.entidades.SyncChecklist;
import com.ralterio.vuuptdriver.entidades.SyncEventos;
import com.ralterio.vuuptdriver.entidades.SyncRotas;
import com.ralterio.vuuptdriver.entidades.SyncServicos;
import com.ralterio.vuuptdriver.entidades.SyncTurnos;
import com.ralterio.vuuptdriver.entidades.Usuario;

import channels.SocketChannel;
import channels.SocketRoom;

import com.jaredrummler.android.device.DeviceName;

import org.greenrobot.eventbus.EventBus;

import com.android.volley.toolbox.JsonObjectRequest;

import network.RequestQueueManager;

import socket.SocketCallback;
import socket.SocketConfig;
import socket.SocketManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-instance settings are built in the constructor. The static fields below are shared by every
 * instance, including the one the token thread creates.
 */
public class ApiConnector {

    /**
     * Set true by sendRegistrationToken when the push token is accepted or was already sent; the
     * loop in registerFcmToken polls it each second. Every constructor call sets it back to false.
     */
    public static boolean tokenSynced;
    /**
     * Version text sent in the login and ping bodies and inside the User-agent header.
     */
    public static String appVersion;
    /**
     * Numeric version sent as the Vappversion header and compared by checkAppVersion with the
     * server's version after its dots are removed, e.g. 5147 against 5148 from "5.14.8".
     */
    public static int appVersionCode;

    /**
     * Used for the request queue, system services, resources and starting activities; the activity
     * starts add FLAG_ACTIVITY_NEW_TASK, so an application context works here.
     */
    private final Context context;
    /**
     * Android's ANDROID_ID for this device, sent as the V-uuid header on requests and as uuid in
     * the login body.
     */
    private final String deviceId;
    /**
     * Session preferences taken from the application class; they supply the API key, the account
     * and user ids and the token-sent flag.
     */
    private final SessionPrefs session;
    /**
     * Socket endpoint settings; startChat adds the Authorization header before it connects.
     */
    private final SocketConfig socketConfig;
    /**
     * Headers that the simpler requests return unchanged from getHeaders. Volley reads them when
     * it sends, so the key login puts here is used by later requests of this instance.
     */
    private final Map<String, String> defaultHeaders;
    /**
     * API root, which can be overridden with the app.api.url system property; each endpoint path
     * is appended to it.
     */
    private final String baseUrl;
    /**
     * Guards the connect callback in startChat so channel subscriptions are set up once per
     * instance, even if the callback fires again on reconnect.
     */
    private boolean chatStarted = false;


    /**
     * Reads the session and the device id, sets the version statics, and builds the socket URL,
     * the base URL and the default headers. System properties override both endpoints; otherwise
     * the built-in defaults are used.
     */
    public ApiConnector(Context context) {
        this.context = context;
        session = MyApplicationClass.appConfig;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // This static is reset on every construction, including the construction inside the
        // token-registration thread just before its loop starts.
        tokenSynced = false;
        appVersion = "5.14.7";
        appVersionCode = 5147;
        socketConfig = new SocketConfig();
        // The socket URL comes from the app.socket.url property when one is set.
        socketConfig.url =  System.getProperty("app.socket.url", "https://wschat.fleetapp.example:443");
        baseUrl = System.getProperty("app.api.url", "https://api.fleetapp.example/api/v1");
        defaultHeaders = new HashMap<>();
        defaultHeaders.put("Content-Type", "application/json");
        defaultHeaders.put("Accept", "application/json");
        defaultHeaders.put("V-uuid", deviceId);
        // The User-agent joins the app version with the platform's http.agent property.
        defaultHeaders.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
        defaultHeaders.put("Vappversion", String.valueOf(appVersionCode));
        // Requests start out with the session's stored key; login replaces this entry after a
        // successful sign-in.
        if (!defaultHeaders.containsKey("Authorization"))
            defaultHeaders.put("Authorization", "api_key " + session.getApiKey());
    }

    /**
     * Posts the credentials and device details to /login. A reply is accepted only for a driver
     * who is not deleted. The user is then saved, the session and the Authorization header get the
     * new key, the push token is registered and authenticate(true) loads the account. A failure
     * stops the progress ring and shows a toast chosen from the status code.
     */
    public void login(final String email, final String senha) {
        String url = baseUrl + "/login";

        // A JSONException here is only logged; the request still goes out with whatever fields
        // were put before it.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", senha);
            jsonObject.put("uuid", deviceId);
            jsonObject.put("app_version", appVersion);
            jsonObject.put("device_name", DeviceName.getDeviceName());
            // device_datetime is the current UTC time from AppUtils.nowUtc.
            jsonObject.put("device_datetime", AppUtils.nowUtc());
            jsonObject.put("android_version", Build.VERSION.RELEASE);
        }catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e,"Login(json)");
        }

        // POST with a JSON body; the response and error listeners below run when Volley delivers
        // the result.
        Request jsonRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // parseUser with true also copies shift and last_shift_start_at from
                            // the login payload.
                            JSONObject parseUser = response.getJSONObject("user");
                            Usuario usr = parseUser(parseUser, true);
                            // deleted_at reads as the text "null" when the server sent JSON null,
                            // so any other value marks a deleted agent. Such agents, and
                            // non-drivers, are not saved; the UI gets the ring-cancel event and
                            // the not-authorised toast.
                            if (usr.getIsDriver().equals("N") || !usr.getDeletedAt().equals("null")) {
                                EventBus.getDefault().post(new LabelItem("MensagemRingCancel"));
                                EventBus.getDefault().post(new LabelItem("toast", R.string.errologin_nautorizado));
                                return;
                            }
                            usr.save();
                            MyApplicationClass.usuario = usr;
                            // Expects a ConfigsGerais row to exist; without one the next calls
                            // throw into the catch and nothing after them runs.
                            ConfigsGerais configsGerais = SugarRecord.first(ConfigsGerais.class);
                            // Agents without a business hour get shift control turned off;
                            // otherwise the stored setting is kept here and revised by
                            // authenticate.
                            if (usr.getBusinessHourId().equals("null")) {
                                configsGerais.setTurnoAtivado(false);
                            }
                            configsGerais.save();

                            // The session keeps the logged-in user, including the API key that
                            // later requests read.
                            session.saveLogin(usr);

                            // Requests that return defaultHeaders now carry the new key instead of
                            // the one read at construction.
                            defaultHeaders.put("Authorization", "api_key " + usr.getApiKey());

                            // Token registration starts in the background; authenticate then opens
                            // the next screen from its own callbacks.
                            registerFcmToken();
                            authenticate(true);

                        }catch (Exception e) {
                            MyApplicationClass.sdkClient.error(e,"Login");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The ring-cancel event is posted first, so the login spinner stops even
                        // if reading the error throws below.
                        try {
                            EventBus.getDefault().post(new LabelItem("MensagemRingCancel"));
                            // Connection and timeout failures stop here with the no-connection
                            // toast.
                            if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                                EventBus.getDefault().post(new LabelItem("toast", R.string.error_semconexao));
                                return;
                            }
                            int statusCode = 0;
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;

                            // The status picks the toast: 400 or 5xx show the server error, 404 or
                            // 422 invalid credentials, 402 a suspended agent, anything else the
                            // general login error. For example a 422 shows errologin_invalidos.
                            if (statusCode == 400 || statusCode >= 500)
                                EventBus.getDefault().post(new LabelItem("toast", R.string.error_servidor));
                            else if (statusCode == 404 || statusCode == 422) {
                                EventBus.getDefault().post(new LabelItem("toast", R.string.errologin_invalidos));
                            } else if (statusCode == 402) {
                                EventBus.getDefault().post(new LabelItem("toast", R.string.errologin_agentsuspenso));
                            } else
                                EventBus.getDefault().post(new LabelItem("toast", R.string.errologin_geral));

                        } catch (Exception ignored) {
                        }
                    }
                }) {
            // Login has no key yet, so its headers omit Authorization and carry only device and
            // version data.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("V-uuid", deviceId);
                headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                headers.put("Vappversion", String.valueOf(appVersionCode));
                return headers;
            }
        };
        // Volley DefaultRetryPolicy: 10 s timeout, no retries, backoff multiplier 1.0.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // The "Login" tag lets the queue cancel a pending login by tag.
        jsonRequest.setTag("Login");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Fetches the Firebase Cloud Messaging token and, on success, starts a thread that resubmits
     * it every second until tokenSynced is true. A failed fetch only logs a warning and sends
     * nothing.
     */
    private void registerFcmToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("ApiConnector", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // The token is captured as a final local for use inside the background
                        // thread.
                        final String token = task.getResult();
                        try {
                            // The polling loop runs on its own thread because it sleeps between
                            // attempts.
                            Thread background = new Thread(new Runnable() {
                                public void run() {
                                    // A fresh connector builds its headers from the stored
                                    // session; its constructor also sets tokenSynced back to false
                                    // before the loop checks it.
                                    ApiConnector apiConnector = new ApiConnector(MyApplicationClass.appContext);
                                    // retries every second until the server has accepted the token
                                    while (!tokenSynced) {
                                        // Several requests tagged "existent" can be in flight at
                                        // once, since each waits up to 10 s while the loop fires
                                        // every second; the first success cancels the rest by tag.
                                        apiConnector.sendRegistrationToken(token, "existent");
                                        try {
                                            // Interrupts and other exceptions from sleep are
                                            // ignored, so the loop keeps running.
                                            Thread.sleep(1000);
                                        } catch (Exception e) {}
                                    }
                                }
                            });
                            background.start();
                        } catch (Exception e) {
                            // If the thread cannot start, the session is marked as not sent so a
                            // later sendRegistrationToken call tries again.
                            session.setTokenSent(false);
                        }

                    }
                });
    }

    /**
     * Uploads the push token as android_token with PUT /agents/me, unless the session has no key
     * or already records the token as sent. requestTag names the request so duplicates can be
     * cancelled together.
     */
    public void sendRegistrationToken (final String token, final String requestTag) {
        // Without a stored key nothing is sent and tokenSynced is left unchanged, so the
        // background loop keeps polling.
        if (session.getApiKey() == null) return;
        // The session's token-sent flag decides between sending and simply reporting success.
        if (!session.isTokenSent()) {
            String url = baseUrl + "/agents/me";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("android_token", token);
            } catch (JSONException e) {
                MyApplicationClass.sdkClient.error(e, "SendRegistrationToServer(json)");
            }


            Request jsonRequest = new JsonObjectRequest(
                    Request.Method.PUT, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Records the token as sent in the session and ends the polling loop
                            // through the static flag.
                            session.setTokenSent(true);
                            tokenSynced = true;
                            // Drops queued duplicates from both registration paths, the "refresh"
                            // and the "existent" tags.
                            RequestQueueManager.getInstance(context).getRequestQueue().cancelAll("refresh");
                            RequestQueueManager.getInstance(context).getRequestQueue().cancelAll("existent");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed attempt leaves the flag false, so the loop sends again
                            // after its one-second pause.
                            tokenSynced = false;
                        }
                    }) {
                // Headers are built here rather than taken from defaultHeaders, so the session key
                // is read at send time.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put("V-uuid", deviceId);
                    headers.put("User-agent", "FleetApp/" + appVersion + " " + System.getProperty("http.agent"));
                    headers.put("Vappversion", String.valueOf(appVersionCode));
                    headers.put("Authorization", "api_key " + session.getApiKey());
                    return headers;
                }

            };
            // 10 s timeout with no retries; the polling loop provides the repetition.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            jsonRequest.setTag(requestTag);
            jsonRequest.setShouldCache(false);
            // Queued through the queue manager under the given tag, which the success handler
            // later cancels by.
            RequestQueueManager.getInstance(context).addWithTag(jsonRequest, requestTag);
        } else {
            // The token was already sent earlier, so it counts as synced without a request.
            tokenSynced = true;
        }
    }

    /**
     * Connects the shared socket with the session key. On the first connect callback of this
     * instance it subscribes to every stored channel, the user's invite channel and the general
     * room. The socket manager is created once and kept on the application class.
     */
    public void startChat () {
        // The key is read from the session on each call, so the header matches the current login.
        socketConfig.headers.put("Authorization", "api_key " + session.getApiKey());

        // An existing manager is reused, so the socket config of the first call is the one it
        // keeps.
        if (MyApplicationClass.socketManager == null) {
            MyApplicationClass.socketManager = new SocketManager(socketConfig);
        }

        MyApplicationClass.socketManager.connect(new SocketCallback() {
            @Override
            public void call(Object... args) {

                // Later connect callbacks skip resubscribing because the flag is already set.
                if (!chatStarted) {
                    chatStarted = true;

                    // Stored channels are subscribed before invites, so existing conversations
                    // receive messages as soon as the socket is up.
                    List<Canal> localChannels = SugarRecord.listAll(Canal.class);
                    for (Canal localChannel : localChannels) {
                        subscribeChannel(localChannel);
                    }

                    subscribeUserChannels();
                    subscribeGeneralChat();
                }
            }
        }, new SocketCallback() {
            // The second callback is empty, so that socket event is ignored.
            @Override
            public void call(Object... args) {
            }
        });
    }

    /**
     * Listens on account.<accountId>.chat.user.<userId> for channel invites. An invite is parsed
     * into local tables, subscribed to, and a conversation refresh is posted.
     */
    private void subscribeUserChannels() {
        // The channel name combines the session's account id and user id.
        String socketChannelName = "account." + session.getAccountId() + ".chat.user." + session.getUserId();
        SocketChannel channelInvites = MyApplicationClass.socketManager.getChannel(socketChannelName);

        //Listen for channels invites
        channelInvites.on(".chat.channel.added", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {

                    // Socket callbacks carry the event payload at index 1 of the arguments.
                    JSONObject data = ((JSONObject)args[1]);
                    JSONObject jsonChannel = data.getJSONObject("channel");
                    // Stores the channel and its members before the subscription below reads the
                    // row back.
                    parseChannel(jsonChannel);

                    // Reads back the row parseChannel just saved; if that parse failed, get(0)
                    // throws and the invite is dropped without a refresh.
                    Canal newChannel = SugarRecord.find(Canal.class, "id_cloud = ?", jsonChannel.getString("id")).get(0);
                    subscribeChannel(newChannel);

                    EventBus.getDefault().post(new LabelItem("refreshChatConversation"));

                } catch (Exception e) {
                }
            }
        });
    };

    /**
     * Subscribes to account.<accountId>.chat.channel.<id> and wires handlers for received
     * messages, removed users and typing events. The channel object is stored in connectionsByName
     * under the channel's cloud id.
     */
    private void subscribeChannel(Canal localChannel) {

        String socketChannelName = "account." + session.getAccountId() + ".chat.channel." + localChannel.getIdCloud();
        final SocketChannel channel = MyApplicationClass.socketManager.getChannel(socketChannelName);

        // Registering by cloud id lets other code find the live socket channel for a stored
        // conversation.
        MyApplicationClass.connectionsByName.put(localChannel.getIdCloud(), channel);

        //Listen for messages
        channel.on(".chat.message.received", new SocketCallback() {
            @Override
            public void call(Object... args) {

                try {
                    // The message sits under "message" in the payload at index 1.
                    JSONObject data = ((JSONObject) args[1]);
                    JSONObject message = data.getJSONObject("message");

                    // Messages sent by this user are skipped here; they are stored from the server
                    // reply in syncChatMessages.
                    if (message.getString("sender_id").equals(session.getUserId())) return;

                    // The message row is saved before its sender and media are linked, because
                    // both link tables key on its id_cloud.
                    Texto localText = new Texto();
                    localText.setIdCloud(message.getString("id"));
                    localText.setChatChannelId(message.getString("chat_channel_id"));
                    localText.setSenderId(message.getString("sender_id"));
                    localText.setBody(message.getString("body"));
                    localText.setType(message.getString("type"));
                    localText.setCreatedAt(message.getString("created_at"));
                    localText.save();

                    // Creates the sender person if new and links it to this message.
                    parseMessageSender(message.getJSONObject("sender"), localText);

                    // Media messages wait for downloadFile to post the refresh once the file is
                    // written; text messages refresh right away.
                    if (message.getString("type").equals("media")) {
                        JSONArray medias = message.getJSONArray("media");
                        parseMedia(medias, localText);
                    } else {
                        EventBus.getDefault().post(new LabelItem("refreshChatConversation", localText.getIdCloud()));
                    }

                    JSONObject jsonSender = message.getJSONObject("sender");

                    // The notification is shown for both text and media messages after they are
                    // stored.
                    AppUtils.showChatNotification(jsonSender, localText, MyApplicationClass.appContext, session);

                } catch (Exception e) {
                }
            }
        });

        //Listen for new users
        channel.on(".chat.channel.user_added", new SocketCallback() {
            @Override
            public void call(Object... args) {
            }
        });

        //Listen for users removed
        channel.on(".chat.channel.user_removed", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    // Removing a user drops the whole local channel: member links, media,
                    // per-message sender links, messages, then the channel row. Sender links are
                    // deleted before messages because they are found through the messages.
                    JSONObject data = ((JSONObject) args[1]);
                    JSONObject jsonChannel = data.getJSONObject("channel");

                    SugarRecord.deleteAll(CanalPessoa.class, "canal_id_cloud = ?", jsonChannel.getString("id"));
                    SugarRecord.deleteAll(Media.class, "chat_channel_id = ?", jsonChannel.getString("id"));
                    List<Texto> msgs = SugarRecord.find(Texto.class, "chat_channel_id = ?", jsonChannel.getString("id"));
                    for (Texto msg : msgs)
                        SugarRecord.deleteAll(TextoPessoa.class, "texto_id_cloud = ?", msg.getIdCloud());
                    SugarRecord.deleteAll(Texto.class, "chat_channel_id = ?", jsonChannel.getString("id"));

                    // get(0) throws when the channel is not stored; the catch then skips the
                    // refresh event.
                    Canal localChannel = SugarRecord.find(Canal.class, "id_cloud = ?", jsonChannel.getString("id")).get(0);
                    localChannel.delete();

                    // The refresh carries "user_removed" instead of a message id.
                    EventBus.getDefault().post(new LabelItem("refreshChatConversation", "user_removed"));

                } catch (Exception ignore) {
                }
            }
        });


        //Listen for channel updates
        channel.on(".chat.channel.updated", new SocketCallback() {
            @Override
            public void call(Object... args) {
            }
        });

        //Listen for users that was typing
        channel.onEvent("isTyping", new SocketCallback() {
            // Typing events use onEvent instead of on, and carry the typing user's name in the
            // payload.
            @Override
            public void call(Object... args) {
                try {
                    JSONObject data = ((JSONObject)args[1]);
                    // localChannel is the method parameter captured by this callback; the event
                    // carries its cloud id and the typing user's name.
                    EventBus.getDefault().post(new LabelItem("isTyping", localChannel.getIdCloud(), data.getString("name")));
                }catch (Exception e){
                }
            }
        });

        //Listen for users that stop to typing
        channel.onEvent("stopTyping", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject data = ((JSONObject)args[1]);
                    // Stop events carry only the channel's cloud id.
                    EventBus.getDefault().post(new LabelItem("stopTyping", localChannel.getIdCloud()));
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Joins the account's general chat room named account.<accountId>.chat.general; its join,
     * leave and failure callbacks do nothing.
     */
    private void subscribeGeneralChat() {

        String socketChannelName = "account." + session.getAccountId() + ".chat.general";
        final SocketRoom room = MyApplicationClass.socketManager.getRoom(socketChannelName);

        room.onJoined(new SocketCallback() {
            @Override
            public void call(Object... args) {
            }
        });

        room.onLeft(new SocketCallback() {
            @Override
            public void call(Object... args) {
            }
        });

        room.onFailed(new SocketCallback() {
            @Override
            public void call(Object... args) {
            }
        });
    };


    /**
     * Uploads stored GPS points for the session key in batches of up to 50, oldest id first, and
     * returns whether a request was queued. A batch is sent only when it is full or force_upload
     * is set. For example, with 30 points waiting it returns false unless forced, and when forced
     * it sends all 30.
     */
    public boolean syncLocationHistory(final boolean force_upload) {

        // No session or key means nothing can be matched or authorised, so nothing is sent.
        if (session == null || session.getApiKey() == null)
            return false;

            // The Sugar query orders by "id" with limit "50", selecting the oldest points of this
            // key that are not yet uploaded.
            List<GPSLocation> fromList = SugarRecord.find(GPSLocation.class,
                    "user_api_key = ? and flag_upload = ?", new String[] { session.getApiKey(), "notup" }, null, "id", "50");
            final ArrayList<GPSLocation> locations = new ArrayList<GPSLocation>(fromList);

            JSONArray jsonArray = new JSONArray();

            // Returns false when there are fewer than 50 points and no force, or when forced with
            // none at all; both cases queue nothing.
            if (!(locations.size() == 50 || (force_upload && locations.size() > 0)))
                return false;

            // Every row matched the session key, so the first row's key authorises the whole
            // batch.
            final String caller_apiKey = locations.get(0).getUserApiKey();

            for (GPSLocation location : locations) { 

                // Points are marked "isup" before the request, so an overlapping call does not
                // pick them again.
                location.setFlagUpload("isup");
                location.save();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("longitude", location.getLongitude());
                    jsonObject.put("heading", location.getBearing());
                    jsonObject.put("altitude", location.getAltitude());
                    jsonObject.put("speed", location.getSpeed());
                    jsonObject.put("gps_date_time", location.getTime());
                    jsonObject.put("accuracy", location.getAccuracy());
                    jsonObject.put("provider", location.getProvider());
                    jsonArray.put(jsonObject);
                }catch (JSONException e) {
                    MyApplicationClass.sdkClient.error(e, "SyncHistoryLocations(json)");
                }
            }


            // All points go in one PUT body under "positions".
            String url = baseUrl + "/agents/me/position-history";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("positions", jsonArray);
            } catch (JSONException e) {
                MyApplicationClass.sdkClient.error(e, "SyncHistoryLocations(json-positions)");
            }

            Request jsonRequest = new JsonObjectRequest(
                    Request.Method.PUT , url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Success deletes the batch from the local table.
                            EventBus.getDefault().post(new LabelItem("iconConnected"));
                            for (GPSLocation location : locations) {
                                location.delete();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the points go back to "notup" and are picked up by a
                            // later call.
                            for (GPSLocation location : locations) {
                                location.setFlagUpload("notup");
                                location.save();
                            }
                        }
                    })
            {
                /** Passing some request headers**/
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put("V-uuid", deviceId);
                    headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                    headers.put("Vappversion", String.valueOf(appVersionCode));
                    // The key captured from the rows is used instead of the session's current key.
                    headers.put("Authorization", "api_key "+caller_apiKey);
                    return headers;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            // The first point's id serves as the tag and queue id for this batch.
            jsonRequest.setTag(locations.get(0).getId());
            jsonRequest.setShouldCache(false);
            RequestQueueManager.getInstance(context).addWithId(jsonRequest, locations.get(0).getId());
            return true;

    }

    /**
     * Uploads each pending attachment to /services/<order>/attachments. Photos, documents and
     * signatures are read from their file path and sent as Base64; notes, barcodes and QR codes
     * send their stored text. On success the local Anexo gets its server id and the order's local
     * attachment files are removed; 401, 403, 404 or 410 drop the pending row.
     */
    public void syncAttachments() {

        List<SyncAnexos> anexos = SugarRecord.listAll(SyncAnexos.class);
        for (final SyncAnexos anexo : anexos) {

            // Only "notup" rows are sent; "isup" rows already have a request in flight.
            if (anexo.getFlagUpload().equals("notup")) {

                // Marked and timestamped before sending, so a second pass skips this row.
                anexo.setFlagUpload("isup");
                anexo.setUpdatedAt(AppUtils.nowUtc());
                anexo.save();

                // Other content types leave content null; org.json's put with a null value removes
                // the key, so the body then has no content field.
                String content = null;
                if (anexo.getContentType().equals("photo") || anexo.getContentType().equals("document") || anexo.getContentType().equals("signature")) {
                    try {
                        content = Base64.encodeToString(AppUtils.fileToBytes(anexo.getContent()), Base64.DEFAULT);
                    } catch (Exception e) {
                        // An unreadable file is sent as a note carrying a fixed explanatory text
                        // instead of failing the upload.
                        anexo.setContentType("note");
                        content = "Arquivo de imagem não encontrado no celular ou sem permissão de leitura - Image file not found or permission denied";
                    }
                } else if (anexo.getContentType().equals("note") || anexo.getContentType().equals("barcode") || anexo.getContentType().equals("qrcode")) {
                    content = anexo.getContent();
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", anexo.getContentType());
                    jsonObject.put("replicate", anexo.getFlagReplicate());
                    jsonObject.put("created_at", anexo.getDataHora());
                    jsonObject.put("content", content);
                    jsonObject.put("latitude", anexo.getLatitude());
                    jsonObject.put("longitude", anexo.getLongitude());
                    jsonObject.put("gps_date_time", anexo.getGpsDateTime());
                    jsonObject.put("file_source", anexo.getFileSource());
                } catch (JSONException e) {
                    MyApplicationClass.sdkClient.error(e, "SyncAnexos (json)");
                }


                // The order id in the path ties the attachment to its service on the server.
                String url = baseUrl + "/services/" + anexo.getOrderId() + "/attachments";

                Request jsonRequest = new JsonObjectRequest(
                        Request.Method.POST, url, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                EventBus.getDefault().post(new LabelItem("iconConnected"));
                                // The pending row is deleted before the id update, so a failure
                                // below still counts as uploaded.
                                anexo.delete();
                                try {

                                    JSONObject parseAnexo = response.getJSONObject("service_attachment");

                                    // The local attachment holds this pending row's id in its
                                    // id_cloud column until the reply's id replaces it here.
                                    Anexo localAnexo = SugarRecord.find(Anexo.class, "id_cloud = ? ", String.valueOf(anexo.getId())).get(0);
                                    localAnexo.setIdCloud(parseAnexo.getString("id"));
                                    localAnexo.save();

                                } catch (Exception ignored) { }

                                // Runs whether or not the id update above succeeded.
                                AppUtils.deleteOrderAttachments(anexo.getOrderId());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reset first so the upload can be retried; the statuses checked
                                // below then delete the row for good.
                                anexo.setFlagUpload("notup");
                                anexo.save();
                                int statusCode = 0;
                                if (error.networkResponse != null) {
                                    if (error.networkResponse.statusCode > 0) {
                                        statusCode = error.networkResponse.statusCode;
                                    }
                                }
                                // For example a 404 from a removed service discards the attachment
                                // instead of retrying it.
                                if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                                    anexo.delete();
                                }

                            }
                        }) {
                    /** Passing some request headers**/
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("V-uuid", deviceId);
                        headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                        headers.put("Vappversion", String.valueOf(appVersionCode));
                        // Uses the key stored with the row, so the upload goes out under the
                        // credentials of the agent who created it.
                        headers.put("Authorization", "api_key "+anexo.getUserApiKey());
                        return headers;
                    }
                };
                // 45 s timeout with no retries, since the body may hold a large Base64 file.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 0, 1.0f));
                jsonRequest.setTag(anexo.getId());
                jsonRequest.setShouldCache(false);
                RequestQueueManager.getInstance(context).addWithId(jsonRequest, anexo.getId());

            }
        }

    }

    /**
     * Sends one position to /agents/me/position under the tag "SyncRealTime". A failure is ignored
     * and the position is not stored for retry.
     */
    public void sendRealtimeLocation(final Location location) {
        String url = baseUrl + "/agents/me/position";

        // Each value is turned into text with String.valueOf, so numbers go out as JSON strings;
        // getTime is epoch milliseconds.
        String mLatitude = String.valueOf(location.getLatitude());
        String mLongitude = String.valueOf(location.getLongitude());
        String mHeading = String.valueOf(location.getBearing());
        String mAltitude = String.valueOf(location.getAltitude());
        String mSpeed = String.valueOf(location.getSpeed());
        String mGpsTime = String.valueOf(location.getTime());
        String mAccuracy = String.valueOf(location.getAccuracy());
        String mProvider = String.valueOf(location.getProvider());

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", mLatitude);
            jsonObject.put("longitude", mLongitude);
            jsonObject.put("heading", mHeading);
            jsonObject.put("altitude", mAltitude);
            jsonObject.put("speed", mSpeed);
            jsonObject.put("gps_date_time", mGpsTime);
            jsonObject.put("accuracy", mAccuracy);
            jsonObject.put("provider", mProvider);

        } catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e, "SyncRealtimeLocation(json)");
        }

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.PUT
                , url
                , jsonObject
                , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            EventBus.getDefault().post(new LabelItem("iconConnected"));
                        }
                    },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                // Returns the shared map, whose Authorization entry is whatever the constructor or
                // login last put.
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        jsonRequest.setTag("SyncRealTime");
        jsonRequest.setShouldCache(false);
        // Queued under the "SyncRealTime" tag like the other single-purpose requests.
        RequestQueueManager.getInstance(context).addWithTag(jsonRequest, "SyncRealTime");


    }

    /**
     * Posts each pending event row of the session key to /events in id order, one request per row,
     * authorised with that row's stored key.
     */
    public void syncEvents() {

        if (session == null || session.getApiKey() == null)
            return;

        String url = baseUrl + "/events";

        // Rows stored under another key are not selected.
        List<SyncEventos> eventos = SugarRecord.find(SyncEventos.class, "user_api_key = ?", new String[] { session.getApiKey() }, null, "id", null);
        for (final SyncEventos eventoSync : eventos) {
            if (eventoSync.getFlagUpload().equals("notup")) {

                // Marked "isup" and timestamped before sending, so a second pass skips rows in
                // flight.
                eventoSync.setFlagUpload("isup");
                eventoSync.setUpdatedAt(AppUtils.nowUtc());
                eventoSync.save();

                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("entity_id", eventoSync.getEntityId());
                    jsonObject.put("entity_type", eventoSync.getEntityType());
                    jsonObject.put("event_type_id", eventoSync.getEventTypeId());
                    jsonObject.put("triggered_at", eventoSync.getTriggeredAt());
                    jsonObject.put("latitude", eventoSync.getLatitude());
                    jsonObject.put("longitude", eventoSync.getLongitude());
                    jsonObject.put("gps_date_time", eventoSync.getGpsDateTime());
                } catch (JSONException e) {
                    MyApplicationClass.sdkClient.error(e, "SyncEventos(json)");
                }

                Request jsonRequest = new JsonObjectRequest(
                        Request.Method.POST
                        , url
                        , jsonObject
                        , new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                EventBus.getDefault().post(new LabelItem("iconConnected"));
                                // Success removes the event from the local queue.
                                eventoSync.delete();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reset first so other failures leave the row ready for retry.
                                eventoSync.setFlagUpload("notup");
                                eventoSync.save();

                                int statusCode = 0;
                                if (error.networkResponse != null) {
                                    if (error.networkResponse.statusCode > 0) {
                                        statusCode = error.networkResponse.statusCode;
                                    }
                                }

                                // 401, 403, 404 and 410 drop the event for good; for example a 410
                                // deletes it instead of resending.
                                if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                                    eventoSync.delete();
                                }
                            }
                        }) {
                    /** Passing some request headers**/
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("V-uuid", deviceId);
                        headers.put("User-agent", "FleetApp/" + appVersion + " " + System.getProperty("http.agent"));
                        headers.put("Vappversion", String.valueOf(appVersionCode));
                        headers.put("Authorization", "api_key " + eventoSync.getUserApiKey());
                        return headers;
                    }
                };
                // 10 s timeout with no retries; the next sync pass retries instead.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f ));
                jsonRequest.setTag(eventoSync.getId());
                jsonRequest.setShouldCache(false);

                RequestQueueManager.getInstance(context).addWithId(jsonRequest, eventoSync.getId());

            }
        }
    }


    /**
     * Sends each pending service status change of the session key as a PUT to the endpoint for its
     * new status: refused to refuse, accepted to accept, on_route to start, arrived to check-in,
     * done to check-out, recreate to recreate. A check-in waits while points of that service are
     * still stored. Success deletes the row; 401, 403, 404 or 410 delete the row and the local
     * service.
     */
    public void syncServices() {

        if (session == null || session.getApiKey() == null)
            return;

        String url = null;

        // Rows of the session key in id order, so status changes of one service are sent in the
        // order recorded.
        List<SyncServicos> services = SugarRecord.find(SyncServicos.class, "user_api_key = ?", new String[] { session.getApiKey() }, null, "id", null);
        for (final SyncServicos service : services) {

            if (service.getFlagUpload().equals("notup") ) {

                // Marked "isup" before the request so a concurrent pass does not resend it.
                service.setFlagUpload("isup");
                service.setUpdatedAt(AppUtils.nowUtc());
                service.save();

                final JSONObject jsonObject = new JSONObject();
                try {
                    // outside_radius is optional; a null value makes toString throw and the field
                    // is left out.
                    jsonObject.put("outside_radius", service.getOutsideRadius().toString());
                } catch (Exception ignore) { }

                try {

                    // Each status sets its endpoint and the matching timestamp field from the
                    // row's stored time.
                    if (service.getNewStatus().equals("refused")) {
                        url = baseUrl + "/services/" + service.getOrderId() + "/refuse";
                        jsonObject.put("refused_at", service.getDataHora());
                    }
                    if (service.getNewStatus().equals("accepted")) {
                        url = baseUrl + "/services/" + service.getOrderId() + "/accept";
                        jsonObject.put("accepted_at", service.getDataHora());
                    }
                    else if (service.getNewStatus().equals("on_route")) {
                        url = baseUrl + "/services/" + service.getOrderId() + "/start";
                        jsonObject.put("started_at", service.getDataHora());
                    }
                    else if (service.getNewStatus().equals("arrived")) {

                        // Forces the stored positions up first, even a partial batch.
                        syncLocationHistory(true);

                        // get(0) throws when no point has this order id, leaving gpsLocation null
                        // and letting the check-in go ahead.
                        GPSLocation gpsLocation = null;
                        try {
                            gpsLocation = SugarRecord.find(GPSLocation.class, "order_id = ?", service.getOrderId()).get(0);
                        } catch (Exception ignored) { }

                        // the check-in waits until the positions of this service have been uploaded
                        if (gpsLocation != null) {
                            // The row is put back to "notup" and skipped, so a later call retries
                            // once those points are gone.
                            service.setFlagUpload("notup");
                            service.save();
                            continue;
                        }

                        url = baseUrl + "/services/" + service.getOrderId() + "/check-in";
                        jsonObject.put("arrived_at", service.getDataHora());
                        // gps_date_time is sent only with the arrival.
                        jsonObject.put("gps_date_time", service.getGpsDateTime());
                    }
                    else if (service.getNewStatus().equals("done")) {
                        url = baseUrl + "/services/" + service.getOrderId() + "/check-out";
                        jsonObject.put("completed_at", service.getDataHora());
                        jsonObject.put("validated", service.getValidated());
                        // accomplished is the text "true" only when statusDone is "success"; a
                        // "failed" row sends "false" plus failed_reason_id.
                        jsonObject.put("accomplished", (service.getStatusDone().equals("success") ? "true" : "false"));
                        if (service.getStatusDone().equals("failed")) {
                            jsonObject.put("failed_reason_id", service.getFailedReasonId());
                        }
                    }
                    else if (service.getNewStatus().equals("recreate")) {
                        url = baseUrl + "/services/" + service.getOrderId() + "/recreate";
                        // Recreate sends the new scheduled_for date for the service.
                        jsonObject.put("scheduled_for", service.getScheduledFor());
                    }
                } catch (JSONException e) {
                    MyApplicationClass.sdkClient.error(e,"SyncServiços");
                }

                Request jsonRequest = new JsonObjectRequest(
                        Request.Method.PUT
                        , url
                        , jsonObject
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        // Success removes the pending row; the local service itself stays.
                        service.delete();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reset first, so connection errors and other statuses leave the row for
                        // retry.
                        service.setFlagUpload("notup");
                        service.save();

                        // Connection and timeout errors also post "iconDisconnected".
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            EventBus.getDefault().post(new LabelItem("iconDisconnected"));
                        }

                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) {
                                statusCode = error.networkResponse.statusCode;
                            }
                        }

                        // For 401, 403, 404 or 410 the row is deleted and deleteService with true
                        // removes the local service as well.
                        if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                            service.delete();
                            AppUtils.deleteService(service.getOrderId(), true);
                        }

                        }
                    }) {
                        /** Passing some request headers**/
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Accept", "application/json");
                            headers.put("V-uuid", deviceId);
                            headers.put("User-agent", "FleetApp/" + appVersion + " " + System.getProperty("http.agent"));
                            headers.put("Vappversion", String.valueOf(appVersionCode));
                            // The row's own key, as in the other upload methods.
                            headers.put("Authorization", "api_key " + service.getUserApiKey());
                            return headers;
                        }
                    };
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f ));
                    jsonRequest.setTag(service.getId());
                    jsonRequest.setShouldCache(false);

                    // Queued under the row's id like the other per-row uploads.
                    RequestQueueManager.getInstance(context).addWithId(jsonRequest, service.getId());

                }

            }
    }

    /**
     * Posts each pending checklist header row to /checklists with its stored JSON answer as the
     * body. The returned checklist_answer id is copied to every row sharing the header's id_temp,
     * which lets syncChecklistAnswers send those rows, so a new checklist needs this method to
     * succeed first.
     */
    public void syncChecklistHeaders() {

        String url = baseUrl + "/checklists";

        List<SyncChecklist> syncChecklists = SugarRecord.listAll(SyncChecklist.class);
        for (final SyncChecklist syncChecklist : syncChecklists) {

            // Only pending rows whose isHeader is "true" go here; answer rows wait for the cloud
            // id.
            if (!syncChecklist.getFlagUpload().equals("notup") || !syncChecklist.getIsHeader().equals("true"))
                continue;

            // Marked "isup" and timestamped before the request.
            syncChecklist.setFlagUpload("isup");
            syncChecklist.setUpdatedAt(AppUtils.nowUtc());
            syncChecklist.save();

            JSONObject jsonObject = null;
            try {
                // If the stored text is not valid JSON the body stays null and the request is
                // still sent.
                jsonObject = new JSONObject(syncChecklist.getResposta());
            } catch (JSONException e) {}

            Request jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            EventBus.getDefault().post(new LabelItem("iconConnected"));
                            try{
                                // Rows with the same id_temp include this header and its answers;
                                // each gets the cloud id.
                                List<SyncChecklist> sincChecklists = SugarRecord.find(SyncChecklist.class, "id_temp = ?", syncChecklist.getIdTemp());
                                for (SyncChecklist sincChecklist : sincChecklists) {
                                    sincChecklist.setIdCloud(response.getJSONObject("checklist_answer").getString("id"));
                                    sincChecklist.save();
                                }
                                // The header row is removed only after its answers have the cloud
                                // id.
                                syncChecklist.delete();
                            }catch (Exception e) {
                                // A reply without checklist_answer.id puts the header back to
                                // "notup" for another try.
                                MyApplicationClass.sdkClient.error(e, "SyncChecklistHeaders - no http200 - (json)");
                                syncChecklist.setFlagUpload("notup");
                                syncChecklist.save();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures reset the row first; the statuses below then delete it.
                            syncChecklist.setFlagUpload("notup");
                            syncChecklist.save();

                            int statusCode = 0;
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                            }

                            // 401, 403, 404 and 410 drop the header; its answer rows keep no cloud
                            // id and are never selected by syncChecklistAnswers.
                            if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                                syncChecklist.delete();
                            }

                        }
                    }) {
                /** Passing some request headers**/
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put("V-uuid", deviceId);
                    headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                    headers.put("Vappversion", String.valueOf(appVersionCode));
                    // The header goes out under the key stored with it.
                    headers.put("Authorization", "api_key "+syncChecklist.getUserApiKey());
                    return headers;
                }
            };
            // 120 s timeout with no retries for checklist bodies.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f ));
            jsonRequest.setTag(syncChecklist.getId());
            jsonRequest.setShouldCache(false);

            RequestQueueManager.getInstance(context).addWithId(jsonRequest, syncChecklist.getId());

        }

    }

    /**
     * PUTs each pending answer row to /checklists/<cloud id> once its header has a cloud id.
     * Success deletes the images the answer refers to and then the row; failures follow the same
     * reset and drop rules as the header upload.
     */
    public void syncChecklistAnswers() {

        List<SyncChecklist> syncChecklists = SugarRecord.listAll(SyncChecklist.class);
        for (final SyncChecklist syncChecklist : syncChecklists) {

            // Skips rows that are not pending, have no cloud id yet, or are headers.
            if (!syncChecklist.getFlagUpload().equals("notup") || syncChecklist.getIdCloud() == null || !syncChecklist.getIsHeader().equals("false"))
                continue;

            // The answer updates the checklist record the header created.
            String url = baseUrl + "/checklists/" + syncChecklist.getIdCloud();

            syncChecklist.setFlagUpload("isup");
            syncChecklist.setUpdatedAt(AppUtils.nowUtc());
            syncChecklist.save();

            // Invalid stored JSON is logged and the request is still sent with a null body.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(syncChecklist.getResposta());
            } catch (JSONException e) {
                MyApplicationClass.sdkClient.error(e, "SyncChecklistAnswer(json)");
            }

            Request jsonRequest = new JsonObjectRequest(
                    Request.Method.PUT, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            EventBus.getDefault().post(new LabelItem("iconConnected"));
                            try{
                                // Images are removed using the stored answer before the row goes;
                                // a failure here puts the row back to "notup".
                                AppUtils.deleteChecklistImages(syncChecklist.getResposta());
                                syncChecklist.delete();

                            }catch (Exception e) {
                                MyApplicationClass.sdkClient.error(e, "SyncChecklistAnswers - no http200 - (json)");
                                syncChecklist.setFlagUpload("notup");
                                syncChecklist.save();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reset first so other failures leave the answer for retry.
                            syncChecklist.setFlagUpload("notup");
                            syncChecklist.save();

                            int statusCode = 0;
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                            }

                            // 401, 403, 404 and 410 drop the answer.
                            if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                                syncChecklist.delete();
                            }

                        }
                    }) {
                /** Passing some request headers**/
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put("V-uuid", deviceId);
                    headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                    headers.put("Vappversion", String.valueOf(appVersionCode));
                    headers.put("Authorization", "api_key "+syncChecklist.getUserApiKey());
                    return headers;
                }
            };
            // Same 120 s, no-retry policy as the headers.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f ));
            jsonRequest.setTag(syncChecklist.getId());
            jsonRequest.setShouldCache(false);

            RequestQueueManager.getInstance(context).addWithId(jsonRequest, syncChecklist.getId());

        }

    }


    /**
     * Sends each pending route status change of the session key as a PUT with date_time:
     * not_started to accept, refused to refuse, started to start, finished to finish. 401, 403,
     * 404 or 410 remove both the row and the local route.
     */
    public void syncRoutes() {

        if (session == null || session.getApiKey() == null)
            return;

        String url = null;

        // Rows of the session key in id order, like the service sync.
        List<SyncRotas> rotas = SugarRecord.find(SyncRotas.class, "user_api_key = ?", new String[] { session.getApiKey() }, null, "id", null);
        for (final SyncRotas rota : rotas) {

            if (rota.getFlagUpload().equals("notup")) {

                // Marked "isup" before the request so another pass skips it.
                rota.setFlagUpload("isup");
                rota.setUpdatedAt(AppUtils.nowUtc());
                rota.save();

                final JSONObject jsonObject = new JSONObject();
                try {

                    // Each status chooses its endpoint; all of them send the stored time as
                    // date_time.
                    if (rota.getNewStatus().equals("not_started")) {
                        url = baseUrl + "/routes/" + rota.getRotaId() + "/accept";
                        jsonObject.put("date_time", rota.getDataHora());
                    }
                    if (rota.getNewStatus().equals("refused")) {
                        url = baseUrl + "/routes/" + rota.getRotaId() + "/refuse";
                        jsonObject.put("date_time", rota.getDataHora());
                    }
                    if (rota.getNewStatus().equals("started")) {
                        url = baseUrl + "/routes/" + rota.getRotaId() + "/start";
                        jsonObject.put("date_time", rota.getDataHora());
                    } else if (rota.getNewStatus().equals("finished")) {
                        url = baseUrl + "/routes/" + rota.getRotaId() + "/finish";
                        jsonObject.put("date_time", rota.getDataHora());
                    }

                } catch (JSONException e) {
                    MyApplicationClass.sdkClient.error(e,"SyncRotas (json)");
                }

                Request jsonRequest = new JsonObjectRequest(
                        Request.Method.PUT
                        , url
                        , jsonObject
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        // Success removes the pending row only; the local route stays.
                        rota.delete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reset first so other failures are retried.
                        rota.setFlagUpload("notup");
                        rota.save();

                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                        }

                        // For these statuses deleteRoute with true also removes the local route.
                        if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                            rota.delete();
                            AppUtils.deleteRoute(rota.getRotaId(), true);
                        }

                    }
                }) {
                    /** Passing some request headers**/
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("V-uuid", deviceId);
                        headers.put("User-agent", "FleetApp/" + appVersion + " " + System.getProperty("http.agent"));
                        headers.put("Vappversion", String.valueOf(appVersionCode));
                        headers.put("Authorization", "api_key " + rota.getUserApiKey());
                        return headers;
                    }
                };
                // 10 s timeout, no retries.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f ));
                jsonRequest.setTag(rota.getId());
                jsonRequest.setShouldCache(false);
                RequestQueueManager.getInstance(context).addWithId(jsonRequest, rota.getId());
            }

        }

    }

    /**
     * Reports device state to /agents/me/ping: app version, device name, UTC time, GPS and
     * power-save state, transport mode and Android version, plus battery level when
     * wasSilentUpdate is set. The reply status can end the session: 401 or 404 wipe local data,
     * and 402 stops services, clears the session and closes the app.
     */
    public void sendPing(final boolean wasSilentUpdate) {

        final String url = baseUrl + "/agents/me/ping";

        // Defaults used if reading device state fails: level 0, GPS on, power save off.
        float batteryLevel = 0;
        boolean gpsStatus = true;
        boolean isPowerSave = false;

        try {
            if (wasSilentUpdate) {
                // Registering a null receiver for the sticky battery intent returns the last
                // broadcast without subscribing.
                Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level as a fraction of scale, e.g. 45 of 100 gives 0.45.
                batteryLevel = level / (float) scale;
            }

            // GPS state comes from whether the GPS provider is enabled.
            final LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsStatus  = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Power-save mode is read from PowerManager.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isPowerSave = powerManager.isPowerSaveMode();

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "SyncPing(battery)");
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            // battery_level is left out unless wasSilentUpdate is set.
            if (wasSilentUpdate) jsonObject.put("battery_level", batteryLevel);
            jsonObject.put("app_version", appVersion);
            // Device name falls back to "Unknown device" when Build.DEVICE cannot be resolved to a
            // name.
            jsonObject.put("device_name", DeviceName.getDeviceName(Build.DEVICE, "Unknown device"));
            jsonObject.put("device_datetime", AppUtils.nowUtc());
            jsonObject.put("gps_status", gpsStatus);
            jsonObject.put("power_saving", isPowerSave);
            // transport_mode is sent only when a user is loaded in memory.
            if (MyApplicationClass.usuario != null) jsonObject.put("transport_mode", MyApplicationClass.usuario.getVeiculo());
            jsonObject.put("android_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e, "SyncPing(json)");
        }

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.PUT
                , url
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                EventBus.getDefault().post(new LabelItem("iconConnected"));
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Connection and timeout errors post "iconDisconnected".
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            EventBus.getDefault().post(new LabelItem("iconDisconnected"));
                        }

                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                        }

                        // 401 or 404 wipe local user data and quit.
                        if (statusCode == 401 || statusCode == 404) {
                            AppUtils.deleteUserDataAndQuit(session);
                        }

                        // 402 stops background services and clears the session before closing.
                        if (statusCode == 402) {
                            AppUtils.stopServices();
                            session.clearSession();
                            // Exits the process when the app is in recent tasks; otherwise asks
                            // the UI to close with "MenuExit".
                            if (AppUtils.isAppInRecentTasks()) {
                                System.exit(0);
                            } else {
                                EventBus.getDefault().post(new LabelItem("MenuExit"));
                            }
                        }

                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                // Shares the same header map as the other simple requests.
                return defaultHeaders;
            }
        };
        // 5 s timeout and no retries for pings.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        jsonRequest.setTag("SyncPing");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).addWithTag(jsonRequest, "SyncPing");

    }

    /**
     * Sends the first stored shift change, one per call: on, lunch, rest and wait PUT to
     * start-shift, the last three with their reason, and off PUTs to end-shift. The current GPS
     * position is added when the location service is running. Success deletes the row; 401, 404 or
     * 409 drop it.
     */
    public void syncShifts() {

        String url = "";
        // Shift changes are read from the table without a key filter.
        List<SyncTurnos> turnos = SugarRecord.listAll(SyncTurnos.class);
        // Nothing stored means nothing to send.
        if (turnos.size() == 0) return;
        // Only the first row listAll returns is handled; the next one goes once this row is
        // deleted.
        final SyncTurnos turno = turnos.get(0);

        // If the first row is already in flight, later rows wait for the next call.
        if (!turno.getFlagUpload().equals("notup")) return;
        turno.setFlagUpload("isup");
        turno.setUpdatedAt(AppUtils.nowUtc());
        turno.save();

        // time carries the stored time of the change for every type.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", turno.getDataHora());

            // The interval type chooses the endpoint and, for breaks, the reason.
            if (turno.getTypeInterval().equals("on")) {
                url = baseUrl + "/agents/me/start-shift";
            }
            if (turno.getTypeInterval().equals("lunch")) {
                url = baseUrl + "/agents/me/start-shift";
                jsonObject.put("reason", "lunch");
            }
            if (turno.getTypeInterval().equals("rest")) {
                url = baseUrl + "/agents/me/start-shift";
                jsonObject.put("reason", "rest");
            }
            if (turno.getTypeInterval().equals("wait")) {
                url = baseUrl + "/agents/me/start-shift";
                jsonObject.put("reason", "wait");
            }
            else if (turno.getTypeInterval().equals("off")) {
                url = baseUrl + "/agents/me/end-shift";
            }

        } catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e, "SyncTurnos(json)");
        }

        // A missing or null location throws and the request goes without coordinates.
        try {
            if (Principal.gpsService != null) {
                Location currentLocation = Principal.gpsService.getCurrentLocation();
                jsonObject.put("latitude", currentLocation.getLatitude());
                jsonObject.put("longitude", currentLocation.getLongitude());
                jsonObject.put("gps_date_time", currentLocation.getTime());
            }
        } catch (Exception ignored) { }

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.PUT, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        // Success deletes the row so the next call handles the following change.
                        turno.delete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reset first so other failures are retried on the next call.
                        turno.setFlagUpload("notup");
                        turno.save();
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                        }
                        // 401, 404 and 409 drop the change; 403 and 410 are retried here, unlike
                        // in the other uploads.
                        if (statusCode == 401 || statusCode == 404 || statusCode == 409) {
                            turno.delete();
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("V-uuid", deviceId);
                headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                headers.put("Vappversion", String.valueOf(appVersionCode));
                // Authorised with the key stored with the change.
                headers.put("Authorization", "api_key "+turno.getUserApiKey());
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f ));
        jsonRequest.setTag(turno.getId());
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).addWithId(jsonRequest, turno.getId());

    }

    /**
     * Posts each pending outgoing chat message to /chat/channels/<id>/messages. Text sends its
     * body; audio and image send one Base64 file read from the local path kept in the body. The
     * server reply is stored as a Texto, plus a Media row pointing at the local file, and the
     * pending row is deleted.
     */
    public void syncChatMessages () {

        // Pending messages are read without a key filter and authorised per row below.
        List<SyncChatMessages> messages = SugarRecord.listAll(SyncChatMessages.class);
        for (final SyncChatMessages message : messages) {

            if (message.getFlagUpload().equals("notup") ) {

                // Marked "isup" and timestamped so a second pass does not resend it.
                message.setFlagUpload("isup");
                message.setUpdatedAt(AppUtils.nowUtc());
                message.save();

                final JSONObject jsonObject = new JSONObject();
                try {
                    // type is sent for every message; body only for text.
                    jsonObject.put("type", message.getType());
                    if (message.getType().equals("text")) jsonObject.put("body", message.getBody());
                    // For media the body holds the local file path, not text.
                    if (message.getType().equals("media")) {

                        JSONObject jsonMedia = new JSONObject();
                        JSONArray jsonArray = new JSONArray();

                        // sent as content when the file can't be read
                        String strBase64 = "Arquivo de imagem não encontrado no celular ou sem permissão de leitura - Image file not found or permission denied";
                        // A failed file read keeps the fallback text as the content.
                        if (message.getSubType().equals("audio")) {
                            try {
                                strBase64 = Base64.encodeToString(AppUtils.fileToBytes(message.getBody()), Base64.DEFAULT);
                            } catch (Exception ignore) { }
                            // The file name is a random UUID with .ogg, sent as audio/ogg.
                            jsonMedia.put("name", UUID.randomUUID().toString() + ".ogg");
                            jsonMedia.put("type", "audio/ogg");
                            jsonMedia.put("content", strBase64);
                        } else if (message.getSubType().equals("image")) {
                            try {
                                strBase64 = Base64.encodeToString(AppUtils.fileToBytes(message.getBody()), Base64.DEFAULT);
                            } catch (Exception ignore) { }
                            // Images are named by a random UUID with .png and sent as image/png.
                            jsonMedia.put("name", UUID.randomUUID() + ".png");
                            jsonMedia.put("type", "image/png");
                            jsonMedia.put("content", strBase64);
                        }

                        // The array holds one media object, so each message carries one file.
                        jsonArray.put(jsonMedia);
                        jsonObject.put("media", jsonArray);

                    }
                } catch (JSONException e) {
                    MyApplicationClass.sdkClient.error(e,"SyncChatMessages (json)");
                }

                // The target channel comes from the pending row.
                String url = baseUrl + "/chat/channels/" + message.getChannelId() + "/messages";

                Request jsonRequest = new JsonObjectRequest(
                        Request.Method.POST
                        , url
                        , jsonObject
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply's message becomes the local Texto, keeping the server id
                            // and timestamp.
                            JSONObject sentMessage = response.getJSONObject("message");
                            Texto sentText = new Texto();
                            sentText.setIdCloud(sentMessage.getString("id"));
                            sentText.setChatChannelId(sentMessage.getString("chat_channel_id"));
                            sentText.setSenderId(sentMessage.getString("sender_id"));
                            sentText.setBody(sentMessage.getString("body"));
                            sentText.setType(sentMessage.getString("type"));
                            sentText.setCreatedAt(sentMessage.getString("created_at"));
                            sentText.save();

                            // Only the first media entry of the reply is stored.
                            if (sentMessage.getString("type").equals("media")) {
                                JSONObject jsonMedia = (JSONObject) sentMessage.getJSONArray("media").get(0);
                                Media mediaMessage = new Media();
                                mediaMessage.setIdCloud(jsonMedia.getString("id"));
                                mediaMessage.setChatChannelId(jsonMedia.getString("chat_channel_id"));
                                mediaMessage.setChatMessageId(jsonMedia.getString("chat_message_id"));
                                mediaMessage.setName(jsonMedia.getString("name"));
                                mediaMessage.setSize(jsonMedia.getString("size"));
                                mediaMessage.setType(jsonMedia.getString("type"));
                                // urlFull is set to the local file path from the pending row
                                // rather than a server URL.
                                mediaMessage.setUrlFull(message.getBody());
                                mediaMessage.setUrlThumb(jsonMedia.getString("url_thumb"));
                                mediaMessage.save();
                            }

                        } catch (Exception ignore) { }

                        // Deleted even when storing the reply failed, so the message is not posted
                        // twice.
                        message.delete();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reset first so other failures leave the message for retry.
                        message.setFlagUpload("notup");
                        message.save();

                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                        }

                        // 401, 403, 404 and 410 drop the message.
                        if (statusCode == 401 || statusCode == 403 || statusCode == 404 || statusCode == 410) {
                            message.delete();
                        }

                    }
                }) {
                    /** Passing some request headers**/
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("V-uuid", deviceId);
                        headers.put("User-agent", "FleetApp/" + appVersion + " " + System.getProperty("http.agent"));
                        headers.put("Vappversion", String.valueOf(appVersionCode));
                        headers.put("Authorization", "api_key " + message.getUserApiKey());
                        return headers;
                    }
                };
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f ));
                jsonRequest.setTag(message.getId());
                jsonRequest.setShouldCache(false);
                RequestQueueManager.getInstance(context).addWithId(jsonRequest, message.getId());

            }
        }

    }

    /**
     * Loads the agent from /agents/me with account settings, extra fields, failed reasons,
     * checklist forms and rules, event types and business hour. On success it stores user and
     * account, sets shift control, resets upload flags, calls enterAgent, fetches chat channels
     * when chat is enabled, fetches queues and opens SplashTurno. fromLogin sets the timeout and
     * decides whether an offline failure goes on with cached data or shows a toast.
     */
    public void authenticate(final boolean fromLogin) {

        // Relations not named in include are absent from the reply, and parseAccount then clears
        // their tables without refilling them.
        String url = baseUrl + "/agents/me/?include=account.settingsConfigurations,account.extraFields,account.settingsConfigServiceFailedReason,account.checklistsForms.fields,account.checklistsRules,account.eventsTypesSettings.eventType,businessHour";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any reply counts as connected before parsing starts.
                        EventBus.getDefault().post(new LabelItem("iconConnected"));

                        try{
                            JSONObject jsonAgent = response.getJSONObject("agent");
                            // withShift false keeps the stored shift state.
                            Usuario usr = parseUser(jsonAgent, false);
                            usr.save();
                            MyApplicationClass.usuario = usr;

                            // MyApplicationClass.empresa becomes null if the account payload fails
                            // to parse, e.g. without settingsConfigurations.
                            JSONObject account = jsonAgent.getJSONObject("account");
                            MyApplicationClass.empresa = parseAccount(account);
                            // Crash logs and the error reporter get the agent's id, name and
                            // account name.
                            MyApplicationClass.crashlytics.log("(" + usr.getIdCloud() + ")" + usr.getName() + " - " + account.getString("name"));
                            MyApplicationClass.sdkClient.setPersonData(usr.getIdCloud(), usr.getName() + " - " + account.getString("name"), usr.getEmail());

                            // Read after parseAccount saved the settings row, so it holds the new
                            // chat and auto flags.
                            ConfigsGerais configsGerais = SugarRecord.first(ConfigsGerais.class);
                            // Both halves need a business hour id other than "null", so the hours
                            // are loaded and shift control turned on whenever one exists, whatever
                            // the current setting.
                            if ((configsGerais.isTurnoAtivado() && !usr.getBusinessHourId().equals("null")) || (!configsGerais.isTurnoAtivado() && !usr.getBusinessHourId().equals("null"))) {
                                JSONObject businessHour = jsonAgent.getJSONObject("businessHour");
                                parseBusinessHours(businessHour).save();
                                configsGerais.setTurnoAtivado(true);
                            } else if (configsGerais.isTurnoAtivado() && usr.getBusinessHourId().equals("null")) {
                                // Shift control goes off when the agent has no business hour.
                                configsGerais.setTurnoAtivado(false);
                            }
                            configsGerais.save();

                            // Upload flags are reset after a successful load, as in the offline
                            // branch below.
                            AppUtils.resetUploadFlags(true);

                            EventBus.getDefault().post(new LabelItem("MensagemRingCancel"));
                            // enterAgent runs before chat and queues; these three requests then
                            // run independently.
                            enterAgent();
                            // Chat channels are fetched only when the account enables the chat
                            // module.
                            if (configsGerais.isChatEnabled()) {
                                fetchChatChannels(usr);
                            }
                            fetchQueues();

                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e, "Authenticate");
                        }

                        // Runs even if parsing threw, so the next screen opens on any successful
                        // reply.
                        Intent i = new Intent(context, SplashTurno.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Offline, timeout and 429 are handled alike: the disconnected event,
                        // reset upload flags and no change to stored data.
                        if (error instanceof NoConnectionError || error instanceof TimeoutError
                                || (error.networkResponse != null && error.networkResponse.statusCode == 429)) {
                            EventBus.getDefault().post(new LabelItem("iconDisconnected"));
                            AppUtils.resetUploadFlags(true);
                            if (!fromLogin) {
                                // Needs usuario and empresa already in memory from an earlier
                                // session; the cached session then continues.
                                MyApplicationClass.sdkClient.setPersonData(MyApplicationClass.usuario.getIdCloud(), MyApplicationClass.usuario.getName() + " - " + MyApplicationClass.empresa.getName(), MyApplicationClass.usuario.getEmail());
                                Intent i = new Intent(context, SplashTurno.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } else {
                                // During login the user stays on the login screen with the
                                // no-connection toast.
                                EventBus.getDefault().post(new LabelItem("MensagemRingCancel"));
                                EventBus.getDefault().post(new LabelItem("toast", R.string.error_semconexao));
                            }
                            return;
                        }
                        // Other errors read the status; a missing response counts as 0.
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                        }
                        // Only a 401 wipes local data here. Other server errors leave everything
                        // as it is, open no screen and close the login spinner with a message.
                        if (statusCode == 401) {
                            AppUtils.deleteUserDataAndQuit(session);
                            return;
                        }
                        // Other statuses stop the ring and show the server error toast.
                        EventBus.getDefault().post(new LabelItem("MensagemRingCancel"));
                        EventBus.getDefault().post(new LabelItem("toast", R.string.error_servidor));
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {

                // Headers are built here so the session's current key is sent, including right
                // after login.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("V-uuid", deviceId);
                headers.put("User-agent", "FleetApp/"+appVersion+" "+System.getProperty("http.agent"));
                headers.put("Vappversion", String.valueOf(appVersionCode));
                headers.put("Authorization", "api_key "+session.getApiKey());

                return headers;
            }
        };

        // 10 s when called from login, 5 s on later starts; neither retries.
        int timeOut = 10000;
        if (!fromLogin) timeOut = 5000;
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1.0f));
        jsonRequest.setTag("SplashAuthenticate");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);
    }

    /**
     * Downloads the agent's queues with their operational base, stores each one and reloads
     * MyApplicationClass.filas from the table. Errors are ignored.
     */
    public void fetchQueues() {

        String url = baseUrl + "/agents/me/queues?include=operationalBase";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        try {

                            // Each entry in "data" updates or creates one Fila.
                            JSONArray parseFilas = response.getJSONArray("data");
                            for (int cont = 0; cont < parseFilas.length(); cont++){
                                JSONObject parseFila = (JSONObject) parseFilas.get(cont);
                                parseQueue(parseFila);
                            }

                            // The in-memory list is reread from the table, so it also holds stored
                            // queues the reply did not mention.
                            MyApplicationClass.filas = SugarRecord.listAll(Fila.class);

                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e, "GetQueues");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        // 25 s timeout, no retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetQueues");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Fetches the user's channels with member id, name and photo, removes local channels the reply
     * no longer lists, stores the rest and fetches each kept channel's messages.
     */
    public void fetchChatChannels(final Usuario usuario) {

        String url = baseUrl + "/chat/users/me/channels?include=users:fields(id|name|photo_url)";

        Request jsonRequest = new JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{

                        JSONArray parseCanais = response.getJSONArray("data");
                        // Stale channels go before parsing, so the kept set matches the reply.
                        removeStaleChannels(parseCanais); // deleteCanaisZumbi

                        for (int i = 0; i < parseCanais.length(); i++) {

                            JSONObject parseCanal = (JSONObject) parseCanais.get(i);

                            // Agent-type channels are kept only when they belong to this user;
                            // channels of other types are stored for every member.
                            if (parseCanal.getString("type").equals("agent")) {
                                if (parseCanal.getString("agent_id").equals(usuario.getIdCloud())) {
                                    parseChannel(parseCanal);
                                    // Messages are fetched after the channel row exists, so page
                                    // data can be saved on it.
                                    fetchChatMessages(parseCanal.getString("id"));
                                }
                            } else {
                                parseChannel(parseCanal);
                                fetchChatMessages(parseCanal.getString("id"));
                            }
                        }

                    }catch (Exception e){
                        MyApplicationClass.sdkClient.error(e, "GetChatChannels");
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetChatChannels");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Fetches a channel's messages, newest first by sort=-id, with sender fields and media, and
     * stores each new one together with meta.pagination.
     */
    public void fetchChatMessages(final String channelId) {

        String url = baseUrl + "/chat/channels/" + channelId + "/messages?include=sender:fields(id|name|photo_url),media&sort=-id";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{

                            JSONArray parseMensagens = response.getJSONArray("data");
                            JSONObject parseMeta = response.getJSONObject("meta");
                            JSONObject parsePagination = parseMeta.getJSONObject("pagination");
                            // Each message gets the pagination object, which parseMessage writes
                            // onto the channel.
                            for (int i = 0; i < parseMensagens.length(); i++) {
                                JSONObject mensagem = (JSONObject) parseMensagens.get(i);
                                parseMessage(mensagem, parsePagination, channelId);
                            }

                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e,"GetChatMessages");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetChatMessages");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Shows the loading ring, fetches the agent's routes with bases, vehicle, activities and
     * nested services, drops local routes the reply omits, parses each route and posts list
     * refreshes. On error it shows the general error and still refreshes the lists.
     */
    public void fetchRoutes() {

        // The ring appears before the request is queued.
        EventBus.getDefault().post(new LabelItem(true,"MensagemRingPrincipal", context.getString(R.string.mensagemring_carregandodados)));

        // Nested service relations include join children, so grouped services arrive with their
        // route.
        String url = baseUrl + "/agents/me/routes?include=startLocationBase,endLocationBase,vehicle,activities,services.extraFields,services.routeService,services.attachments.created_by,services.sender.extraFields,services.customer.extraFields,services.joinChildren.extraFields,services.joinChildren.attachments.created_by,services.joinChildren.sender.extraFields,services.joinChildren.customer.extraFields";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        try{
                            JSONArray parseRotas = response.getJSONArray("data");
                            //deleteRotasZumbi
                            removeStaleRoutes(parseRotas);

                            // Routes are parsed in reply order; each one also handles its
                            // services.
                            for (int i = 0; i < parseRotas.length(); i++){
                                JSONObject parseRota = (JSONObject) parseRotas.get(i);
                                parseRoute(parseRota);
                            }

                            // Both the main list and the attachment list are refreshed after
                            // parsing.
                            EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                            EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));

                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e, "GetRotas");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path posts the same refreshes so the lists show stored data.
                        EventBus.getDefault().post(new LabelItem(true, "MensagemRingPrincipal", context.getString(R.string.error_geral)));
                        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                        EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetRotas");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);
    }

    /**
     * Refreshes one route by id with the same relations as fetchRoutes. Other local routes are
     * left alone because no stale removal runs.
     */
    public void fetchRoute(final String routeId) {

        EventBus.getDefault().post(new LabelItem(true,"MensagemRingPrincipal", context.getString(R.string.mensagemring_carregandodados)));

        String url = baseUrl + "/routes/" + routeId + "?include=startLocationBase,endLocationBase,vehicle,activities,services.extraFields,services.routeService,services.attachments.created_by,services.sender.extraFields,services.customer.extraFields,services.joinChildren.extraFields,services.joinChildren.attachments.created_by,services.joinChildren.sender.extraFields,services.joinChildren.customer.extraFields";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        try{
                            // The single route sits under "route" rather than "data".
                            JSONObject parseRota = response.getJSONObject("route");
                            parseRoute(parseRota);

                            EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                            EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));

                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e, "GetRotas(route)");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new LabelItem(true, "MensagemRingPrincipal", context.getString(R.string.error_geral)));
                        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                        EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetRotas");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Fetches the agent's services and parses them on a new thread, posting progress per service.
     * Local services without a route that the reply omits are removed first. It then adjusts
     * priorities, stops the progress bar and calls fetchRoutes, so routes are parsed after the
     * standalone services.
     */
    public void fetchServices() {

        String url = baseUrl + "/agents/me/services?include=extraFields,attachments.created_by,sender.extraFields,customer.extraFields,routeService";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        // Parsing and database writes run on this thread instead of the main
                        // thread, where Volley delivers responses.
                        Thread parseThread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    JSONArray parseServicos = response.getJSONArray("data");
                                    //deleteServicosZumbi
                                    removeStaleServices(parseServicos);

                                    for (int i = 0; i < parseServicos.length(); i++){
                                        // Progress is i+1 of the total; with 3 services it posts
                                        // 1/3, 2/3, then 3/3.
                                        EventBus.getDefault().post(new LabelItem("ProgressBarUpdating", i +1, parseServicos.length(), 0, context.getString(R.string.mensagemring_carregandodados)));
                                        JSONObject parseServico = (JSONObject) parseServicos.get(i);
                                        parseService(parseServico, null);
                                    }

                                    // Priorities are adjusted once after all services are stored.
                                    AppUtils.adjustServicesPriorities();
                                    EventBus.getDefault().post(new LabelItem("ProgressBarStop"));

                                    // The route fetch starts from this thread after services are
                                    // parsed.
                                    fetchRoutes();

                                } catch (Exception e){
                                    MyApplicationClass.sdkClient.error(e, "GetServiços");
                                }
                            }
                        });
                        // The listener returns at once while parsing continues.
                        parseThread.start();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the ring shows the general error and the progress bar stops.
                        EventBus.getDefault().post(new LabelItem(true, "MensagemRingPrincipal", context.getString(R.string.error_geral)));
                        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                        EventBus.getDefault().post(new LabelItem("ProgressBarStop"));
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetServicos");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Refreshes one service with its join children, adjusts priorities and refetches routes. Only
     * a timeout shows an error message.
     */
    public void fetchService(String serviceId) {

        String url = baseUrl + "/services/" + serviceId + "?include=extraFields,attachments.created_by,sender.extraFields,customer.extraFields,routeService,joinChildren.extraFields,joinChildren.attachments.created_by,joinChildren.sender.extraFields,joinChildren.customer.extraFields,joinChildren.routeService";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        try {

                            // The service sits under "service"; parsing it without a route skips
                            // the auto-accept step.
                            JSONObject jsonServico = response.getJSONObject("service");
                            parseService(jsonServico, null);
                            AppUtils.adjustServicesPriorities();
                            fetchRoutes();

                        } catch (Exception e){
                            MyApplicationClass.sdkClient.error(e, "GetServiços(servico)");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors other than timeouts are silent.
                        if (error instanceof TimeoutError) {
                            EventBus.getDefault().post(new LabelItem(true,"MensagemRingPrincipal", context.getString(R.string.error_geral)));
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GetServicos(single)");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);
    }

    /**
     * Calls /logout, then wipes local user data and quits whether the call succeeds or fails.
     */
    public void logout() {

        String url = baseUrl + "/logout";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Errors during the wipe are logged.
                            AppUtils.deleteUserDataAndQuit(session);
                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e, "RemoveUserAndLogout");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed call wipes and quits too.
                        AppUtils.deleteUserDataAndQuit(session);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        jsonRequest.setTag("RemoveUserAndLogout");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Calls /enter and posts the connection events from the result. It shares the tag
     * "RemoveUserAndLogout" with logout and exitSession.
     */
    public void enterAgent() {

        String url = baseUrl + "/enter";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only connection and timeout errors post "iconDisconnected".
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            EventBus.getDefault().post(new LabelItem("iconDisconnected"));
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        jsonRequest.setTag("RemoveUserAndLogout");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * Calls /exit and posts "MenuExit" on either outcome.
     */
    public void exitSession() {

        String url = baseUrl + "/exit";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("MenuExit"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new LabelItem("MenuExit"));
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };

        // 2 s timeout with one retry, so closing waits for at most two attempts.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
        jsonRequest.setTag("RemoveUserAndLogout");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }

    /**
     * PUTs /routes/<id>/assign with no body; both outcomes are ignored and the request has no tag.
     */
    public void assignRoute(final String routeId) {

        String url = baseUrl+"/routes/"+routeId+"/assign";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).add(jsonRequest);

    }


    /**
     * Sends the given coordinates to /agents/me/queues/<id>/check. 401 or 404 wipe the user's
     * data; connection errors post "iconDisconnected".
     */
    public void checkQueue (final Fila fila, final Double latitude, final  Double longitude) {

        String url = baseUrl + "/agents/me/queues/" + fila.getIdCloud() + "/check";

        // A null latitude or longitude removes that key from the body, as org.json's put does with
        // null.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
        } catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e,"CheckQueue(json)");
        }

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.PUT
                , url
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                EventBus.getDefault().post(new LabelItem("iconConnected"));
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            EventBus.getDefault().post(new LabelItem("iconDisconnected"));
                        }
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode > 0) statusCode = error.networkResponse.statusCode;
                        }
                        // 401 or 404 wipe local user data and quit, as in sendPing.
                        if (statusCode == 401 || statusCode == 404) {
                            AppUtils.deleteUserDataAndQuit(session);
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        // 5 s timeout with no retries; queued under the "CheckQueue" tag.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        jsonRequest.setTag("CheckQueue");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).addWithTag(jsonRequest, "CheckQueue");

    }

    /**
     * Asks /app-mobile-version for the latest version and, when it is newer than appVersionCode,
     * posts a notification that opens the store listing. On Android O and later it creates a
     * high-importance channel first.
     */
    public void checkAppVersion() {

        String url = baseUrl+"/app-mobile-version";

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {

                            // For example "5.14.8" becomes 5148, which is greater than 5147 and
                            // triggers the notification.
                            int appVersion = Integer.parseInt(response.getString("version").replaceAll("\\.", "")); //removes all dots from the version
                            // Date and notes are read, so a reply missing either throws into the
                            // catch and no notification is shown.
                            String appReleaseDate = response.getString("date");
                            String appReleaseNotes = response.getString("release_notes");
                            if (appVersion > appVersionCode) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=APP_PACKAGE_NAME"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // FLAG_ONE_SHOT lets the pending intent be used once.
                                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                                // Channel-based notifications are used from Android O; older
                                // versions take the compat builder.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    // The channel plays the default notification sound.
                                    Uri alarm_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    int color = context.getResources().getColor(R.color.colorPrimary);
                                    String channelId = "my_channel_01";
                                    String channelName = "General Alerts";
                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                    // Android O and later need the channel before notify; creating
                                    // the same id again does not add another channel.
                                    NotificationChannel channelOne = new NotificationChannel(channelId, channelName, importance);
                                    channelOne.setSound(alarm_sound, null);

                                    Notification notification = new Notification.Builder(context)
                                            .setContentTitle(context.getString(R.string.notificacao_atualizacao_titulo))
                                            .setContentText(context.getString(R.string.notificacao_atualizacao_texto))
                                            .setSmallIcon(R.drawable.notification_icon_overlay)
                                            .setAutoCancel(true)
                                            .setColor(color)
                                            .setContentIntent(pi)
                                            .setChannelId(channelId)
                                            .build();

                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.createNotificationChannel(channelOne);
                                    // Id 1 here and 0 on older versions, so a repeated check
                                    // replaces the earlier notification.
                                    notificationManager.notify(1, notification);
                                }else {

                                    // Older versions use default sound, vibration and lights with
                                    // high priority.
                                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                                    notificationBuilder.setSmallIcon(R.drawable.notification_icon_overlay)
                                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_overlay))
                                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                                            .setContentTitle(context.getString(R.string.notificacao_atualizacao_titulo))
                                            .setContentText(context.getString(R.string.notificacao_atualizacao_texto))
                                            .setContentIntent(pi)
                                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                                            .setPriority(Notification.PRIORITY_HIGH);

                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // No auto-cancel is set on this path.
                                    notificationManager.notify(0, notificationBuilder.build());
                                }

                            }

                        }catch (Exception e){
                            MyApplicationClass.sdkClient.error(e,"CheckAppMobileVersion");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        jsonRequest.setTag("CheckAppMobileVersion");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).addWithTag(jsonRequest, "CheckAppMobileVersion");

    }

    /**
     * Asks the server to order the agent's services for the given transport mode and writes back
     * each returned priority with a new updated_at. A service missing locally posts an error
     * message while the others are still updated. 120 s timeout.
     */
    public void generateBestRoute(final String mapMode) {

        String url = baseUrl + "/agents/me/best-route/";

        // mapMode is sent as transport_mode.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transport_mode", mapMode);
        }catch (JSONException e) {
        }
        // The organising-route ring is shown before the request.
        EventBus.getDefault().post(new LabelItem(true,"MensagemRingPrincipal", context.getString(R.string.mensagemring_organizandorota)));

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        try {

                            JSONArray parseServicosPrioridade = response.getJSONArray("services_priority");
                            for (int i = 0; i < parseServicosPrioridade.length(); i++){
                                JSONObject parseServicoPrioridade = parseServicosPrioridade.getJSONObject(i);
                                // Each updated service gets the current UTC time as updated_at.
                                String updatedAt = AppUtils.nowUtc();
                                try {
                                    // get(0) throws when the service is not stored locally.
                                    Servico servicoBusca = SugarRecord.find(Servico.class, "id_cloud = ?", parseServicoPrioridade.getString("id")).get(0);
                                    servicoBusca.setPriority(parseServicoPrioridade.getString("priority"));
                                    servicoBusca.setUpdatedAt(updatedAt);
                                    servicoBusca.save();
                                }catch (Exception e) {
                                    EventBus.getDefault().post(new LabelItem(true,"MensagemRingPrincipal", context.getString(R.string.mensagemring_errorouta)));
                                }
                            }

                            // Priorities are adjusted after all updates, then the list is
                            // refreshed.
                            AppUtils.adjustServicesPriorities();
                            EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));

                        }catch (Exception e){
                            // A reply without services_priority shows the empty-route message.
                            EventBus.getDefault().post(new LabelItem(true,"MensagemRingPrincipal", context.getString(R.string.mensagemring_errorotavaziaservicos)));
                            MyApplicationClass.sdkClient.error(e,"GenerateBestRoute");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connection and timeout errors show the no-connection message; other
                        // errors the server-error message.
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            EventBus.getDefault().post(new LabelItem("iconDisconnected"));
                            EventBus.getDefault().post(new LabelItem(true, "MensagemRingPrincipal", context.getString(R.string.mensagemring_semconexao)));
                        } else {
                            EventBus.getDefault().post(new LabelItem(true, "MensagemRingPrincipal", context.getString(R.string.mensagemring_erroservidor)));
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return defaultHeaders;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
        jsonRequest.setTag("BestRoute");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).addWithTag(jsonRequest, "BestRoute");

    }

    /**
     * Builds a routing URL from the coordinates and posts the first route's encoded geometry as
     * "DrawLine". The cycling profile is used for "BYCYCLE", the driving profile otherwise.
     */
    public void generatePolyline(ArrayList<LatLng> coordinates, String vehicle) {

        // Server root from the app.osrm.url property when set.
        String osrmUrl = System.getProperty("app.osrm.url", "http://osrm.fleetapp.example");
        String url = osrmUrl + "/route/v1/driving/";
        // Only the exact value "BYCYCLE" selects cycling.
        if (vehicle.equals("BYCYCLE")) url = osrmUrl + "/route/v1/cycling/";

        StringBuilder urlString = new StringBuilder();
        urlString.append(url);
        for (int i = 0; i < coordinates.size(); i++) {
            LatLng position = coordinates.get(i);
            if (i > 0) urlString.append(';');
            // Each point is longitude,latitude with 10 decimals, joined by ';'. A null Locale
            // applies no localisation, so '.' is the decimal mark; (lat -23.5, lon -46.6) becomes
            // -46.6000000000,-23.5000000000.
            urlString.append(String.format((Locale) null, "%.10f,%.10f", position.getLongitude(), position.getLatitude()));
        }

        // One route, full-detail geometry, no turn-by-turn steps.
        String polyLineType = "?alternatives=false&overview=full&steps=false";

        String finalUrl = urlString.append(polyLineType).toString();

        Request jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                finalUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new LabelItem("iconConnected"));
                        try {
                            // Only the first route's geometry is used.
                            String geometry = response.getJSONArray("routes").getJSONObject(0).getString("geometry");
                            EventBus.getDefault().post(new LabelItem("DrawLine", geometry));
                        } catch (Exception e) {
                            MyApplicationClass.sdkClient.error(e, "GeneratePolyline");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The routing server is not the agent's API: it gets the headers without the key.
                Map<String, String> headers = new HashMap<>(defaultHeaders);
                headers.remove("Authorization");
                return headers;
            }
        };
        // 25 s timeout with no retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        jsonRequest.setTag("GeneratePolyline");
        jsonRequest.setShouldCache(false);
        RequestQueueManager.getInstance(context).addWithTag(jsonRequest, "GeneratePolyline");
    }

    /* -------------------------------------------------------------------------------------------
                                                      PARSE
    ------------------------------------------------------------------------------------------- */
    //region F-PARSE

    private Usuario parseUser(JSONObject jsonAgent, boolean withShift) {

        // Updates the stored Usuario with this id, or a new one, from an agent JSON; it does not
        // save, callers do. optString falls back to the current value when a key is absent, and a
        // JSON null arrives as the text "null", which callers compare against.
        Usuario usuario;
        try {
            // A missing id or no stored row makes this throw, and a new user is used.
            usuario = SugarRecord.find(Usuario.class, "id_cloud = ?", jsonAgent.getString("id")).get(0);
        } catch (Exception e) {
            usuario = new Usuario();
        }

        try {
            // Keys absent from the payload leave the stored value unchanged.
            usuario.setIdCloud(jsonAgent.optString("id", usuario.getIdCloud()));
            usuario.setAccountId(jsonAgent.optString("account_id", usuario.getAccountId()));
            usuario.setName(jsonAgent.optString("name", usuario.getName()));
            usuario.setEmail(jsonAgent.optString("email", usuario.getEmail()));
            usuario.setPhoneNumber(jsonAgent.optString("phone_number", usuario.getPhoneNumber()));
            usuario.setTitle(jsonAgent.optString("title", usuario.getTitle()));
            usuario.setIsUser(jsonAgent.optString("is_user", usuario.getIsUser()));
            usuario.setIsAdmin(jsonAgent.optString("is_admin", usuario.getIsAdmin()));
            usuario.setIsDriver(jsonAgent.optString("is_driver", usuario.getIsDriver()));
            usuario.setStatus(jsonAgent.optString("status", usuario.getStatus()));
            usuario.setLatitude(jsonAgent.optString("latitude", usuario.getLatitude()));
            usuario.setLongitude(jsonAgent.optString("longitude", usuario.getLongitude()));
            usuario.setLastPositionUpdate(jsonAgent.optString("last_position_update", usuario.getLastPositionUpdate()));
            usuario.setUuid(jsonAgent.optString("uuid", usuario.getUuid()));
            // The key stored here is what login copies into the session and headers.
            usuario.setApiKey(jsonAgent.optString("api_key", usuario.getApiKey()));
            usuario.setPhotoUpdatedAt(jsonAgent.optString("photo_updated_at", usuario.getPhotoUpdatedAt()));
            usuario.setBusinessHourId(jsonAgent.optString("business_hour_id", usuario.getBusinessHourId()));
            usuario.setCreatedAt(jsonAgent.optString("created_at", usuario.getCreatedAt()));
            usuario.setUpdatedAt(jsonAgent.optString("updated_at", usuario.getUpdatedAt()));
            usuario.setDeletedAt(jsonAgent.optString("deleted_at", usuario.getDeletedAt()));
            usuario.setPhotoUrl(jsonAgent.optString("photo_url", usuario.getPhotoUrl()));
            usuario.setRating(jsonAgent.optString("services_rating", usuario.getRating()));

            // Shift state is taken from the payload only when withShift is true, which the login
            // path passes. authenticate keeps the stored shift values.
            if (withShift) {
                usuario.setShift(jsonAgent.optString("shift", usuario.getShift()));
                usuario.setLastShiftStartAt(jsonAgent.optString("last_shift_start_at", usuario.getLastShiftStartAt()));
            }

            // extraFields must carry all 35 keys; the first missing one throws and leaves the
            // remaining fields unchanged.
            if (jsonAgent.has("extraFields")) {
                JSONObject jsonAgentCamposExtras = jsonAgent.getJSONObject("extraFields");
                usuario.setField_text_1(jsonAgentCamposExtras.getString("field_text_1"));
                usuario.setField_text_2(jsonAgentCamposExtras.getString("field_text_2"));
                usuario.setField_text_3(jsonAgentCamposExtras.getString("field_text_3"));
                usuario.setField_text_4(jsonAgentCamposExtras.getString("field_text_4"));
                usuario.setField_text_5(jsonAgentCamposExtras.getString("field_text_5"));
                usuario.setField_number_1(jsonAgentCamposExtras.getString("field_number_1"));
                usuario.setField_number_2(jsonAgentCamposExtras.getString("field_number_2"));
                usuario.setField_number_3(jsonAgentCamposExtras.getString("field_number_3"));
                usuario.setField_number_4(jsonAgentCamposExtras.getString("field_number_4"));
                usuario.setField_number_5(jsonAgentCamposExtras.getString("field_number_5"));
                usuario.setField_date_1(jsonAgentCamposExtras.getString("field_date_1"));
                usuario.setField_date_2(jsonAgentCamposExtras.getString("field_date_2"));
                usuario.setField_date_3(jsonAgentCamposExtras.getString("field_date_3"));
                usuario.setField_date_4(jsonAgentCamposExtras.getString("field_date_4"));
                usuario.setField_date_5(jsonAgentCamposExtras.getString("field_date_5"));
                usuario.setField_time_1(jsonAgentCamposExtras.getString("field_time_1"));
                usuario.setField_time_2(jsonAgentCamposExtras.getString("field_time_2"));
                usuario.setField_time_3(jsonAgentCamposExtras.getString("field_time_3"));
                usuario.setField_time_4(jsonAgentCamposExtras.getString("field_time_4"));
                usuario.setField_time_5(jsonAgentCamposExtras.getString("field_time_5"));
                usuario.setField_datetime_1(jsonAgentCamposExtras.getString("field_datetime_1"));
                usuario.setField_datetime_2(jsonAgentCamposExtras.getString("field_datetime_2"));
                usuario.setField_datetime_3(jsonAgentCamposExtras.getString("field_datetime_3"));
                usuario.setField_datetime_4(jsonAgentCamposExtras.getString("field_datetime_4"));
                usuario.setField_datetime_5(jsonAgentCamposExtras.getString("field_datetime_5"));
                usuario.setField_list_1(jsonAgentCamposExtras.getString("field_list_1"));
                usuario.setField_list_2(jsonAgentCamposExtras.getString("field_list_2"));
                usuario.setField_list_3(jsonAgentCamposExtras.getString("field_list_3"));
                usuario.setField_list_4(jsonAgentCamposExtras.getString("field_list_4"));
                usuario.setField_list_5(jsonAgentCamposExtras.getString("field_list_5"));
                usuario.setField_boolean_1(jsonAgentCamposExtras.getString("field_boolean_1"));
                usuario.setField_boolean_2(jsonAgentCamposExtras.getString("field_boolean_2"));
                usuario.setField_boolean_3(jsonAgentCamposExtras.getString("field_boolean_3"));
                usuario.setField_boolean_4(jsonAgentCamposExtras.getString("field_boolean_4"));
                usuario.setField_boolean_5(jsonAgentCamposExtras.getString("field_boolean_5"));
            }
        } catch (Exception e) {
            // Errors are logged and the partly filled user is still returned.
            Log.d("ApiConnector", "parseUser: "+e.getLocalizedMessage());
            MyApplicationClass.sdkClient.error(e,"ParseUser");
        }

        return usuario;
    }

    /**
     * Updates or creates the Empresa and rebuilds the account catalogues: failed reasons, extra
     * fields, event types, checklist forms with fields and options, and checklist rules. Each
     * catalogue table is cleared first and refilled only when the payload includes it. Returns
     * null if the main fields or settings fail to parse.
     */
    private Empresa parseAccount(JSONObject jsonAccount) {

        Empresa empresa;
        try {
            // Falls back to a new Empresa when the id is missing or not stored.
            empresa = SugarRecord.find(Empresa.class, "id_cloud = ?", jsonAccount.getString("id")).get(0);
        } catch (Exception e) {
            empresa = new Empresa();
        }

        try{
            empresa.setIdCloud(jsonAccount.optString("id", empresa.getIdCloud()));
            empresa.setName(jsonAccount.optString("name", empresa.getName()));
            empresa.setPhone_number(jsonAccount.optString("phone_number", empresa.getPhone_number()));
            empresa.setAddress(jsonAccount.optString("address", empresa.getAddress()));
            empresa.setAddressComplement(jsonAccount.optString("address_complement", empresa.getAddressComplement()));
            empresa.setLatitude(jsonAccount.optString("latitude", empresa.getLatitude()));
            empresa.setLongitude(jsonAccount.optString("longitude", empresa.getLongitude()));
            // settingsConfigurations is required here: without it getJSONObject throws and the
            // method returns null before saving.
            empresa.setServiceAlertRadiusCheckIn(jsonAccount.getJSONObject("settingsConfigurations").optString("service_alert_radius_check_in", empresa.getServiceAlertRadiusCheckIn()));
            empresa.setServiceAllowBeRefused(jsonAccount.getJSONObject("settingsConfigurations").optString("service_allow_be_refused", empresa.getServiceAllowBeRefused()));
            empresa.setServiceAllowAgentViewSender(jsonAccount.getJSONObject("settingsConfigurations").optString("service_allow_agent_view_sender", empresa.getServiceAllowAgentViewSender()));
            empresa.setAllowAgentStartMultipleServices(jsonAccount.getJSONObject("settingsConfigurations").optString("service_allow_start_multiple", empresa.getAllowAgentStartMultipleServices()));
            empresa.setAllowAgentViewPhoneNumber(jsonAccount.getJSONObject("settingsConfigurations").optString("service_allow_agent_view_phone_number", empresa.getAllowAgentViewPhoneNumber()));
            empresa.setRouteAllowBeRefused(jsonAccount.getJSONObject("settingsConfigurations").optString("route_allow_be_refused", empresa.getRouteAllowBeRefused()));
            empresa.setServiceValidationEnabled(jsonAccount.getJSONObject("settingsConfigurations").optString("service_validation_enabled", empresa.getServiceValidationEnabled()));
            empresa.setServiceValidationRequired(jsonAccount.getJSONObject("settingsConfigurations").optString("service_validation_required", empresa.getServiceValidationRequired()));
            empresa.setCreatedAt(jsonAccount.optString("created_at", empresa.getCreatedAt()));
            empresa.setUpdatedAt(jsonAccount.optString("updated_at", empresa.getUpdatedAt()));
            empresa.setDeletedAt(jsonAccount.optString("deleted_at", empresa.getDeletedAt()));
            // The account row is saved before the catalogues, so a catalogue failure does not lose
            // it.
            empresa.save();

            // Settings errors are logged alone and do not stop the catalogues below.
            if (jsonAccount.has("settingsConfigurations")) {
                try {
                    ConfigsGerais configsGerais = SugarRecord.first(ConfigsGerais.class);
                    // A true value turns the feature on and locks it; a false value removes only
                    // the lock and keeps the local choice.
                    if (Boolean.parseBoolean(jsonAccount.getJSONObject("settingsConfigurations").getString("service_auto_arrive"))) {
                        configsGerais.setServiceAutoArrive(true);
                        configsGerais.setServiceAutoArriveForced(true);
                    } else {
                        configsGerais.setServiceAutoArriveForced(false);
                    }

                    // Auto-start follows the same enable-and-lock rule.
                    if (Boolean.parseBoolean(jsonAccount.getJSONObject("settingsConfigurations").getString("service_auto_start"))) {
                        configsGerais.setServiceAutoStart(true);
                        configsGerais.setServiceAutoStartForced(true);
                    } else {
                        configsGerais.setServiceAutoStartForced(false);
                    }

                    // Chat is on only for the exact value "enabled".
                    String socialChat = jsonAccount.getJSONObject("settingsConfigurations").getString("modules_chat_status");
                    if (socialChat.equals("enabled")) {
                        configsGerais.setChatEnabled(true);
                    } else {
                        configsGerais.setChatEnabled(false);
                    }

                    // authenticate reads this row afterwards to decide whether to fetch chat.
                    configsGerais.save();
                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e,"ParseAccount(settingsConfigurations)");
                }
            }

            //Motivos de falha (Service Failed Reason)
            SugarRecord.deleteAll(MotivoSemSucesso.class);

            // Reasons were cleared just before, so an absent relation leaves the table empty.
            if (jsonAccount.has("settingsConfigServiceFailedReason")) {
                try {
                    JSONArray jsonMotivos = jsonAccount.getJSONObject("settingsConfigServiceFailedReason").getJSONArray("data");
                    for (int i = 0; i < jsonMotivos.length(); i++) {
                        JSONObject jsonMotivo = (JSONObject) jsonMotivos.get(i);
                        MotivoSemSucesso localMotivo = new MotivoSemSucesso();
                        localMotivo.setIdCloud(jsonMotivo.getString("id"));
                        localMotivo.setAccountId(jsonMotivo.getString("account_id"));
                        localMotivo.setDescription(jsonMotivo.getString("description"));
                        localMotivo.save();
                    }
                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e,"ParseAccount(settingsConfigServiceFailedReason)");
                }
            }

            //Campos Adicionais (Extra Fields)
            SugarRecord.deleteAll(CamposExtra.class);

            // Extra field definitions were cleared too and are refilled from this relation.
            if (jsonAccount.has("extraFields")) {
                try {
                    JSONArray jsonExtras = jsonAccount.getJSONObject("extraFields").getJSONArray("data");
                    for (int i = 0; i < jsonExtras.length(); i++) {
                        JSONObject jsonCampo = (JSONObject) jsonExtras.get(i);
                        CamposExtra localCampo = new CamposExtra();
                        localCampo.setIdCloud(jsonCampo.getString("id"));
                        localCampo.setAccountId(jsonCampo.getString("account_id"));
                        localCampo.setEntity(jsonCampo.getString("entity"));
                        localCampo.setNumber(jsonCampo.getString("number"));
                        localCampo.setName(jsonCampo.getString("name"));
                        localCampo.setType(jsonCampo.getString("type"));
                        localCampo.setTypeListOptions(jsonCampo.getString("type_list_options"));
                        // type_number_decimals must be an integer; getInt throws otherwise and
                        // stops the remaining fields.
                        localCampo.setTypeNumberDecimals(jsonCampo.getInt("type_number_decimals"));
                        localCampo.save();
                    }
                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e,"ParseAccount(extraFields)");
                }
            }

            // Event types are cleared and refilled the same way.
            SugarRecord.deleteAll(Ocorrencia.class);
            if (jsonAccount.has("eventsTypesSettings")) {
                try {
                    JSONArray jsonOcorrencias = jsonAccount.getJSONObject("eventsTypesSettings").getJSONArray("data");
                    for (int i = 0; i < jsonOcorrencias.length(); i++) {
                        JSONObject jsonOcorrencia = (JSONObject) jsonOcorrencias.get(i);
                        if (jsonOcorrencia.has("eventType")) {
                            JSONObject jsonEventType = jsonOcorrencia.getJSONObject("eventType");
                            // Automatic types and settings with enabled "false" are skipped; a
                            // manual type with enabled "true" becomes an Ocorrencia keyed by
                            // event_type_id.
                            if (!jsonEventType.getString("type").equals("automatic") && !jsonOcorrencia.getString("enabled").equals("false")) {
                                Ocorrencia ocorrencia = new Ocorrencia();
                                ocorrencia.setIdCloud(jsonOcorrencia.getString("event_type_id"));
                                ocorrencia.setEventName(jsonEventType.getString("name"));
                                ocorrencia.save();
                            }
                        }
                    }
                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e,"ParseAccount(eventsTypesSettings)");
                }
            }

            // Forms, fields and options are cleared together so no field outlives its form.
            SugarRecord.deleteAll(ChecklistForm.class);
            SugarRecord.deleteAll(ChecklistFormField.class);
            SugarRecord.deleteAll(ChecklistFormFieldOption.class);
            if (jsonAccount.has("checklistsForms")) {
                try {
                    JSONArray jsonChecklistsForms = jsonAccount.getJSONObject("checklistsForms").getJSONArray("data");
                    for (int i = 0; i < jsonChecklistsForms.length(); i++) {
                        JSONObject jsonChecklistsForm = (JSONObject) jsonChecklistsForms.get(i);
                        ChecklistForm checklistForm = new ChecklistForm();
                        checklistForm.setIdCloud(jsonChecklistsForm.getString("id"));
                        checklistForm.setName(jsonChecklistsForm.getString("name"));
                        checklistForm.save();
                        // Fields are parsed after the form row is saved.
                        parseChecklistFields(jsonChecklistsForm);
                    }
                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e,"ParseAccount(checklistsForms)");
                }
            }

            // Rules and their triggers, conditions and form links are cleared together.
            SugarRecord.deleteAll(ChecklistRule.class);
            SugarRecord.deleteAll(ChecklistRuleTrigger.class);
            SugarRecord.deleteAll(ChecklistRuleCondition.class);
            SugarRecord.deleteAll(ChecklistRuleForm.class);
            if (jsonAccount.has("checklistsRules")) {
                try {
                    JSONArray jsonChecklistRules = jsonAccount.getJSONObject("checklistsRules").getJSONArray("data");
                    for (int i = 0; i < jsonChecklistRules.length(); i++) {
                        JSONObject jsonChecklistRule = (JSONObject) jsonChecklistRules.get(i);
                        ChecklistRule checklistRule = new ChecklistRule();
                        checklistRule.setIdCloud(jsonChecklistRule.getString("id"));
                        checklistRule.setName(jsonChecklistRule.getString("name"));

                        // Triggers are plain strings; each becomes a row keyed by the rule id.
                        JSONArray jsonTriggers = jsonChecklistRule.getJSONArray("triggers");
                        for (int j = 0; j < jsonTriggers.length(); j++) {
                            ChecklistRuleTrigger checklistRuleTrigger = new ChecklistRuleTrigger();
                            checklistRuleTrigger.setChecklistRuleIdCloud(jsonChecklistRule.getString("id"));
                            checklistRuleTrigger.setTrigger((String) jsonTriggers.get(j));
                            checklistRuleTrigger.save();
                        }

                        // Each condition keeps field, operator and value with the rule id.
                        JSONArray jsonConditions = jsonChecklistRule.getJSONArray("conditions");
                        for (int j = 0; j < jsonConditions.length(); j++) {
                            JSONObject jsonCondition = (JSONObject) jsonConditions.get(j);
                            ChecklistRuleCondition checklistRuleCondition = new ChecklistRuleCondition();
                            checklistRuleCondition.setChecklistRuleIdCloud(jsonChecklistRule.getString("id"));
                            checklistRuleCondition.setField(jsonCondition.getString("field"));
                            checklistRuleCondition.setValue(jsonCondition.getString("value"));
                            checklistRuleCondition.setOperator(jsonCondition.getString("operator"));
                            checklistRuleCondition.save();
                        }

                        // Form ids may arrive as numbers, so String.valueOf turns them into text
                        // for the link row.
                        JSONArray jsonRuleForms = jsonChecklistRule.getJSONArray("checklists_ids");
                        for (int j = 0; j < jsonRuleForms.length(); j++) {
                            ChecklistRuleForm checklistRuleForm = new ChecklistRuleForm();
                            checklistRuleForm.setChecklistRuleIdCloud(jsonChecklistRule.getString("id"));
                            checklistRuleForm.setChecklistFormIdCloud(String.valueOf(jsonRuleForms.get(j)));
                            checklistRuleForm.save();
                        }

                        // The rule is saved after its children; an exception in them skips this
                        // rule and the rest.
                        checklistRule.save();
                    }
                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e,"ParseAccount(checklistsRules)");
                }
            }

        } catch (Exception e) {
            // Only failures outside the inner try blocks end here and return null.
            MyApplicationClass.sdkClient.error(e,"ParseAccount");
            return null;
        }

        return empresa;
    }

    /**
     * Clears the stored business hours and returns a new unsaved row filled from the payload;
     * authenticate saves it. A missing day key stops filling at that point.
     */
    private HorarioDeTrabalho parseBusinessHours(JSONObject json_horarioTrabalho) {

        // The old hours are removed before parsing, so a failed parse leaves only the partial new
        // row once saved.
        SugarRecord.deleteAll(HorarioDeTrabalho.class);
        HorarioDeTrabalho horarioTrabalho = new HorarioDeTrabalho();

        try {

            horarioTrabalho.setIdCloud(json_horarioTrabalho.getString("id"));
            horarioTrabalho.setAccountId(json_horarioTrabalho.getString("account_id"));
            horarioTrabalho.setMonStartTime(json_horarioTrabalho.getString("mon_start_time"));
            horarioTrabalho.setMonEndTime(json_horarioTrabalho.getString("mon_end_time"));
            horarioTrabalho.setTueStartTime(json_horarioTrabalho.getString("tue_start_time"));
            horarioTrabalho.setTueEndTime(json_horarioTrabalho.getString("tue_end_time"));
            horarioTrabalho.setWedStartTime(json_horarioTrabalho.getString("wed_start_time"));
            horarioTrabalho.setWedEndTime(json_horarioTrabalho.getString("wed_end_time"));
            horarioTrabalho.setThuStartTime(json_horarioTrabalho.getString("thu_start_time"));
            horarioTrabalho.setThuEndTime(json_horarioTrabalho.getString("thu_end_time"));
            horarioTrabalho.setFriStartTime(json_horarioTrabalho.getString("fri_start_time"));
            horarioTrabalho.setFriEndTime(json_horarioTrabalho.getString("fri_end_time"));
            horarioTrabalho.setSatStartTime(json_horarioTrabalho.getString("sat_start_time"));
            horarioTrabalho.setSatEndTime(json_horarioTrabalho.getString("sat_end_time"));
            horarioTrabalho.setSunStartTime(json_horarioTrabalho.getString("sun_start_time"));
            horarioTrabalho.setSunEndTime(json_horarioTrabalho.getString("sun_end_time"));

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e,"parseBusinessHour");
        }

        // Returned even after an error, with the fields read so far.
        return horarioTrabalho;
    }

    /**
     * Stores a route with its activities and services unless the stored copy is as new or newer,
     * or has a pending status upload. A route that is now "scheduled" is removed locally. Services
     * that left the route or ended are deleted, and this driver's services are parsed with the
     * route.
     */
    private void parseRoute(JSONObject jsonRota) {

        Rota rota;
        try {
            // A route not yet stored, or whose timestamps fail to parse, goes to the catch and is
            // treated as new.
            rota = SugarRecord.find(Rota.class, "id_cloud = ?", jsonRota.getString("id")).get(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtParseRotaUpdatedAt = sdf.parse(jsonRota.getString("updated_at"));
            Date dtBancoRotaUpdatedAt = sdf.parse(rota.getUpdatedAt());
            // Equal or later stored times keep the stored route; stored 12:00:05 against received
            // 12:00:00 returns here.
            if (dtBancoRotaUpdatedAt.compareTo(dtParseRotaUpdatedAt) >= 0 ) return; // update only if more recent update

            // deleta todos se recebe como 'scheduled'
            if (jsonRota.getString("status").equals("scheduled")) {
                // A route received as "scheduled" is deleted locally and not stored again.
                AppUtils.deleteRoute(jsonRota.getString("id"), false);
                return;
            }

        } catch (Exception e) {
            // Status is set only for new routes; a stored route keeps its local status across
            // fetches.
            rota = new Rota();
            try{ rota.setStatus(jsonRota.getString("status")); } catch (JSONException ignore) { }
        }

        try  {

            // a route with a pending upload is not updated
            List<SyncRotas> uploads = SugarRecord.listAll(SyncRotas.class);
            // A pending upload whose route id matches this one returns before anything is saved.
            for (SyncRotas upload : uploads) {
                try {
                    if (upload.getRotaId().equals(jsonRota.getString("id"))) {
                        return;
                    }
                } catch (Exception ignore) { }
            }

            // Every field here uses getString, so a missing key throws and skips the rest of the
            // route's parsing.
            rota.setIdCloud(jsonRota.getString("id"));
            rota.setAccountId(jsonRota.getString("account_id"));
            rota.setSource(jsonRota.getString("source"));
            rota.setName(jsonRota.getString("name"));
            rota.setRoutePlanSolutionRouteId(jsonRota.getString("route_plan_solution_route_id"));
            rota.setStartAt(jsonRota.getString("start_at"));
            rota.setStartLocationBaseId(jsonRota.getString("start_location_base_id"));
            rota.setEndLocationType(jsonRota.getString("end_location_type"));
            rota.setEndLocationBaseId(jsonRota.getString("end_location_base_id"));
            rota.setAgentId(jsonRota.getString("agent_id"));
            rota.setVehicleId(jsonRota.getString("vehicle_id"));
            rota.setTransportMode(jsonRota.getString("transport_mode"));
            rota.setPrevisionNumberServices(jsonRota.getString("prevision_number_services"));
            rota.setPrevisionTripDistance(jsonRota.getString("prevision_trip_distance"));
            rota.setPrevisionTripTime(jsonRota.getString("prevision_trip_time"));
            rota.setPrevisionWaitingTime(jsonRota.getString("prevision_waiting_time"));
            rota.setPrevisionDurationTime(jsonRota.getString("prevision_duration_time"));
            rota.setPrevisionTotalTime(jsonRota.getString("prevision_total_time"));
            rota.setPrevisionFinishAt(jsonRota.getString("prevision_finish_at"));
            rota.setPrevisionToEndLocationBaseTripDistance(jsonRota.getString("prevision_to_end_location_base_trip_distance"));
            rota.setPrevisionToEndLocationBaseTripTime(jsonRota.getString("prevision_to_end_location_base_trip_time"));
            rota.setDoneStartedAt(jsonRota.getString("done_started_at"));
            rota.setDoneFinishedAt(jsonRota.getString("done_finished_at"));
            rota.setDoneNumberServices(jsonRota.getString("done_number_services"));
            rota.setDoneTripDistance(jsonRota.getString("done_trip_distance"));
            rota.setDoneTripTime(jsonRota.getString("done_trip_time"));
            rota.setDoneWaitingTime(jsonRota.getString("done_waiting_time"));
            rota.setDoneDurationTime(jsonRota.getString("done_duration_time"));
            rota.setDoneTotalTime(jsonRota.getString("done_total_time"));
            rota.setDoneToEndLocationBaseTripDistance(jsonRota.getString("done_to_end_location_base_trip_distance"));
            rota.setDoneToEndLocationBaseTripTime(jsonRota.getString("done_to_end_location_base_trip_time"));
            rota.setStatAdherence(jsonRota.getString("stat_adherence"));
            rota.setStatPercentageConclusion(jsonRota.getString("stat_percentage_conclusion"));
            rota.setStatPercentageDistance(jsonRota.getString("stat_percentage_distance"));
            rota.setStatPercentageTripTime(jsonRota.getString("stat_percentage_trip_time"));
            rota.setStatPercentageTimeTotal(jsonRota.getString("stat_percentage_time_total"));
            rota.setStatPercentageTimeOnPlace(jsonRota.getString("stat_percentage_time_on_place"));
            rota.setStatPercentageDimension1(jsonRota.getString("stat_percentage_dimension_1"));
            rota.setStatPercentageDimension2(jsonRota.getString("stat_percentage_dimension_2"));
            rota.setStatPercentageDimension3(jsonRota.getString("stat_percentage_dimension_3"));
            rota.setStatPercentageDimension4(jsonRota.getString("stat_percentage_dimension_4"));
            rota.setStatPercentageDimension5(jsonRota.getString("stat_percentage_dimension_5"));
            rota.setCreatedById(jsonRota.getString("created_by_id"));
            rota.setCreatedAt(jsonRota.getString("created_at"));
            rota.setUpdatedAt(jsonRota.getString("updated_at"));
            rota.setAssignedAt(jsonRota.getString("assigned_at"));
            rota.setCanceledAt(jsonRota.getString("canceled_at"));
            rota.setDeletedAt(jsonRota.getString("deleted_at"));

            // End location type decides which bases are read: both for operational_base, only the
            // start for service.
            if (rota.getEndLocationType().equals("operational_base")) {
                JSONObject _startLocationBase = jsonRota.getJSONObject("startLocationBase");
                rota.setStartLocationBaseName(_startLocationBase.getString("name"));
                rota.setStartLocationBaseAddress(_startLocationBase.getString("address"));
                JSONObject _endLocationBase = jsonRota.getJSONObject("endLocationBase");
                rota.setEndLocationBaseName(_endLocationBase.getString("name"));
                rota.setEndLocationBaseAddress(_endLocationBase.getString("address"));
                rota.setEndLocationBaseLat(_endLocationBase.getString("latitude"));
                rota.setEndLocationBaseLong(_endLocationBase.getString("longitude"));
            } else if (rota.getEndLocationType().equals("service")) {
                JSONObject _startLocationBase = jsonRota.getJSONObject("startLocationBase");
                rota.setStartLocationBaseName(_startLocationBase.getString("name"));
                rota.setStartLocationBaseAddress(_startLocationBase.getString("address"));
            }

            // Vehicle is optional; a missing plate is ignored.
            if (jsonRota.has("vehicle")) {
                try {
                    rota.setVehicleLicensePlate(jsonRota.getJSONObject("vehicle").getString("license_plate"));
                } catch (Exception ignore) { }
            }

            // Activities are replaced as a whole when the relation is present.
            if (jsonRota.has("activities")) {
                JSONArray jsonAtividades = jsonRota.getJSONObject("activities").getJSONArray("data");
                // The route's old activities are deleted first, then service and break activities
                // are stored again.
                SugarRecord.deleteAll(RotaActivity.class, "route_id = ?", jsonRota.getString("id"));
                for (int k = 0; k < jsonAtividades.length(); k++) {

                    JSONObject jsonAtividade = (JSONObject) jsonAtividades.get(k);
                    // Activity types other than service and break are skipped.
                    if (!(jsonAtividade.getString("type").equals("service") || jsonAtividade.getString("type").equals("break")))
                        continue;

                    RotaActivity atividade;
                    try {
                        atividade = SugarRecord.find(RotaActivity.class, "id_cloud = ?", jsonAtividade.getString("id")).get(0);
                    } catch (Exception e) {
                        atividade = new RotaActivity();
                    }

                    atividade.setIdCloud(jsonAtividade.getString("id"));
                    atividade.setRouteId(jsonAtividade.getString("route_id"));
                    atividade.setType(jsonAtividade.getString("type"));
                    atividade.setServiceId(jsonAtividade.getString("service_id"));
                    atividade.setPrevisionSequenceActivity(jsonAtividade.getString("prevision_sequence_activity"));
                    atividade.setPrevisionStartAt(jsonAtividade.getString("prevision_start_at"));
                    atividade.setPrevisionEndAt(jsonAtividade.getString("prevision_end_at"));
                    atividade.setPrevisionBreakTime(jsonAtividade.getString("prevision_break_time"));
                    atividade.save();

                }
            }

            if (jsonRota.has("services")) {

                JSONArray jsonServicos = jsonRota.getJSONObject("services").getJSONArray("data");
                // Stale services are removed before parsing, so the kept set matches the reply.
                removeStaleRouteServices(jsonServicos, rota.getIdCloud());

                for (int m = 0; m < jsonServicos.length(); m++) {
                    JSONObject jsonServico = (JSONObject) jsonServicos.get(m);

                    // Services in another route, or canceled, done or refused, are deleted locally
                    // and skipped.
                    if (!jsonServico.getString("route_id").equals(rota.getIdCloud()) || jsonServico.getString("status").equals("canceled") || jsonServico.getString("status").equals("done") || jsonServico.getString("status").equals("refused")) {
                        AppUtils.deleteService(jsonServico.getString("id"), false);
                        continue;
                    }

                    // Needs MyApplicationClass.usuario to be loaded; services of other drivers are
                    // neither stored nor deleted here.
                    if (jsonServico.getString("driver_id").equals(MyApplicationClass.usuario.getIdCloud())) {
                        parseService(jsonServico, jsonRota);
                    }
                }

                // Priorities are adjusted once per route after its services.
                AppUtils.adjustServicesPriorities();
            }

        } catch (Exception e) {
            // Errors are logged and the route is still saved below.
            MyApplicationClass.sdkClient.error(e,"ParseRota");

        }

        // Saved even when parsing threw midway, keeping the fields set before the error.
        rota.save();
    }

    /**
     * Updates or creates a service from JSON unless the stored one is as new or newer or has a
     * pending status upload. It also stores the customer, sender, attachments and join children.
     * When parsed as part of a not_started or started route, an assigned service is accepted
     * locally and an "accepted" upload is queued.
     */
    private void parseService(JSONObject jsonServico, JSONObject jsonRota) {

        Servico servico;
        try {
            // Missing or unparsable timestamps send the lookup to the catch and the service is
            // treated as new.
            servico = SugarRecord.find(Servico.class, "id_cloud = ?", jsonServico.getString("id")).get(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtParseServicoUpdatedAt = sdf.parse(jsonServico.getString("updated_at"));
            Date dtBancoServicoUpdatedAt = sdf.parse(servico.getUpdatedAt());

            // Equal or later stored times keep the stored service, as in parseRoute.
            if (dtBancoServicoUpdatedAt.compareTo(dtParseServicoUpdatedAt) >= 0 ) return; // update only if more recent update

        } catch (Exception e) {
            servico = new Servico();
            // Status comes from the server only for new services; later fetches keep the local
            // status.
            try{ servico.setStatus(jsonServico.getString("status")); } catch (Exception ignore) { }
        }

        try  {

            // a service with a pending upload is not updated
            List<SyncServicos> uploads = SugarRecord.listAll(SyncServicos.class);
            // A pending upload for this service wins over the server copy until syncServices sends
            // it.
            for (SyncServicos upload : uploads) {
                try {
                    if (upload.getOrderId().equals(jsonServico.getString("id"))) {
                        return;
                    }
                } catch (Exception ignore) { }
            }

            // optString keeps the stored value for keys absent from the payload.
            servico.setIdCloud(jsonServico.optString("id", servico.getIdCloud()));
            servico.setServiceCode(jsonServico.optString("code", servico.getServiceCode()));
            servico.setTrackingCode(jsonServico.optString("tracking_code", servico.getTrackingCode()));
            servico.setServicoType(jsonServico.optString("type", servico.getServicoType()));
            servico.setAccountId(jsonServico.optString("account_id", servico.getAccountId()));
            if (jsonServico.optString("title") == null) servico.setTitle("null");
            else servico.setTitle(jsonServico.optString("title", servico.getTitle()));
            servico.setScheduledFor(jsonServico.optString("scheduled_for", servico.getScheduledFor()));
            servico.setScheduledStart(jsonServico.optString("scheduled_start", servico.getScheduledStart()));
            servico.setScheduledEnd(jsonServico.optString("scheduled_end", servico.getScheduledEnd()));
            servico.setStartedAt(jsonServico.optString("started_at", servico.getStartedAt()));
            servico.setCompletedAt(jsonServico.optString("completed_at", servico.getCompletedAt()));
            servico.setAddress(jsonServico.optString("address", servico.getAddress()));
            servico.setAddressComplement(jsonServico.optString("address_complement", servico.getAddressComplement()));
            servico.setPhoneNumber(jsonServico.optString("phone_number", servico.getPhoneNumber()));
            servico.setLatitude(jsonServico.optString("latitude", servico.getLatitude()));
            servico.setLongitude(jsonServico.optString("longitude", servico.getLongitude()));
            servico.setNote(jsonServico.optString("note", servico.getNote()));
            servico.setSenderId(jsonServico.optString("sender_id", servico.getSenderId()));
            servico.setCustomerId(jsonServico.optString("customer_id", servico.getCustomerId()));
            servico.setDriverId(jsonServico.optString("driver_id", servico.getDriverId()));
            servico.setRouteSequence(jsonServico.optString("route_sequence", servico.getRouteSequence()));
            servico.setPriority(jsonServico.optString("priority", servico.getPriority()));
            servico.setIsJoined(jsonServico.optString("is_joined", servico.getIsJoined()));
            servico.setIsJoinMain(jsonServico.optString("is_join_main", servico.getIsJoinMain()));
            servico.setJoinMainId(jsonServico.optString("join_main_id", servico.getJoinMainId()));
            servico.setCreatedAt(jsonServico.optString("created_at", servico.getCreatedAt()));
            servico.setUpdatedAt(jsonServico.optString("updated_at", servico.getUpdatedAt()));
            servico.setDeletedAt(jsonServico.optString("deleted_at", servico.getDeletedAt()));

            // As with the user, all 35 extra field keys are needed or parsing stops at the first
            // missing one.
            if (jsonServico.has("extraFields")) {
                JSONObject jsonServicoCamposExtras = jsonServico.getJSONObject("extraFields");
                servico.setField_text_1(jsonServicoCamposExtras.getString("field_text_1"));
                servico.setField_text_2(jsonServicoCamposExtras.getString("field_text_2"));
                servico.setField_text_3(jsonServicoCamposExtras.getString("field_text_3"));
                servico.setField_text_4(jsonServicoCamposExtras.getString("field_text_4"));
                servico.setField_text_5(jsonServicoCamposExtras.getString("field_text_5"));
                servico.setField_number_1(jsonServicoCamposExtras.getString("field_number_1"));
                servico.setField_number_2(jsonServicoCamposExtras.getString("field_number_2"));
                servico.setField_number_3(jsonServicoCamposExtras.getString("field_number_3"));
                servico.setField_number_4(jsonServicoCamposExtras.getString("field_number_4"));
                servico.setField_number_5(jsonServicoCamposExtras.getString("field_number_5"));
                servico.setField_date_1(jsonServicoCamposExtras.getString("field_date_1"));
                servico.setField_date_2(jsonServicoCamposExtras.getString("field_date_2"));
                servico.setField_date_3(jsonServicoCamposExtras.getString("field_date_3"));
                servico.setField_date_4(jsonServicoCamposExtras.getString("field_date_4"));
                servico.setField_date_5(jsonServicoCamposExtras.getString("field_date_5"));
                servico.setField_time_1(jsonServicoCamposExtras.getString("field_time_1"));
                servico.setField_time_2(jsonServicoCamposExtras.getString("field_time_2"));
                servico.setField_time_3(jsonServicoCamposExtras.getString("field_time_3"));
                servico.setField_time_4(jsonServicoCamposExtras.getString("field_time_4"));
                servico.setField_time_5(jsonServicoCamposExtras.getString("field_time_5"));
                servico.setField_datetime_1(jsonServicoCamposExtras.getString("field_datetime_1"));
                servico.setField_datetime_2(jsonServicoCamposExtras.getString("field_datetime_2"));
                servico.setField_datetime_3(jsonServicoCamposExtras.getString("field_datetime_3"));
                servico.setField_datetime_4(jsonServicoCamposExtras.getString("field_datetime_4"));
                servico.setField_datetime_5(jsonServicoCamposExtras.getString("field_datetime_5"));
                servico.setField_list_1(jsonServicoCamposExtras.getString("field_list_1"));
                servico.setField_list_2(jsonServicoCamposExtras.getString("field_list_2"));
                servico.setField_list_3(jsonServicoCamposExtras.getString("field_list_3"));
                servico.setField_list_4(jsonServicoCamposExtras.getString("field_list_4"));
                servico.setField_list_5(jsonServicoCamposExtras.getString("field_list_5"));
                servico.setField_boolean_1(jsonServicoCamposExtras.getString("field_boolean_1"));
                servico.setField_boolean_2(jsonServicoCamposExtras.getString("field_boolean_2"));
                servico.setField_boolean_3(jsonServicoCamposExtras.getString("field_boolean_3"));
                servico.setField_boolean_4(jsonServicoCamposExtras.getString("field_boolean_4"));
                servico.setField_boolean_5(jsonServicoCamposExtras.getString("field_boolean_5"));
            }

            // routeService may be JSON null, read as the text "null", and is then skipped.
            if (jsonServico.has("routeService") && !jsonServico.getString("routeService").equals("null")) {
                JSONObject _routeService = jsonServico.getJSONObject("routeService");
                servico.setRouteId(_routeService.getString("route_id"));
                servico.setServiceId(_routeService.getString("service_id"));
                servico.setPrevisionSequence(_routeService.getString("prevision_sequence"));
                servico.setPrevisionStartAt(_routeService.getString("prevision_start_at"));
                servico.setPrevisionArriveAt(_routeService.getString("prevision_arrive_at"));
                servico.setPrevisionWaitingTime(_routeService.getString("prevision_waiting_time"));
                servico.setPrevisionDurationTime(_routeService.getString("prevision_duration_time"));
                servico.setPrevisionEndAt(_routeService.getString("prevision_end_at"));
                servico.setPrevisionTripDistance(_routeService.getString("prevision_trip_distance"));
                servico.setPrevisionTripTime(_routeService.getString("prevision_trip_time"));
                servico.setDoneSequence(_routeService.getString("done_sequence"));
                servico.setDoneStartAt(_routeService.getString("done_start_at"));
                servico.setDoneArriveAt(_routeService.getString("done_arrive_at"));
                servico.setDoneWaitingTime(_routeService.getString("done_waiting_time"));
                servico.setDoneDurationTime(_routeService.getString("done_duration_time"));
                servico.setDoneEndAt(_routeService.getString("done_end_at"));
                servico.setDoneTripDistance(_routeService.getString("done_trip_distance"));
                servico.setDoneTripTime(_routeService.getString("done_trip_time"));
            }

            // A JSON null customer or sender reads as "null" and is skipped.
            if (jsonServico.has("customer") && !jsonServico.getString("customer").equals("null")) {
                parseCustomer(jsonServico.getJSONObject("customer"));
            }

            if (jsonServico.has("sender") && !jsonServico.getString("sender").equals("null")) {
                parseCustomer(jsonServico.getJSONObject("sender"));
            }

            // Attachments are stored and downloaded only when their ids are new.
            if (jsonServico.has("attachments")) {
                JSONArray jsonAnexos = jsonServico.getJSONObject("attachments").getJSONArray("data");
                parseAttachments(jsonAnexos);
            }

            // Children are parsed with no route, so they are never auto-accepted here.
            if (jsonServico.has("joinChildren")) {
                JSONArray jsonChildren = jsonServico.getJSONObject("joinChildren").getJSONArray("data");
                for (int i = 0; i < jsonChildren.length(); i++) {
                    JSONObject jsonChild = (JSONObject) jsonChildren.get(i);
                    String jsonJoinedServiceID = jsonChild.getString("id");
                    // the service itself is not parsed again as its own child
                    if (jsonJoinedServiceID.equals(jsonServico.getString("id"))) continue;
                    parseService(jsonChild, null);
                }
            }

            // For routes already not_started or started, each parsed service gets updatedAt and
            // acceptedAt set to now.
            if (jsonRota != null && (jsonRota.getString("status").equals("not_started")  || jsonRota.getString("status").equals("started"))) {
                String date_time = AppUtils.nowUtc();
                // Only services still "assigned" on the server are moved to "accepted".
                if (jsonServico.getString("status").equals("assigned")) {
                    servico.setStatus("accepted");
                    // The queued row makes later parses of this service return early until
                    // syncServices sends it.
                    final SyncServicos accepted = new SyncServicos();
                    accepted.setOrderId(servico.getIdCloud());
                    accepted.setNewStatus(servico.getStatus());
                    accepted.setDataHora(date_time);
                    accepted.setFlagUpload("notup");
                    // The upload carries the session's current key.
                    accepted.setUserApiKey(session.getApiKey());
                    accepted.save();
                }
                servico.setUpdatedAt(date_time);
                servico.setAcceptedAt(date_time);
            }

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e,"ParseServico");
        }

        // Saved even after an error, as in parseRoute.
        servico.save();

    }

    /**
     * Stores attachments whose ids are not known yet, with their creator, and starts downloading
     * image-type files. Known ids are left unchanged.
     */
    private void parseAttachments(JSONArray jsonAnexos) {

        try {

            // Each attachment is handled alone; only a JSONException outside the inner catch stops
            // the loop.
            for (int i = 0; i < jsonAnexos.length(); i++) {

                JSONObject jsonAnexo = (JSONObject) jsonAnexos.get(i);
                // only attachments not yet stored locally are saved and downloaded
                try {
                    // get(0) on an empty result throws, and that catch is the not-found branch.
                    SugarRecord.find(Anexo.class, "id_cloud = ?", jsonAnexo.getString("id")).get(0);
                } catch (Exception e) {
                    // Fields come from optString against a new object, so absent keys keep its
                    // defaults.
                    Anexo anexo = new Anexo();

                    anexo.setIdCloud(jsonAnexo.optString("id", anexo.getIdCloud()));
                    anexo.setAccountId(jsonAnexo.optString("account_id", anexo.getAccountId()));
                    anexo.setOrderId(jsonAnexo.optString("order_id", anexo.getOrderId()));
                    anexo.setType(jsonAnexo.optString("type", anexo.getType()));
                    anexo.setContent(jsonAnexo.optString("content", anexo.getContent()));
                    anexo.setCreatedById(jsonAnexo.optString("created_by_id", anexo.getCreatedById()));
                    anexo.setCreatedAt(jsonAnexo.optString("created_at", anexo.getCreatedAt()));
                    anexo.setFileUrl(jsonAnexo.optString("file_url", anexo.getFileUrl()));
                    anexo.save();

                    if (jsonAnexo.has("created_by")) {
                        JSONObject jsonUser = jsonAnexo.getJSONObject("created_by");
                        // The creator is stored as a Usuario without shift data.
                        parseUser(jsonUser, false).save();
                    }

                    // For image types the content becomes the local file path before the download
                    // finishes.
                    downloadAttachment(anexo);
                    // The attachment list is refreshed for each new attachment.
                    EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
                }
            }

        } catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e,"ParseAnexo");
        }

    }

    /**
     * Updates or creates a Cliente, used for both customers and senders, and skips it when the
     * stored updated_at is not older.
     */
    private void parseCustomer(JSONObject jsonCliente) {

        Cliente cliente;
        try {
            // New or unparsable entries go to the catch and a new Cliente is filled.
            cliente = SugarRecord.find(Cliente.class, "id_cloud = ?", jsonCliente.getString("id")).get(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtParseClienteUpdatedAt = sdf.parse(jsonCliente.getString("updated_at"));
            Date dtBancoClienteUpdatedAt = sdf.parse(cliente.getUpdatedAt());
            // Equal or later stored times keep the stored customer.
            if (dtBancoClienteUpdatedAt.compareTo(dtParseClienteUpdatedAt) >= 0 ) return; // update only if more recent update

        } catch (Exception e) {
            cliente = new Cliente();
        }

        try{
            cliente.setIdCloud(jsonCliente.optString("id", cliente.getIdCloud()));
            cliente.setAccountId(jsonCliente.optString("account_id", cliente.getAccountId()));
            cliente.setName(jsonCliente.optString("name", cliente.getName()));
            cliente.setTypeCliente(jsonCliente.optString("type", cliente.getTypeCliente()));
            cliente.setEmail(jsonCliente.optString("email", cliente.getEmail()));
            cliente.setAddress(jsonCliente.optString("address", cliente.getAddress()));
            cliente.setAddressComplement(jsonCliente.optString("address_complement", cliente.getAddressComplement()));
            cliente.setLatitude(jsonCliente.optString("latitude", cliente.getLatitude()));
            cliente.setLongitude(jsonCliente.optString("longitude", cliente.getLongitude()));
            cliente.setPhoneNumber(jsonCliente.optString("phone_number", cliente.getPhoneNumber()));
            cliente.setOperatingHourStart(jsonCliente.optString("operating_hour_start", cliente.getOperatingHourStart()));
            cliente.setOperatingHourEnd(jsonCliente.optString("operating_hour_end", cliente.getOperatingHourEnd()));
            cliente.setCreatedAt(jsonCliente.optString("created_at", cliente.getCreatedAt()));
            cliente.setUpdatedAt(jsonCliente.optString("updated_at", cliente.getUpdatedAt()));
            cliente.setDeletedAt(jsonCliente.optString("deleted_at", cliente.getDeletedAt()));

            // All 35 extra field keys are needed; a missing one skips the save below.
            if (jsonCliente.has("extraFields")) {
                JSONObject jsonClienteCamposExtras = jsonCliente.getJSONObject("extraFields");
                cliente.setField_text_1(jsonClienteCamposExtras.getString("field_text_1"));
                cliente.setField_text_2(jsonClienteCamposExtras.getString("field_text_2"));
                cliente.setField_text_3(jsonClienteCamposExtras.getString("field_text_3"));
                cliente.setField_text_4(jsonClienteCamposExtras.getString("field_text_4"));
                cliente.setField_text_5(jsonClienteCamposExtras.getString("field_text_5"));
                cliente.setField_number_1(jsonClienteCamposExtras.getString("field_number_1"));
                cliente.setField_number_2(jsonClienteCamposExtras.getString("field_number_2"));
                cliente.setField_number_3(jsonClienteCamposExtras.getString("field_number_3"));
                cliente.setField_number_4(jsonClienteCamposExtras.getString("field_number_4"));
                cliente.setField_number_5(jsonClienteCamposExtras.getString("field_number_5"));
                cliente.setField_date_1(jsonClienteCamposExtras.getString("field_date_1"));
                cliente.setField_date_2(jsonClienteCamposExtras.getString("field_date_2"));
                cliente.setField_date_3(jsonClienteCamposExtras.getString("field_date_3"));
                cliente.setField_date_4(jsonClienteCamposExtras.getString("field_date_4"));
                cliente.setField_date_5(jsonClienteCamposExtras.getString("field_date_5"));
                cliente.setField_time_1(jsonClienteCamposExtras.getString("field_time_1"));
                cliente.setField_time_2(jsonClienteCamposExtras.getString("field_time_2"));
                cliente.setField_time_3(jsonClienteCamposExtras.getString("field_time_3"));
                cliente.setField_time_4(jsonClienteCamposExtras.getString("field_time_4"));
                cliente.setField_time_5(jsonClienteCamposExtras.getString("field_time_5"));
                cliente.setField_datetime_1(jsonClienteCamposExtras.getString("field_datetime_1"));
                cliente.setField_datetime_2(jsonClienteCamposExtras.getString("field_datetime_2"));
                cliente.setField_datetime_3(jsonClienteCamposExtras.getString("field_datetime_3"));
                cliente.setField_datetime_4(jsonClienteCamposExtras.getString("field_datetime_4"));
                cliente.setField_datetime_5(jsonClienteCamposExtras.getString("field_datetime_5"));
                cliente.setField_list_1(jsonClienteCamposExtras.getString("field_list_1"));
                cliente.setField_list_2(jsonClienteCamposExtras.getString("field_list_2"));
                cliente.setField_list_3(jsonClienteCamposExtras.getString("field_list_3"));
                cliente.setField_list_4(jsonClienteCamposExtras.getString("field_list_4"));
                cliente.setField_list_5(jsonClienteCamposExtras.getString("field_list_5"));
                cliente.setField_boolean_1(jsonClienteCamposExtras.getString("field_boolean_1"));
                cliente.setField_boolean_2(jsonClienteCamposExtras.getString("field_boolean_2"));
                cliente.setField_boolean_3(jsonClienteCamposExtras.getString("field_boolean_3"));
                cliente.setField_boolean_4(jsonClienteCamposExtras.getString("field_boolean_4"));
                cliente.setField_boolean_5(jsonClienteCamposExtras.getString("field_boolean_5"));
            }

            // Saved only when every field was read; a JSONException skips it.
            cliente.save();
        } catch (JSONException e) {
            MyApplicationClass.sdkClient.error(e,"ParseCliente");
        }

    }

    /**
     * Updates or creates a Canal and links its members. Members arrive either under users.data or
     * as a bare users array.
     */
    private void parseChannel(JSONObject jsonChannel) {

        Canal localChannel;
        try {
            localChannel = SugarRecord.find(Canal.class, "id_cloud = ?", jsonChannel.getString("id")).get(0);
        } catch (Exception e) {
            localChannel = new Canal();
        }

        try {

            // getString on each field means a missing key aborts the channel silently.
            localChannel.setIdCloud(jsonChannel.getString("id"));
            localChannel.setType(jsonChannel.getString("type"));
            localChannel.setAgentId(jsonChannel.getString("agent_id"));
            localChannel.setFriendlyName(jsonChannel.getString("friendly_name"));
            localChannel.setMembersCount(jsonChannel.getString("members_count"));
            // The channel is saved before its members so the links can use its id.
            localChannel.save();

            JSONArray jsonMembers;
            // Fetched channels nest users under data; socket invites send a bare array.
            try {
                jsonMembers = jsonChannel.getJSONObject("users").getJSONArray("data");
            } catch (Exception e) {
                jsonMembers = jsonChannel.getJSONArray("users");
            }

            for (int j = 0; j < jsonMembers.length(); j++){
                JSONObject jsonMember = (JSONObject) jsonMembers.get(j);
                parseChannelMember(jsonMember, localChannel);
            }

        } catch (Exception ignored) {   }

    }

    /**
     * Finds or creates the Pessoa and a link row to the channel. Stored people are not updated; a
     * new person needs id, name and photo_url or the member is skipped.
     */
    private void parseChannelMember(JSONObject jsonPessoa, Canal localChannel) {

        Pessoa localPerson;
        try {
            localPerson = SugarRecord.find(Pessoa.class, "id_cloud = ?", jsonPessoa.getString("id")).get(0);
        } catch (Exception e) {
            try {
                // A new person is saved only when all three fields are present.
                localPerson = new Pessoa();
                localPerson.setIdCloud( jsonPessoa.getString("id") );
                localPerson.setName( jsonPessoa.getString("name") );
                localPerson.setPhotoUrl( jsonPessoa.getString("photo_url"));
                localPerson.save();
            } catch (Exception er) { return; }
        }

        try {
            CanalPessoa localChannelPerson;
            try {
                // The link is created once per channel and person pair.
                localChannelPerson = SugarRecord.find(CanalPessoa.class,
                        "canal_id_cloud = ? and pessoa_id_cloud = ?",
                        new String[]{ localChannel.getIdCloud(), localPerson.getIdCloud() }, //selectionArgs
                        null, null, null).get(0);
            } catch (Exception e) {
                localChannelPerson = new CanalPessoa();
                localChannelPerson.setCanalIdCloud( localChannel.getIdCloud() );
                localChannelPerson.setPessoaIdCloud( localPerson.getIdCloud() );
                localChannelPerson.save();
            }
        } catch (Exception ignored) { }

    }

    /**
     * Stores each media entry not yet known and starts its download; known ids are skipped.
     */
    private void parseMedia(JSONArray jsonList, Texto localText) {

        try {
            for (int k = 0; k < jsonList.length(); k++) {
                JSONObject parseMedia = (JSONObject) jsonList.get(k);
                try {
                    // A found row ends this entry without changes.
                    Media localMedia = SugarRecord.find(Media.class, "id_cloud = ?", parseMedia.getString("id")).get(0);
                } catch (Exception e) {
                    Media localMedia = new Media();
                    localMedia.setIdCloud( parseMedia.getString("id") );
                    localMedia.setChatChannelId( parseMedia.getString("chat_channel_id") );
                    localMedia.setChatMessageId( parseMedia.getString("chat_message_id") );
                    localMedia.setName( parseMedia.getString("name") );
                    localMedia.setSize( parseMedia.getString("size") );
                    localMedia.setType( parseMedia.getString("type") );
                    localMedia.setUrlFull( parseMedia.getString("url_full") );
                    localMedia.setUrlThumb( parseMedia.getString("url_thumb") );
                    localMedia.save();

                    // The download points urlFull at the local file and refreshes the conversation
                    // when it is written.
                    downloadChatMedia(localMedia, localText);

                }
            }
        } catch (Exception ignored) { }

    }

    /**
     * Finds or creates the sender Pessoa and links it to the message once.
     */
    private void parseMessageSender(JSONObject jsonPessoa, Texto localText) {

        Pessoa localPerson;
        try {
            // Stored senders keep their name and photo; only new ones are created from the
            // payload.
            localPerson = SugarRecord.find(Pessoa.class, "id_cloud = ?", jsonPessoa.getString("id")).get(0);
        } catch (Exception e) {
            try {
                localPerson = new Pessoa();
                localPerson.setIdCloud( jsonPessoa.getString("id") );
                localPerson.setName( jsonPessoa.getString("name") );
                localPerson.setPhotoUrl( jsonPessoa.getString("photo_url"));
                localPerson.save();
            } catch (Exception er) { return; }
        }

        try {
            TextoPessoa localTextPerson;
            try {
                // The link is created once per message and person pair.
                localTextPerson = SugarRecord.find(TextoPessoa.class,
                        "texto_id_cloud = ? and pessoa_id_cloud = ?",
                        new String[]{ localText.getIdCloud(), localPerson.getIdCloud() }, //selectionArgs
                        null, null, null).get(0);
            } catch (Exception e) {
                localTextPerson = new TextoPessoa();
                localTextPerson.setTextoIdCloud( localText.getIdCloud() );
                localTextPerson.setPessoaIdCloud( localPerson.getIdCloud() );
                localTextPerson.save();
            }
        } catch (Exception ignored) { }

    }

    /**
     * Stores a fetched message that is not stored yet, with sender and media, then records the
     * page data on its channel.
     */
    private void parseMessage(JSONObject message, JSONObject pagination, String channelId) {
        Texto localText;
        try {
            localText = SugarRecord.find(Texto.class, "id_cloud = ?", message.getString("id")).get(0);
            // An existing message returns here, which also skips the page update below.
            return;
        } catch (Exception e) {
            localText = new Texto();
        }

        try {

            localText.setIdCloud(message.getString("id"));
            localText.setChatChannelId(message.getString("chat_channel_id"));
            localText.setSenderId(message.getString("sender_id"));
            localText.setBody(message.getString("body"));
            localText.setType(message.getString("type"));
            localText.setCreatedAt(message.getString("created_at"));
            localText.save();

            // Fetched messages must include the sender object, which the request asks for.
            JSONObject jsonSender = message.getJSONObject("sender");
            parseMessageSender(jsonSender, localText);

            if (message.getString("type").equals("media")) {
                // Fetched messages carry media under media.data, while socket messages send a bare
                // array.
                JSONArray jsonMediaList = message.getJSONObject("media").getJSONArray("data");
                parseMedia(jsonMediaList, localText);
            }

        } catch (Exception ignore) { }

        // The channel must already be stored; otherwise the page data is dropped.
        try {
            Canal localCanal = SugarRecord.find(Canal.class, "id_cloud = ?", channelId).get(0);
            // pagination is meta.pagination, not the full meta. current_page and total_pages are
            // kept on the channel.
            localCanal.setCurrentPage(pagination.getString("current_page"));
            localCanal.setTotalPages(pagination.getString("total_pages"));
            localCanal.save();
        } catch (Exception ignore) { }

    }

    /**
     * Updates or creates a Fila from JSON and resets its in/out state to "out"; errors are
     * swallowed.
     */
    private void parseQueue(JSONObject jsonFila) {

        Fila fila;
        try {
            fila = SugarRecord.find(Fila.class, "id_cloud = ?", jsonFila.getString("id")).get(0);
        } catch (Exception e) {
            fila = new Fila();
        }

        try {

            // Any missing key stops this queue before it is saved.
            fila.setIdCloud(jsonFila.getString("id"));
            fila.setAccountId(jsonFila.getString("account_id"));
            fila.setName(jsonFila.getString("name"));
            fila.setMaxOperationalBaseRadius(jsonFila.getString("max_operational_base_radius"));
            fila.setCreatedAt(jsonFila.getString("created_at"));
            fila.setUpdatedAt(jsonFila.getString("updated_at"));

            if (jsonFila.has("operational_base")) {
                fila.setOperationalBaseLat(jsonFila.getJSONObject("operational_base").getString("latitude"));
                fila.setOperationalBaseLong(jsonFila.getJSONObject("operational_base").getString("longitude"));
            }

            // Each fetch marks the agent as outside the queue again.
            fila.setStatusInOut("out");
            fila.save();

        } catch (Exception e) {
        }

    }

    /**
     * Stores the fields of one form with their optional limits and, for checkbox, radio and
     * select, their options. Options are saved before their field.
     */
    private void parseChecklistFields(JSONObject jsonChecklistsForm) {
        try {
            // The form must carry fields.data; without it no fields are stored.
            JSONArray jsonChecklistFormFields = jsonChecklistsForm.getJSONObject("fields").getJSONArray("data");
            for (int j = 0; j < jsonChecklistFormFields.length(); j++) {

                JSONObject jsonChecklistFormField = (JSONObject) jsonChecklistFormFields.get(j);

                ChecklistFormField checklistFormField = new ChecklistFormField();
                checklistFormField.setIdCloud(jsonChecklistFormField.getString("id"));
                checklistFormField.setChecklistFormId(jsonChecklistFormField.getString("checklist_form_id"));
                checklistFormField.setName(jsonChecklistFormField.getString("name"));
                checklistFormField.setType(jsonChecklistFormField.getString("type"));
                // Optional limits are set only when present.
                if (jsonChecklistFormField.has("subtype")) {
                    checklistFormField.setSubtype(jsonChecklistFormField.getString("subtype"));
                }
                if (jsonChecklistFormField.has("required")) {
                    checklistFormField.setRequired(jsonChecklistFormField.getString("required"));
                }
                if (jsonChecklistFormField.has("maxlength")) {
                    checklistFormField.setMaxlength(jsonChecklistFormField.getString("maxlength"));
                }
                if (jsonChecklistFormField.has("min")) {
                    checklistFormField.setMin(jsonChecklistFormField.getString("min"));
                }
                if (jsonChecklistFormField.has("max")) {
                    checklistFormField.setMax(jsonChecklistFormField.getString("max"));
                }
                if (jsonChecklistFormField.has("decimals")) {
                    checklistFormField.setDecimals(jsonChecklistFormField.getString("decimals"));
                }

                // Choice fields need an options array; a missing one throws and stops the
                // remaining fields of this form.
                if (jsonChecklistFormField.getString("type").equals("checkbox") || jsonChecklistFormField.getString("type").equals("radio") || jsonChecklistFormField.getString("type").equals("select")) {
                    JSONArray jsonChecklistFormFieldOptions = jsonChecklistFormField.getJSONArray("options");
                    for (int k = 0; k < jsonChecklistFormFieldOptions.length(); k++) {
                        JSONObject jsonChecklistFormFieldOption = (JSONObject) jsonChecklistFormFieldOptions.get(k);
                        ChecklistFormFieldOption checklistFormFieldOption = new ChecklistFormFieldOption();
                        // Options are linked by both field id and form id.
                        checklistFormFieldOption.setFieldId(jsonChecklistFormField.getString("id"));
                        checklistFormFieldOption.setChecklistFormId(jsonChecklistFormField.getString("checklist_form_id"));
                        checklistFormFieldOption.setTexto(jsonChecklistFormFieldOption.getString("text"));
                        checklistFormFieldOption.save();
                    }
                }

                // order becomes the field's sequence.
                if (jsonChecklistFormField.has("order")) {
                    checklistFormField.setSequence(jsonChecklistFormField.getString("order"));
                }

                checklistFormField.save();
            }
        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e,"parseChecklistFields");
        }
    }

    //endregion

    /* -------------------------------------------------------------------------------------------
                                                      DELETE
    ------------------------------------------------------------------------------------------- */
    //region F-DELETE

    private void removeStaleRoutes(JSONArray jsonRotas) {

        // Deletes local routes the fetched list no longer contains. An empty list clears every
        // route and activity, and also the accepted services that belong to a route.
        try {
            if (jsonRotas.length() == 0) { // no routes in the fetch

                String[] whereArgs = new String[] { "accepted" };
                // Services with a route and status "accepted" are deleted; routed services with
                // other statuses stay.
                List<Servico> whereList = SugarRecord.find(Servico.class, "route_id is not null and status = ?", whereArgs);
                for (Servico servico : whereList) {
                    AppUtils.deleteService(servico.getIdCloud(), false);
                }

                SugarRecord.deleteAll(RotaActivity.class);
                SugarRecord.deleteAll(Rota.class);
                return;
            }

            // Each local route is looked up in the reply by id; local A and B against a reply of B
            // deletes A.
            List<Rota> rotas = SugarRecord.listAll(Rota.class);
            if (rotas.size() > 0 && jsonRotas.length() > 0) {
                for (Rota rota : rotas) {
                    boolean found = false;
                    for (int j = 0; j < jsonRotas.length(); j++) {
                        JSONObject jsonRota = (JSONObject) jsonRotas.get(j);
                        found = rota.getIdCloud().equals(jsonRota.getString("id"));
                        if (found) break;
                    }
                    if (!found) { //remove deleted
                        // deleteRoute with false removes the route locally.
                        AppUtils.deleteRoute(rota.getIdCloud(), false);
                    }
                }
            }

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "deleteRotasZumbi");
        }
    }

    private void removeStaleRouteServices(JSONArray jsonServicos, final String idCloudRota) {

        try {
            // Deletes this route's local services that the route's service list no longer has; an
            // empty list removes them without the status check below.
            if (jsonServicos.length() == 0) { // no services in the route
                List<Servico> servicos = SugarRecord.find(Servico.class, "route_id = ?", idCloudRota);
                for (Servico servico : servicos) {
                    AppUtils.deleteService(servico.getIdCloud(), false);
                }
                return;
            }

            // Only services whose route_id is this route are compared.
            List<Servico> servicos = SugarRecord.find(Servico.class, "route_id = ?", idCloudRota);
            if (servicos.size() > 0 && jsonServicos.length() > 0) {
                for (Servico servico : servicos) {
                    boolean found = false;
                    for (int j = 0; j < jsonServicos.length(); j++) {
                        JSONObject jsonServico = (JSONObject) jsonServicos.get(j);
                        found = servico.getIdCloud().equals(jsonServico.getString("id"));
                        if (found) break;
                    }
                    if (!found) { //remove deleted

                        // disables deletion from on_route and arrived status
                        if (servico.getStatus().equals("on_route") || servico.getStatus().equals("arrived"))
                            continue;

                        // Removed locally without touching pending uploads.
                        AppUtils.deleteService(servico.getIdCloud(), false);
                    }
                }
            }

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "deleteServicosZumbi");
        }
    }

    private void removeStaleServices(JSONArray jsonServicos) {

        try {
            // Same as above for services without a route, compared against the agent's service
            // list; an empty list removes all of them.
            if (jsonServicos.length() == 0) { // no services in the fetch
                List<Servico> servicos = SugarRecord.find(Servico.class, "route_id is null");
                for (Servico servico : servicos) {
                    AppUtils.deleteService(servico.getIdCloud(), false);
                }
                return;
            }

            // Routed services are left to removeStaleRouteServices.
            List<Servico> servicos = SugarRecord.find(Servico.class, "route_id is null");
            if (servicos.size() > 0 && jsonServicos.length() > 0) {
                for (Servico servico: servicos) {
                    boolean found = false;
                    for (int j = 0; j < jsonServicos.length(); j++) {
                        JSONObject jsonServico = (JSONObject) jsonServicos.get(j);
                        found = servico.getIdCloud().equals(jsonServico.getString("id"));
                        if (found) break;
                    }
                    if (!found) { //remove deleted
                        AppUtils.deleteService(servico.getIdCloud(), false);
                    }
                }
            }

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "deleteServicosZumbi");
        }
    }

    private void removeStaleChannels(JSONArray jsonChannels) {

        try {
            // Removes local channels absent from the fetched list with their members, media,
            // sender links and messages; an empty list clears all chat tables, people included.
            if (jsonChannels.length() == 0) { // no channels in the fetch
                SugarRecord.deleteAll(Canal.class);
                SugarRecord.deleteAll(CanalPessoa.class);
                SugarRecord.deleteAll(Pessoa.class);
                SugarRecord.deleteAll(Media.class);
                SugarRecord.deleteAll(Texto.class);
                SugarRecord.deleteAll(TextoPessoa.class);
                return;
            }

            // Each local channel is looked up in the reply by id.
            List<Canal> localChannels = SugarRecord.listAll(Canal.class);
            if (localChannels.size() > 0 && jsonChannels.length() > 0) {
                for (Canal local: localChannels) {
                    boolean found = false;
                    for (int j = 0; j < jsonChannels.length(); j++) {
                        JSONObject jsonChannel = (JSONObject) jsonChannels.get(j);
                        found = local.getIdCloud().equals(jsonChannel.getString("id"));
                        if (found) break;
                    }
                    if (!found) { //remove deleted
                        // Links and media go first, then sender links found through the messages,
                        // then the messages and the channel.
                        SugarRecord.deleteAll(CanalPessoa.class, "canal_id_cloud = ?", local.getIdCloud());
                        SugarRecord.deleteAll(Media.class, "chat_channel_id = ?", local.getIdCloud());
                        List<Texto> msgs = SugarRecord.find(Texto.class, "chat_channel_id = ?", local.getIdCloud());
                        for (Texto msg : msgs)
                            SugarRecord.deleteAll(TextoPessoa.class, "texto_id_cloud = ?", msg.getIdCloud());
                        SugarRecord.deleteAll(Texto.class, "chat_channel_id = ?", local.getIdCloud());
                        local.delete();
                    }
                }
            }

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "deleteCanaisZumbi");
        }
    }

    //endregion

    /* -------------------------------------------------------------------------------------------
                                                      DOWNLOAD
    ------------------------------------------------------------------------------------------- */
    //region F-DOWNLOAD

    private void downloadAttachment(Anexo anexo) {

        // For signatures, photos and documents, creates an empty temp file named
        // id-<id>-<random>.png in the app's pictures folder, stores its path as the attachment
        // content and downloads the image into it. Other types are not downloaded.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = null;
        try {

            if (anexo.getType().equals("signature") || anexo.getType().equals("photo") || anexo.getType().equals("document")) {
                // createTempFile adds a random part, so repeated downloads never overwrite each
                // other.
                file = File.createTempFile("id-" + anexo.getIdCloud() + "-", ".png", dir);
                // The path is saved before the asynchronous download runs, so the file may still
                // be empty when first read.
                anexo.setContent(file.getAbsolutePath());
                anexo.save();
                // Type "image" makes downloadFile rewrite it as PNG; with no messageId no chat
                // refresh is posted.
                downloadFile(file, anexo.getFileUrl(), "image", null);
            }

        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "downloadAnexo");
        }

    }

    /**
     * Downloads audio to the music folder as .ogg and images to the pictures folder as .png, then
     * points the media's urlFull at the local file. Other types are not downloaded.
     */
    private void downloadChatMedia(final Media localMedia, final Texto localText) {

        final File dir;
        File file;
        try {
            // The MIME type prefix picks the folder and extension.
            if (localMedia.getType().startsWith("audio")) {
                dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                file = File.createTempFile("chat-" + localMedia.getIdCloud() + "-", ".ogg", dir);
                // downloadFile receives the server URL before urlFull is replaced below; the
                // download itself runs later.
                downloadFile(file, localMedia.getUrlFull(), "audio", localText.getIdCloud());
                localMedia.setUrlFull(file.getAbsolutePath());
                localMedia.save();

            } else if (localMedia.getType().startsWith("image")) {
                // Images follow the same pattern in the pictures folder.
                dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                file = File.createTempFile("chat-" + localMedia.getIdCloud() + "-", ".png", dir);
                downloadFile(file, localMedia.getUrlFull(), "image", localText.getIdCloud());
                localMedia.setUrlFull(file.getAbsolutePath());
                localMedia.save();
            }
        } catch (Exception e) {
            MyApplicationClass.sdkClient.error(e, "downloadChatMedia");
        }
    }

    /**
     * Fetches fileUrl asynchronously with OkHttp and writes it to dstFile. Images are decoded
     * through AppUtils.decodeSampledBitmap with a 1000 by 1000 bound and rewritten as PNG; audio
     * is copied unchanged. When messageId is given, a conversation refresh is posted after
     * writing.
     */
    private void downloadFile(final File dstFile, final String fileUrl, final String fileType, final String messageId) {

        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(fileUrl)
            .build();

        // The shared client from the application class runs the call on its own threads.
        MyApplicationClass.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Host resolution failures, as when the device is offline, are not reported.
                if (e != null && e.getMessage().contains("Unable to resolve host")) return;
                MyApplicationClass.sdkClient.error(e, "downloadBinaryFile onFailure " + fileType + " : " + fileUrl + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {

                    if (fileType.equals("image")) {

                        // The body is decoded straight from the stream into a scaled bitmap.
                        Bitmap bmp = AppUtils.decodeSampledBitmap(response.body().byteStream(), 1000, 1000);
                        OutputStream output = new FileOutputStream(dstFile);
                        // PNG is lossless, so Android ignores the quality value of 80.
                        bmp.compress(Bitmap.CompressFormat.PNG, 80, output);
                        output.close();
                        // The bitmap is recycled after writing to free its memory.
                        if (!bmp.isRecycled()) bmp.recycle();
                        if (messageId != null) {
                            EventBus.getDefault().post(new LabelItem("refreshChatConversation", messageId));
                        }

                    } else if (fileType.equals("audio")) {

                        // Copies the body in 1 KB chunks until read returns -1.
                        byte[] buffer = new byte[1024];
                        FileOutputStream output = new FileOutputStream(dstFile);
                        int len1;
                        while ((len1 = response.body().byteStream().read(buffer)) != -1) {
                            output.write(buffer, 0, len1);
                        }
                        output.close();
                        // The refresh names the message so the conversation can show the finished
                        // file.
                        if (messageId != null) {
                            EventBus.getDefault().post(new LabelItem("refreshChatConversation", messageId));
                        }

                    }

                } catch (Exception e) {
                    MyApplicationClass.sdkClient.error(e, "downloadBinaryFile onResponseOk" + fileType + " : " + fileUrl);
                }
            }
        });

    }

    //endregion

}
