/*
 * These Robolectric tests drive the app's chat end to end against StubServer. The app logs in
 * through ApiConnector and stores channels, members and messages with SugarRecord, and the tests
 * then open Chat and ChatConversation and read their RecyclerView rows. A second socket.io client
 * plays the other channel member: it subscribes to channels and appends every event it hears to a
 * shared list, while REST calls made with that member's key post messages or change channel
 * membership. Asynchronous results are checked with await, which polls and also drains the main
 * looper so posted UI work runs. Each test starts the server, and tearDown destroys services,
 * stops the app's socket manager, disconnects the member socket and leaves EventBus, so no state
 * carries into the next test.
 */
package com.ralterio.vuuptdriver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.chat.customholders.IncomingGroupChannelMessageViewHolder;
import com.ralterio.vuuptdriver.chat.customholders.IncomingGroupChannelVoiceViewHolder;
import com.ralterio.vuuptdriver.chat.entidades.Canal;
import com.ralterio.vuuptdriver.chat.entidades.CanalPessoa;
import com.ralterio.vuuptdriver.chat.entidades.Pessoa;
import com.ralterio.vuuptdriver.chat.entidades.Texto;
import com.ralterio.vuuptdriver.entidades.SyncChatMessages;
import com.ralterio.vuuptdriver.gps.GPSService;
import com.ralterio.vuuptdriver.servicos.AddPhotoCameraX;
import com.ralterio.vuuptdriver.threads.ThreadService;
import com.rygelouv.audiosensei.recorder.AudioRecorder;
import com.stfalcon.chatkit.messages.MessageHolders;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.api.ApiConnector;
import io.socket.client.IO;
import io.socket.client.Socket;
import server.StubServer;

