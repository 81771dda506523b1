/*
 * Shows an incoming voice message in a group channel. Like the direct-channel voice holder, it
 * points an AudioSensei player at the message's audio URL and applies the incoming colours, and it
 * also writes the sender's name. The payload constructor finds the name view and the player and
 * keeps the context, and onBind fills them after the library's text binding.
 */
package com.ralterio.vuuptdriver.chat.customholders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;
import com.rygelouv.audiosensei.player.PausableChronometer;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.ralterio.vuuptdriver.R;

import model.MessageItem;

/**
 * Custom message ViewHolder
 */
public class IncomingGroupChannelVoiceViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public TextView nameView;
    Context context;
    AudioSenseiPlayerView audioPlayer;

    /**
     * Sets none of the name view, player or context, all of which onBind uses, so only the payload
     * constructor readies the holder for binding.
     */
    public IncomingGroupChannelVoiceViewHolder(View itemView) {
        super(itemView);
    }

    public IncomingGroupChannelVoiceViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        nameView = itemView.findViewById(R.id.nameView);
        audioPlayer = itemView.findViewById(R.id.audioPlayer);
        context = itemView.getContext();
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
        // Needs both a user and an audio attachment on the message.
        nameView.setText(message.getUser().getName());
        audioPlayer.setAudioTarget(message.getAudio().getUrl());
        View playerRootView = audioPlayer.getPlayerRootView();
        PausableChronometer chronometer = playerRootView.findViewById(R.id.playerChronometer);
        TextView statusTextView = playerRootView.findViewById(R.id.playerStatusTextView);
        RelativeLayout playerContainer = playerRootView.findViewById(R.id.playerContainer);

        // Colours are reapplied on every bind, so a reused holder always shows the incoming
        // palette.
        playerContainer.setBackgroundColor(context.getResources().getColor(R.color.incomingBg));
        chronometer.setTextColor(context.getResources().getColor(R.color.incomingTextColor));
        statusTextView.setTextColor(context.getResources().getColor(R.color.incomingTextColor));
    }
}
