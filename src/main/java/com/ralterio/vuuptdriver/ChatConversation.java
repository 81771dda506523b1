/*
 * Shows one chat channel: it loads the channel's stored messages from the local Sugar ORM tables
 * into a chatkit list, and lets the user send text, camera or gallery images, and recorded voice
 * notes. Outgoing messages are not sent from here. Each one is saved as a SyncChatMessages row
 * flagged "notup" with a local id from nextMessageId, and is shown at once. Incoming messages,
 * typing notices and the recording timer arrive as EventBus LabelItem events, which onEvento
 * handles while the activity is started. Typing and recording state goes to other members through
 * emitChatEvent over the channel's socket connection, so channel must be loaded in onCreate before
 * any of these events fire.
 */
package com.ralterio.vuuptdriver;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.rygelouv.audiosensei.player.AudioSenseiListObserver;
import com.rygelouv.audiosensei.recorder.AudioRecorder;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.ralterio.vuuptdriver.chat.customholders.IncomingDirectChannelImageViewHolder;
import com.ralterio.vuuptdriver.chat.customholders.IncomingDirectChannelVoiceViewHolder;
import com.ralterio.vuuptdriver.chat.customholders.IncomingGroupChannelMessageViewHolder;
import com.ralterio.vuuptdriver.chat.customholders.IncomingGroupChannelVoiceViewHolder;
import com.ralterio.vuuptdriver.chat.customholders.OutcomingDirectChannelVoiceViewHolder;
import com.ralterio.vuuptdriver.chat.customholders.OutcomingGroupChannelVoiceViewHolder;
import com.ralterio.vuuptdriver.chat.entidades.Canal;
import com.ralterio.vuuptdriver.chat.entidades.Media;
import com.ralterio.vuuptdriver.chat.entidades.Pessoa;
import com.ralterio.vuuptdriver.chat.entidades.Texto;
import com.ralterio.vuuptdriver.entidades.SyncChatMessages;
import com.ralterio.vuuptdriver.servicos.AddGallery;
import com.ralterio.vuuptdriver.servicos.AddPhotoCameraX;

import model.ChatUser;
import model.MessageItem;

import app.api.AppUtils;
import app.api.LabelItem;