/** Chat (issue 14): the driver Carlos against the server replacement; Mariana, the dispatcher, is the other member. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Authorization header values. The first belongs to the logged-in driver account and the
     * second to the other member, which uses it for REST posts and for socket subscription auth.
     */
    static final String CARLOS = "api_key a1b2c3d4e5f6a7b8c9d0", MARIANA = "api_key f0e9d8c7b6a5f4e3d2c1";
    /**
     * Base64 image content. It serves both as a media payload sent to the server and as the bytes
     * written to disk for the simulated camera photo.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * CH1 is channel 1's private socket name. GENERAL is the presence room that the app joins when
     * the chat starts, and marianaListens always subscribes to it last.
     */
    static final String CH1 = "private-account.1.chat.channel.1", GENERAL = "presence-account.1.chat.general";
    Application app;
    Socket mariana;
    /**
     * Each entry is the event name followed by its first one or two arguments. Entries are
     * appended from socket callback threads, so a copy-on-write list lets await iterate while
     * callbacks keep adding.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Services created during a test, kept here so tearDown can destroy them.
     */
    final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Throwables from EventBus subscriber exceptions. They are collected only while the test
     * instance is registered, which happens in the typing test.
     */
    final List<Object> failures = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ServiceController<?> s : services) s.destroy();
        // socketManager is static. Clearing it keeps the next test from finding a stopped manager
        // left over from this one.
        if (MyApplicationClass.socketManager != null) MyApplicationClass.socketManager.stop();
        MyApplicationClass.socketManager = null;
        if (mariana != null) mariana.disconnect();
        // Only one test registers this instance, hence the check before unregistering.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent e) {
        failures.add(e.throwable);
    }

    // ---- job 1: startChat and fetchChatChannels

    @Test
    public void startChatSubscribesStoredOwnChannelAndGeneralRoom() throws Exception {
        login();
        assertEquals("agent", channel("1").getType());
        assertEquals("group", channel("2").getType());
        // The member rows stored for each channel: two for channel 1 and three for channel 2.
        assertEquals(2, SugarRecord.count(CanalPessoa.class, "canal_id_cloud = ?", new String[]{"1"}));
        assertEquals(3, SugarRecord.count(CanalPessoa.class, "canal_id_cloud = ?", new String[]{"2"}));
        assertEquals("Mariana Souza", SugarRecord.find(Pessoa.class, "id_cloud = ?", "2").get(0).getName());

        startChat();
        post(MARIANA, "2", "{\"type\":\"text\",\"body\":\"Reunião às 17h\"}");
        // After the chat has started, a message posted by the other member arrives live and must
        // be stored exactly once.
        await(() -> SugarRecord.count(Texto.class, "body = ?", new String[]{"Reunião às 17h"}) == 1);

        String added = rest(MARIANA, "POST", "/chat/channels", "{\"type\":\"direct\",\"users\":[1]}").getJSONObject("channel").getString("id");
        // A new direct channel that includes user 1 must be both stored and given an entry in
        // connectionsByName, keyed by the channel's cloud id.
        await(() -> SugarRecord.count(Canal.class, "id_cloud = ?", new String[]{added}) == 1
                && MyApplicationClass.connectionsByName.containsKey(added));
        rest(MARIANA, "DELETE", "/chat/channels/" + added + "/users/1", null);
        // Removing user 1 from the channel on the server must delete the stored channel.
        await(() -> SugarRecord.count(Canal.class, "id_cloud = ?", new String[]{added}) == 0);
    }

    // ---- job 2: channel list

    @Test
    public void channelListShowsChannelsAndOpensTheTappedConversation() throws Exception {
        // Posted before login, so the synced data already holds this text as channel 1's last
        // message.
        post(MARIANA, "1", "{\"type\":\"text\",\"body\":\"Rota atualizada\"}");
        login();
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        List<RecyclerView.ViewHolder> rows = rows(chat, R.id.dialogsList);
        assertEquals(2, rows.size());
        View central = null;
        for (RecyclerView.ViewHolder r : rows)
            if (text(r.itemView, R.id.dialogName).equals(chat.getString(R.string.chat_central))) central = r.itemView;
        assertEquals("Rota atualizada", text(central, R.id.dialogLastMessage));

        // Tapping the row must start ChatConversation, with the channel id and the same title as
        // extras.
        central.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatConversation.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("dialog_id"));
        assertEquals(chat.getString(R.string.chat_central), open.getStringExtra("dialog_title"));
    }

    // ---- job 3: conversation

    @Test
    public void conversationShowsNewestFirstWithNamesMediaHoldersAndOwnRows() throws Exception {
        // Posted with the driver's own key, so the conversation must show it with the outgoing
        // holder.
        post(CARLOS, "2", "{\"type\":\"text\",\"body\":\"Saí da base\"}");
        post(MARIANA, "2", "{\"type\":\"media\",\"media\":[{\"name\":\"foto.png\",\"type\":\"image/png\",\"content\":\"" + PNG + "\"}]}");
        post(MARIANA, "2", "{\"type\":\"media\",\"media\":[{\"name\":\"voz.ogg\",\"type\":\"audio/ogg\",\"content\":\"T2dnUw==\"}]}");
        login();
        List<RecyclerView.ViewHolder> rows = rows(open("2", "Motoristas"), R.id.messagesList);

        // indexOf returns -1 when no row matches. The chained comparison then fails, for example
        // image -1 makes voice < image false.
        int voice = indexOf(rows, IncomingGroupChannelVoiceViewHolder.class, null);
        int image = indexOf(rows, MessageHolders.IncomingImageMessageViewHolder.class, null);
        int mine = indexOf(rows, MessageHolders.OutcomingTextMessageViewHolder.class, "Saí da base");
        int seed = indexOf(rows, IncomingGroupChannelMessageViewHolder.class, "Atenção: trânsito intenso na Marginal Pinheiros.");
        // Rows are newest first. The voice note, posted last, comes before the image, then the
        // driver's text, then the older message already on the server. Indices 0, 1, 2, 5 would
        // pass.
        assertTrue(voice + " " + image + " " + mine + " " + seed, 0 <= voice && voice < image && image < mine && mine < seed);
        // Incoming group rows show the sender's name from the stored member data.
        assertEquals("Mariana Souza", text(rows.get(voice).itemView, R.id.nameView));
        assertEquals("Mariana Souza", text(rows.get(seed).itemView, R.id.nameView));
        // The image row shows the sender avatar.
        assertNotNull(rows.get(image).itemView.findViewById(R.id.messageUserAvatar));
    }

    // ---- job 4: send text, image and voice

    @Test
    public void sentMessagesShowAtOnceAndReachTheOtherMemberThroughTheUpload() throws Exception {
        login();
        // Listening on channel 1 before sending lets the test observe what the upload delivers to
        // the other member.
        marianaListens(CH1);
        ChatConversation c = open("1", "Central");

        ((EditText) c.findViewById(R.id.messageInput)).setText("Saindo para a entrega");
        c.findViewById(R.id.messageSendButton).performClick();
        // The sent text is shown in row 0 at once, before any upload has happened.
        assertEquals("Saindo para a entrega", text(rows(c, R.id.messagesList).get(0).itemView, R.id.messageText));

        c.findViewById(R.id.attachmentButton).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // The first attachment choice requests permissions with request code 1. The test answers
        // by granting both permissions it asked for.
        assertEquals(1, shadowOf(c).getLastRequestedPermission().requestCode);
        c.onRequestPermissionsResult(1, shadowOf(c).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(AddPhotoCameraX.class.getName(), camera.getComponent().getClassName());
        File photo = new File(app.getFilesDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The camera screen is simulated with request code 20 and a "paths" extra listing the
        // photo file written above.
        shadowOf(c).receiveResult(camera, 20, new Intent().putStringArrayListExtra("paths", paths));
        assertNotNull(rows(c, R.id.messagesList).get(0).itemView.findViewById(R.id.image));

        // Clicking the send button again opens a recording dialog, and its stop button ends the
        // recording and adds a voice row.
        c.findViewById(R.id.messageSendButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
        assertNotNull(rows(c, R.id.messagesList).get(0).itemView.findViewById(R.id.audioPlayer));

        List<SyncChatMessages> queued = SugarRecord.listAll(SyncChatMessages.class);
        assertEquals(3, queued.size());
        // Queued rows are kept in send order. The text row is typed "text" and flagged "notup"
        // until it is uploaded.
        assertEquals("text notup", queued.get(0).getType() + " " + queued.get(0).getFlagUpload());
        assertEquals("image", queued.get(1).getSubType());
        assertEquals("audio", queued.get(2).getSubType());
        // The text and the image must be queued under different message ids.
        assertFalse(queued.get(0).getMessageId().equals(queued.get(1).getMessageId()));

        // Creating ThreadService runs the upload. The queue must then drain to empty, and the
        // other member must hear all three messages on channel 1.
        services.add(Robolectric.buildService(ThreadService.class).create());
        await(() -> SugarRecord.count(SyncChatMessages.class) == 0 && heard("chat.message.received " + CH1).size() == 3);
        String got = heard("chat.message.received").toString();
        assertTrue(got, got.contains("Saindo para a entrega") && got.contains(".png") && got.contains(".ogg"));
    }

    @Test
    public void uploadRetriesWhenTheServerIsUnreachableAndDropsARefusedMessage() throws Exception {
        login();
        // Channel 999 is not on the server, so the refused message must be removed from the queue
        // rather than kept.
        queue("999", "Canal inexistente");
        new ApiConnector(app).syncChatMessages();
        await(() -> SugarRecord.count(SyncChatMessages.class) == 0);

        SyncChatMessages kept = queue("1", "Sem sinal");
        String api = System.getProperty("app.api.url");
        // The API address is pointed at a loopback port the stub does not serve. It is restored in
        // finally so that later requests reach the stub again.
        System.setProperty("app.api.url", "http://127.0.0.1:9/api/v1");
        try {
            new ApiConnector(app).syncChatMessages();
        } finally {
            System.setProperty("app.api.url", api);
        }
        // A failed connection must keep the row and leave its flag as "notup" so that a later sync
        // retries it.
        await(() -> "notup".equals(SugarRecord.findById(SyncChatMessages.class, kept.getId()).getFlagUpload()));
    }

    // ---- job 5: live messages, typing, removal

    @Test
    public void liveMessageIsStoredOnceShownAndNotifiedWhenItsConversationIsClosed() throws Exception {
        login();
        startChat();
        ChatConversation c = open("1", "Central");
        int before = rows(c, R.id.messagesList).size();

        String id = post(MARIANA, "1", "{\"type\":\"text\",\"body\":\"Chegou a nota fiscal\"}");
        // The live message adds exactly one row to the open conversation of its channel.
        await(() -> rows(c, R.id.messagesList).size() == before + 1);
        assertEquals("Chegou a nota fiscal", text(rows(c, R.id.messagesList).get(0).itemView, R.id.messageText));
        // Stored once by its cloud id, even though it could arrive by both socket and sync.
        assertEquals(1, SugarRecord.count(Texto.class, "id_cloud = ?", new String[]{id}));

        post(MARIANA, "2", "{\"type\":\"text\",\"body\":\"Todos na base às 18h\"}");
        // A message on channel 2 while channel 1 is open raises a notification. The tests look it
        // up with the channel's number as the notification id.
        await(() -> notification(2) != null);
        assertEquals("Todos na base às 18h", shadowOf(notification(2)).getContentText());
        // The open conversation of the other channel gains no row.
        assertEquals(before + 1, rows(c, R.id.messagesList).size());

        // the tap opens Principal, which opens the list, which opens the conversation
        Intent tap = shadowOf(notification(2).contentIntent).getSavedIntent();
        ActivityController<Principal> principal = Robolectric.buildActivity(Principal.class).setup();
        principal.newIntent(tap);
        Intent toChat;
        // Started intents are drained until the one for Chat. If none is found, toChat becomes
        // null and the loop throws.
        do toChat = shadowOf(principal.get()).getNextStartedActivity();
        while (!Chat.class.getName().equals(toChat.getComponent().getClassName()));
        Chat chat = Robolectric.buildActivity(Chat.class, toChat).setup().get();
        Intent conversation = shadowOf(chat).getNextStartedActivity();
        assertEquals("2", conversation.getStringExtra("dialog_id"));
        assertEquals("Motoristas", conversation.getStringExtra("dialog_title"));
        // Opening the conversation from the notification must cancel it.
        assertEquals(null, notification(2));
    }

    @Test
    public void typingShowsInTheToolbarAndARemovedMembersConversationCloses() throws Exception {
        login();
        startChat();
        ChatConversation c = open("1", "Central");
        // Registering makes onSubscriberException collect any exception thrown by a subscriber in
        // this test.
        EventBus.getDefault().register(this);
        Toolbar toolbar = c.findViewById(R.id.toolbar);
        whisper(CH1, "isTyping");
        // The isTyping whisper must set the toolbar subtitle to the member's name with the typing
        // suffix, and stopTyping must clear it.
        await(() -> "Mariana Souza está digitando...".equals(String.valueOf(toolbar.getSubtitle())));
        whisper(CH1, "stopTyping");
        await(() -> String.valueOf(toolbar.getSubtitle()).isEmpty());

        // a new channel posts refreshChatConversation with no detail to the open conversation
        String added = rest(MARIANA, "POST", "/chat/channels", "{\"type\":\"group\",\"friendly_name\":\"Plantão\",\"users\":[1]}")
                .getJSONObject("channel").getString("id");
        await(() -> SugarRecord.count(Canal.class, "id_cloud = ?", new String[]{added}) == 1);
        // Posted events are run before failures is checked, so an exception thrown from them is
        // collected first.
        ShadowLooper.idleMainLooper();
        assertEquals(new ArrayList<>(), failures);
        // A refresh with no detail must leave the open conversation running.
        assertFalse(c.isFinishing());

        ChatConversation other = open(added, "Plantão");
        marianaListens("private-account.1.chat.channel." + added);
        ((EditText) other.findViewById(R.id.messageInput)).setText("o");
        // Typing one character in the new channel must emit exactly one client-isTyping event on
        // that channel.
        await(() -> heard("client-isTyping private-account.1.chat.channel." + added).size() == 1);
        rest(MARIANA, "DELETE", "/chat/channels/" + added + "/users/1", null);
        // Removing user 1 from the channel must close its open conversation.
        await(other::isFinishing);
    }

    // ---- helpers

    void login() throws Exception {
        new ApiConnector(app).login("carlos@exemplo.com.br", "senha123");
        // Login counts as done once both channels exist and every server message of channels 1 and
        // 2 has been stored locally.
        await(() -> SugarRecord.count(Canal.class) == 2 && SugarRecord.count(Texto.class) == serverMessages());
    }

    /** GPSService starts the chat; Mariana, already in the general room, sees Carlos join it. */
    void startChat() throws Exception {
        // The member listens on channels 1 and 2 first. Creating GPSService then starts the chat,
        // and the wait ends when a presence event shows user 1.
        marianaListens(CH1, "private-account.1.chat.channel.2");
        services.add(Robolectric.buildService(GPSService.class).create());
        await(() -> heard("presence:").toString().contains("\"user_id\":\"1\""));
    }

    static int serverMessages() {
        // The server's shared db is read while holding the StubServer class lock.
        synchronized (StubServer.class) {
            int n = 0;
            for (int i = 0; i < StubServer.db.optJSONArray("messages").length(); i++)
                if ("1 2".contains(StubServer.db.optJSONArray("messages").optJSONObject(i).optString("chat_channel_id"))) n++;
            return n;
        }
    }

    void marianaListens(String... channels) throws Exception {
        // The socket and its handlers are created once per test. Later calls only add
        // subscriptions.
        if (mariana == null) {
            mariana = IO.socket(System.getProperty("app.socket.url"));
            for (String ev : new String[]{"chat.message.received", "client-isTyping", "presence:subscribed", "presence:joining"})
                mariana.on(ev, a -> heard.add(ev + " " + a[0] + " " + (a.length > 1 ? a[1] : "")));
            mariana.connect();
        }
        // Old subscription acknowledgements are dropped, so the wait below only ends on a new one.
        heard.removeIf(h -> h.startsWith("presence:subscribed"));
        for (String ch : channels) subscribe(ch);
        subscribe(GENERAL); // answered after the ones before
        await(() -> !heard("presence:subscribed").isEmpty());
    }

    void subscribe(String ch) throws Exception {
        // The member's key is sent as an auth header so the server admits it to private and
        // presence channels.
        mariana.emit("subscribe", new JSONObject().put("channel", ch)
                .put("auth", new JSONObject().put("headers", new JSONObject().put("Authorization", MARIANA))));
    }

    void whisper(String ch, String event) throws Exception {
        // The whisper carries the sender id 2 and a name, which the app shows in the typing
        // subtitle.
        mariana.emit("client event", new JSONObject().put("channel", ch).put("event", "client-" + event)
                .put("data", new JSONObject().put("id", 2).put("name", "Mariana Souza")));
    }

    List<String> heard(String prefix) {
        // Returns a snapshot of the entries starting with the prefix, in arrival order.
        List<String> l = new ArrayList<>();
        for (String h : heard) if (h.startsWith(prefix)) l.add(h);
        return l;
    }

    static String post(String key, String channel, String body) throws Exception {
        // Returns the id the server assigned to the posted message.
        return rest(key, "POST", "/chat/channels/" + channel + "/messages", body).getJSONObject("message").getString("id");
    }

    static JSONObject rest(String key, String method, String path, String body) throws Exception {
        // A new connection is opened for each call. For an error status, getInputStream throws
        // IOException, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", key);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        // Every response body is parsed as a JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    static SyncChatMessages queue(String channel, String body) {
        SyncChatMessages m = new SyncChatMessages();
        // The message id is a fixed value, so rows queued with this helper share it.
        m.setMessageId("500");
        m.setBody(body);
        m.setType("text");
        m.setChannelId(channel);
        m.setFlagUpload("notup");
        // The key is taken from the logged-in user, so login must have run first.
        m.setUserApiKey(MyApplicationClass.usuario.getApiKey());
        m.save();
        return m;
    }

    ChatConversation open(String id, String title) {
        Intent i = new Intent(app, ChatConversation.class).putExtra("dialog_id", id).putExtra("dialog_title", title);
        // setup takes the activity through create, start and resume with the channel id and title
        // as extras.
        return Robolectric.buildActivity(ChatConversation.class, i).setup().get();
    }

    static Canal channel(String id) {
        // get(0) throws if no stored channel has the id.
        return SugarRecord.find(Canal.class, "id_cloud = ?", id).get(0);
    }

    static Notification notification(int id) {
        // Null when no notification with this id is posted, or when it has been cancelled.
        return shadowOf(MyApplicationClass.notificationManager).getNotification(id);
    }

    /** Every row of the list, laid out at once. */
    static List<RecyclerView.ViewHolder> rows(Activity a, int list) {
        // The looper is drained first so adapter updates posted from callbacks are already
        // applied.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = a.findViewById(list);
        // A fixed 1000 by 50000 size is laid out so that every row is bound.
        // findViewHolderForAdapterPosition returns null for any position left out of the layout.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 50000);
        List<RecyclerView.ViewHolder> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) l.add(rv.findViewHolderForAdapterPosition(i));
        return l;
    }

    static int indexOf(List<RecyclerView.ViewHolder> rows, Class<?> holder, String text) {
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).getClass() == holder && (text == null || text.equals(text(rows.get(i).itemView, R.id.messageText)))) return i;
        return -1;
    }

    static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 150 times at 100 ms, about 15 seconds, draining the main looper between
        // checks so UI callbacks run.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Fails with no message if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void directChannelWithoutStoredMembersIsListedUnderItsOwnName() throws Exception {
        // No login runs here, so the stored channel has no members. The list must then fall back
        // to the channel's own name.
        directChannel("77", "Direto");
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        assertEquals("Direto", text(rows(chat, R.id.dialogsList).get(0).itemView, R.id.dialogName));
    }

    @Test
    public void notificationOfADirectChannelWithoutStoredMembersOpensItsConversation() throws Exception {
        directChannel("77", "Direto");
        // These extras make Chat forward straight to the conversation of the given channel.
        Intent tap = new Intent(app, Chat.class).putExtra("chatNotification", true).putExtra("chatChannelId", "77");
        Chat chat = Robolectric.buildActivity(Chat.class, tap).setup().get();
        assertEquals("Direto", shadowOf(chat).getNextStartedActivity().getStringExtra("dialog_title"));
    }

    @Test
    public void leavingTheConversationWhileRecordingCancelsTheRecording() throws Exception {
        login();
        ActivityController<ChatConversation> c = Robolectric.buildActivity(ChatConversation.class,
                new Intent(app, ChatConversation.class).putExtra("dialog_id", "1").putExtra("dialog_title", "Central")).setup();
        c.get().findViewById(R.id.messageSendButton).performClick();
        // The path is read from the AudioRecorder singleton once recording has started.
        File recording = new File(AudioRecorder.getInstance().getAudioFilePath());
        await(recording::exists);
        // Leaving through pause, stop and destroy must delete the partial recording.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(recording.exists());
    }

    static void directChannel(String id, String name) {
        // Only the id, type and name are stored, with no member rows.
        Canal canal = new Canal();
        canal.setIdCloud(id);
        canal.setType("direct");
        canal.setFriendlyName(name);
        canal.save();
    }
}