import socket.SocketCallback;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConversation extends androidx.appcompat.app.AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Stored Canal row for channelId, set in onCreate. emitChatEvent reads its cloud id to find
     * the socket connection.
     */
    private Canal channel;
    private MessagesListAdapter<MessageItem> messagesAdapter;
    private ChatUser currentUser;
    /**
     * Cloud id of the channel, taken from the "dialog_id" extra. It filters every message query
     * and is stamped on each sync row.
     */
    private String channelId;
    /**
     * Keys for the chatkit custom content types. contentChecker matches them by the literals 1 and
     * 2, so changing a value here means changing that switch too.
     */
    final byte voiceContentType = 1;
    final byte imageContentType = 2;
    private Context context;
    /**
     * Timer thread of the current recording. The recording dialog's dismiss listener interrupts
     * it, which ends its loop.
     */
    private Thread recordingThread;
    private dialogs.CustomDialog.Builder recordingDialog;
    /**
     * Label inside the recording dialog, updated by onEvento from "timer" events. It is assigned
     * when a recording starts.
     */
    public TextView timerView;
    /**
     * The stop button sets this before it dismisses the dialog, so the dismiss listener keeps the
     * recorded file instead of cancelling it. It is reset at each new recording.
     */
    private boolean audioSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);
        context = this;

        AudioSenseiListObserver.getInstance().observeList(getLifecycle());
        // The launching intent must carry both the "dialog_id" and "dialog_title" extras.
        this.channelId = getIntent().getExtras().getString("dialog_id");
        String channelTitle = getIntent().getExtras().getString("dialog_title");

        // Built from the logged-in usuario. The adapter compares this id with each message's
        // sender id to place messages as outgoing.
        currentUser = new ChatUser(MyApplicationClass.usuario.getIdCloud(), MyApplicationClass.usuario.getName(),
                MyApplicationClass.usuario.getPhotoUrl(), true);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(channelTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loads the channel's messages newest first. The cast makes ids sort as numbers, so "100"
        // ranks above "99" instead of below it as text would.
        List<Texto> messages = com.orm.SugarRecord.find(
                Texto.class,
                "chat_channel_id = ?",
                new String[]{channelId},
                null,
                "cast (id_cloud as integer) desc",
                null
        );
        ArrayList<MessageItem> list = new ArrayList<MessageItem>();
        for (Texto chat : messages) {
            // Every message's sender must have a stored Pessoa row; get(0) takes the first match.
            Pessoa p = com.orm.SugarRecord.find(
                    Pessoa.class,
                    "id_cloud = ?",
                    chat.getSenderId()).get(0);

            ChatUser u = new ChatUser(p.getIdCloud(), p.getName(), p.getPhotoUrl(), true);
            Date d = AppUtils.parseUtcDate(chat.getCreatedAt());


            // A media message yields one item per image or audio Media row, all sharing the
            // message's cloud id. Media types that start with neither "image" nor "audio" add
            // nothing.
            if (chat.getType().equals("media")) {
                List<Media> medias = com.orm.SugarRecord.find(Media.class,
                        "chat_message_id = ?", chat.getIdCloud());
                for (Media md : medias) {
                    if (md.getType().startsWith("image")) {
                        MessageItem.ImageAttachment imageAttachment = new MessageItem.ImageAttachment(md.getUrlFull());
                        MessageItem message = new MessageItem(chat.getIdCloud(), u, chat.getBody(), d);
                        message.setImage(imageAttachment);
                        list.add(message);
                    } else if (md.getType().startsWith("audio")) {
                        MessageItem.AudioAttachment audioAttachment = new MessageItem.AudioAttachment(md.getUrlFull(), 6);
                        MessageItem message = new MessageItem(chat.getIdCloud(), u, chat.getBody(), d);
                        message.setAudio(audioAttachment);
                        list.add(message);

                    }
                }
            }

            // Any message with a body, media or not, also gets a plain text item. A captioned
            // image therefore shows as two entries, while a media message with a null body shows
            // only its attachments.
            if (chat.getBody() != null)
                list.add(new MessageItem(chat.getIdCloud(), u, chat.getBody(), d));

        }

        MessagesList messagesList = findViewById(R.id.messagesList);
        // The channel row must exist; its type chooses the view holders below.
        channel = com.orm.SugarRecord.find(Canal.class,
                "id_cloud = ?", channelId).get(0);
        Picasso picasso = AppUtils.buildPicasso(getApplicationContext());
        // Tells chatkit whether a message has content of a registered type. Type 1 needs an audio
        // attachment and type 2 an image. Any other type returns false, so such messages are not
        // drawn with these custom holders.
        MessageHolders.ContentChecker<MessageItem> contentChecker = new MessageHolders.ContentChecker<MessageItem>() {
            @Override
            public boolean hasContentFor(MessageItem message, byte type) {

                switch (type) {
                    case 1:
                        if (message.getAudio() != null)
                            return true;
                        break;
                    case 2:
                        if (message.getImage() != null)
                            return true;
                        break;
                    default:
                        return false;
                }

                return false;
            }

        };


        // Any channel type other than "direct" is treated as a group. Groups get a custom incoming
        // text holder and the group voice holders; both branches share the same image
        // registration.
        if (!channel.getType().equals("direct")) {
            MessageHolders messageHolders = new MessageHolders();
            messageHolders.setIncomingTextLayout(R.layout.item_incoming_group_text_message);
            messageHolders.setIncomingTextHolder(IncomingGroupChannelMessageViewHolder.class);
            messageHolders.registerContentType(
                    voiceContentType,
                    IncomingGroupChannelVoiceViewHolder.class,
                    R.layout.item_incoming_group_audio_message,
                    OutcomingGroupChannelVoiceViewHolder.class,
                    R.layout.item_outcoming_group_audio_message, contentChecker);

            // One holder class is given for both directions of image messages, each direction with
            // its own layout.
            messageHolders.registerContentType(
                    imageContentType,
                    IncomingDirectChannelImageViewHolder.class,
                    R.layout.item_incoming_image_message,
                    R.layout.item_outcoming_image_message,
                    contentChecker);
            // A url starting with "/storage" is loaded from disk as a File, and anything else is
            // loaded as a URL. Locally saved image paths can therefore display before any upload.
            messagesAdapter = new MessagesListAdapter<MessageItem>(currentUser.getId(), messageHolders, new ImageLoader() {
                @Override
                public void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload) {
                    if (url.startsWith("/storage")) {
                        File f = new File(url);
                        picasso.load(f).into(imageView);
                    } else {
                        picasso.load(url).into(imageView);
                    }

                }
            });
        } else {
            MessageHolders messageHolders = new MessageHolders();
            messageHolders.registerContentType(
                    voiceContentType,
                    IncomingDirectChannelVoiceViewHolder.class,
                    R.layout.item_incoming_direct_audio_message,
                    OutcomingDirectChannelVoiceViewHolder.class,
                    R.layout.item_outcoming_direct_audio_message, contentChecker);

            messageHolders.registerContentType(
                    imageContentType,
                    IncomingDirectChannelImageViewHolder.class,
                    R.layout.item_incoming_image_message,
                    R.layout.item_outcoming_image_message,
                    contentChecker);
            messagesAdapter = new MessagesListAdapter<MessageItem>(currentUser.getId(), messageHolders, new ImageLoader() {
                @Override
                public void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload) {
                    if (url.startsWith("/storage")) {
                        File f = new File(url);
                        picasso.load(f).into(imageView);
                    } else {
                        picasso.load(url).into(imageView);
                    }
                }
            });
        }
        // The adapter keeps the newest items at the start, where addToStart inserts. The list is
        // already newest first, so it is appended without reversing.
        messagesList.setAdapter(messagesAdapter);
        messagesAdapter.addToEnd(list, false);

        MessageInput input = findViewById(R.id.input);
        // Typing changes are only announced to other members; nothing is stored.
        input.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {
                emitChatEvent("isTyping");
            }

            @Override
            public void onStopTyping() {
                emitChatEvent("stopTyping");
            }
        });


        input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // Option 0 is the camera and 1 the gallery. Each maps to an origin string, which
                // checkAttachmentPermission turns into permission request code 1 or 2.
                final CharSequence[] items = {getString(R.string.camera), getString(R.string.gallery)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Not cancelable, so the dialog closes only through a choice or the negative
                // button, and that button does nothing beyond closing it.
                builder.setCancelable(false).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        switch (option) {
                            case 0:
                                checkAttachmentPermission("clickAddPhoto");
                                break;
                            case 1:
                                checkAttachmentPermission("clickAddGallery");
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();

            }
        });
        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {

                // The local id is taken before the sync row is saved, so this row becomes the
                // newest pending entry for the channel.
                int messageId = nextMessageId();

                // The timestamp goes through a UTC string, so local items carry the same kind of
                // date as items parsed from stored rows.
                Date d = AppUtils.parseUtcDate(AppUtils.nowUtc());
                MessageItem message = new MessageItem(String.valueOf(messageId), currentUser, String.valueOf(input), d);

                // The saved row, flagged "notup", is the only record of the outgoing message kept
                // here; the list item added below is for display only.
                SyncChatMessages sync = new SyncChatMessages();
                sync.setMessageId(String.valueOf(messageId));
                sync.setBody(message.getText());
                sync.setType("text");
                sync.setChannelId(channelId);
                sync.setFlagUpload("notup");
                sync.setUserApiKey(MyApplicationClass.usuario.getApiKey());
                sync.save();

                messagesAdapter.addToStart(message, true);

                // Returning true tells chatkit the input was accepted, which clears the field.
                return true;
            }


            @Override
            public boolean onSimpleClick() {
                // Each press starts a fresh recording. Resetting the flag means a dialog closed
                // without pressing stop cancels the recording.
                audioSent = false;
                recordingDialog = new dialogs.CustomDialog.Builder(context);
                View dialogLayout = getLayoutInflater().inflate(R.layout.recording_dialog, null);
                timerView = dialogLayout.findViewById(R.id.timer);

                recordingDialog.setView(dialogLayout)
                        .setCancelable(false)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //Chamar emiter ao cancelar gravação
                                emitChatEvent("stopRecording");

                                // Only an unsent recording is cancelled. After stop, the file is
                                // kept because the saved sync row points at it.
                                if (!audioSent) {
                                    AudioRecorder.getInstance().cancelRecording();
                                }


                                // Interrupting wakes the timer thread from its sleep with
                                // InterruptedException, which breaks its loop.
                                recordingThread.interrupt();

                            }
                        })
                        .setDuration(200)
                        .show();

                // Ticks once a second and posts the elapsed time as a "timer" LabelItem. onEvento
                // then writes it to timerView on the main thread, because this background thread
                // does not touch views itself.
                recordingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int minutes = 0;
                        int seconds = 0;


                        while (true) {
                            try {
                                Thread.sleep(1000);
                                seconds++;
                                if (seconds == 60) {
                                    minutes++;
                                    seconds = 0;
                                }
                                // Seconds below ten get a leading zero. After 65 ticks minutes is
                                // 1 and seconds is 5, giving "1:05". At 60 seconds the counter
                                // rolls over to the next minute.
                                if (seconds < 10) {
                                    EventBus.getDefault()
                                            .post(new LabelItem("timer", String.valueOf(minutes) + ":0" + String.valueOf(seconds)));
                                } else {
                                    EventBus.getDefault()
                                            .post(new LabelItem("timer", String.valueOf(minutes) + ":" + String.valueOf(seconds)));
                                }

                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                });

                recordingThread.start();

                //Emitir a mensagem que está gravando
                emitChatEvent("isRecording");

                // Each recording gets a random UUID as its file name, so each has its own file.
                AudioRecorder
                        .builder()
                        .setActivity(((ChatConversation) context))
                        .setFileName(UUID.randomUUID().toString())
                        .setFormat(2)
                        .start();

                Button stop = dialogLayout.findViewById(R.id.stop);
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The recording is stopped before its path is read. audioSent is then set
                        // before the dialog is dismissed, so the dismiss listener keeps the file.
                        emitChatEvent("stopRecording");
                        AudioRecorder.getInstance().stopRecording();

                        int messageId = nextMessageId();
                        String audio = AudioRecorder.getInstance().getAudioFilePath();

                        MessageItem.AudioAttachment audioAttachment = new MessageItem.AudioAttachment(audio, 99);
                        Date d = AppUtils.parseUtcDate(AppUtils.nowUtc());
                        MessageItem message = new MessageItem(String.valueOf(messageId), currentUser, "", d);
                        message.setAudio(audioAttachment);

                        SyncChatMessages sync = new SyncChatMessages();
                        sync.setMessageId(String.valueOf(messageId));
                        // For audio, the sync body is the local file path rather than text.
                        sync.setBody(message.getAudio().getUrl());
                        sync.setType("media");
                        sync.setSubType("audio");
                        sync.setChannelId(channelId);
                        sync.setFlagUpload("notup");
                        sync.setUserApiKey(MyApplicationClass.usuario.getApiKey());
                        sync.save();

                        messagesAdapter.addToStart(message, true);
                        audioSent = true;
                        // Dismissing fires the listener above, which also emits stopRecording and
                        // interrupts the timer thread.
                        recordingDialog.dismiss();

                    }
                });
                return true;
            }
        });


    }


    /**
     * Runs on the main thread, so it may update the toolbar and timerView. Events arrive only
     * between onStart and onStop, while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem item) {
        // For refreshChatConversation, the detail is either a message cloud id or "user_removed",
        // which closes the screen.
        if (item.label.equals("refreshChatConversation")) {
            if ("user_removed".equals(item.detail))
                finish();

            try {
                // Looks up the message within this channel only. When no row matches, get(0)
                // throws and the catch below drops the event.
                Texto chat = com.orm.SugarRecord.find(Texto.class,
                        "id_cloud = ? and chat_channel_id = ?",
                        new String[]{item.detail, channelId},
                        null,
                        null,
                        null).get(0);

                Pessoa p = com.orm.SugarRecord.find(
                        Pessoa.class,
                        "id_cloud = ?",
                        chat.getSenderId()).get(0);

                ChatUser u = new ChatUser(p.getIdCloud(), p.getName(), p.getPhotoUrl(), true);
                Date d = AppUtils.parseUtcDate(chat.getCreatedAt());


                // Unlike the initial load, the text item is added first and the media items after
                // it. Since each addToStart goes ahead of the previous one, the media items end up
                // before the text item in the adapter.
                if (chat.getBody() != null) {
                    MessageItem message = new MessageItem(chat.getIdCloud(), u, chat.getBody(), d);
                    messagesAdapter.addToStart(message, true);
                }

                if (chat.getType().equals("media")) {
                    List<Media> medias = com.orm.SugarRecord.find(Media.class,
                            "chat_message_id = ?", chat.getIdCloud());
                    for (Media md : medias) {
                        if (md.getType().startsWith("image")) {
                            MessageItem.ImageAttachment imageAttachment = new MessageItem.ImageAttachment(md.getUrlFull());
                            MessageItem message = new MessageItem(chat.getIdCloud(), u, chat.getBody(), d);
                            message.setImage(imageAttachment);

                            messagesAdapter.addToStart(message, true);
                        } else if (md.getType().startsWith("audio")) {
                            MessageItem.AudioAttachment audioAttachment = new MessageItem.AudioAttachment(md.getUrlFull(), 6);
                            MessageItem message = new MessageItem(chat.getIdCloud(), u, chat.getBody(), d);
                            message.setAudio(audioAttachment);
                            messagesAdapter.addToStart(message, true);


                        }
                    }
                }
            } catch (Exception e) {

            }
        }


        // isTyping carries the channel id in extra and the user name in detail, while stopTyping
        // carries the channel id in detail. Events for other channels are ignored.
        if (item.label.equals("isTyping")) {
            String eid = item.extra;
            String ename = item.detail;

            try {
                if (eid.equals(channelId)) {
                    toolbar.setSubtitle(ename + " " + getResources().getString(R.string.typing_indicator));
                }
            } catch (Exception e) {
            }
        } else if (item.label.equals("stopTyping")) {
            String eid = item.detail;

            try {
                if (eid.equals(channelId)) {
                    toolbar.setSubtitle("");
                }
            } catch (Exception e) {
            }
        } else if (item.label.equals("timer")) {


            // timerView is assigned when a recording starts, and that is also when timer events
            // begin.
            timerView.setText(item.detail);

        }

    }

    /**
     * Builds a local id for an outgoing message. The base is the last pending sync row's id for
     * the channel if any exist, otherwise the highest stored cloud id, otherwise 100; then 100 is
     * added in every case. With no rows it returns 200; with a highest cloud id of 57 and nothing
     * pending it returns 157. The ids used must parse as integers.
     */
    private int nextMessageId() {
        List<SyncChatMessages> pendingMessages = com.orm.SugarRecord.find(SyncChatMessages.class,
                "channel_id = ?", channelId);

        int messageId;

        // Pending rows take priority over stored messages. Each new unsent message therefore steps
        // 100 past the message id of the last pending row the query returns.
        if (pendingMessages.size() > 0) {
            messageId = Integer.valueOf(pendingMessages.get(pendingMessages.size() - 1).getMessageId());
        } else {
            List<Texto> messages = com.orm.SugarRecord.find(
                    Texto.class,
                    "chat_channel_id = ?",
                    new String[]{channelId},
                    null,
                    "cast (id_cloud as integer) desc",
                    null
            );
            if (messages.size() == 0)
                messageId = 100;
            else
                messageId = Integer.valueOf(messages.get(0).getIdCloud());
        }
        messageId += 100;
        return messageId;
    }

    /**
     * Sends eventName with an {id, name} payload on the socket connection stored under this
     * channel's cloud id. Any failure, such as no connection for the channel, is swallowed, so
     * these notices are best effort, and the reply callback does nothing.
     */
    private void emitChatEvent(String eventName) {

        try {
            JSONObject userName = new JSONObject();
            try {
                userName.put("id", MyApplicationClass.usuario.getIdCloud());
                userName.put("name", currentUser.getName());
            } catch (JSONException e) {

            }
            MyApplicationClass.connectionsByName.get(channel.getIdCloud())
                    .emit(eventName, userName, new SocketCallback() {
                        @Override
                        public void call(Object... args) {

                        }
                    });

        } catch (Exception e) {

        }
    }

    /**
     * On API 23 and above it always requests the storage and camera permissions and returns,
     * leaving the action to onRequestPermissionsResult (code 1 is camera, 2 is gallery). Below API
     * 23, permissions are granted at install, so the camera or gallery opens at once.
     */
    @TargetApi(23)
    private void checkAttachmentPermission(String origin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permission = 0;
            if (origin.equals("clickAddPhoto")) {
                permission = 1;
            } else if (origin.equals("clickAddGallery")) {
                permission = 2;
            }
            List<String> permissionsToCheck = new ArrayList<String>();
            permissionsToCheck.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsToCheck.add(Manifest.permission.CAMERA);

            // The list always holds two permissions, so this branch always runs.
            if (permissionsToCheck.size() > 0) {
                requestPermissions(
                        permissionsToCheck.toArray(new String[permissionsToCheck.size()]),
                        permission
                );
                return;
            }

        } else {
            if (origin.equals("clickAddPhoto")) {
                openCamera();
            } else if (origin.equals("clickAddGallery")) {
                openGallery();
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // The first result belongs to the storage permission, since it is requested first. Request
        // codes other than 1 and 2 open nothing.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 1)
                openCamera();
            else if (requestCode == 2)
                openGallery();
        } else {
            Toast.makeText(this, getString(R.string.permission_locked_message), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code, not the request code, picks the case: 19 shows the no_image message,
        // and 20 carries the chosen paths in the "paths" extra.
        if (resultCode == 19) {
            Toast.makeText(context, getString(R.string.no_image), Toast.LENGTH_LONG).show();
        }

        if (resultCode == 20) {

            int messageId = nextMessageId();
            // Each path becomes its own image item and its own sync row, with the local path as
            // the sync body.
            for (String photoUrl : data.getExtras().getStringArrayList("paths")) {
                MessageItem.ImageAttachment imageAttachment = new MessageItem.ImageAttachment(photoUrl);

                Date d = AppUtils.parseUtcDate(AppUtils.nowUtc());
                MessageItem message = new MessageItem(String.valueOf(messageId), currentUser, "", d);
                message.setImage(imageAttachment);

                SyncChatMessages sync = new SyncChatMessages();
                sync.setMessageId(String.valueOf(messageId));
                sync.setBody(message.getImageUrl());
                sync.setType("media");
                sync.setSubType("image");
                sync.setChannelId(channelId);
                sync.setFlagUpload("notup");
                sync.setUserApiKey(MyApplicationClass.usuario.getApiKey());
                sync.save();

                messagesAdapter.addToStart(message, true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are handled only while the activity is
        // started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // A recording dialog still open is dismissed, so its listener cancels the recording and
        // stops the timer.
        if (recordingDialog != null) recordingDialog.dismiss();
        super.onDestroy();
    }

    private void openCamera() {
        Intent intent = new Intent(this, AddPhotoCameraX.class);
        intent.putExtra("origem", "chat");
        intent.putExtra("contadorAttPhoto", 100);
        // Camera and gallery both report back through onActivityResult, which tells the outcomes
        // apart by result code; the request codes 20 and 30 are not checked there.
        startActivityForResult(intent, 20);
    }

    private void openGallery() {
        Intent addGalleryIntent = new Intent(this, AddGallery.class);
        addGalleryIntent.putExtra("origem", "chat");
        startActivityForResult(addGalleryIntent, 30);
    }
}
