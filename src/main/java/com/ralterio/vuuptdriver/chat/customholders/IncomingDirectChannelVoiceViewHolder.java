/*
 * Shows an incoming voice message in a direct channel by loading the message's audio URL into an
 * AudioSensei player inside a text-message holder. The payload constructor looks up the player and
 * keeps the view's context. onBind then retargets the player and paints its container, chronometer
 * and status text with the incoming colours on every bind, since holders are reused across
 * messages.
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

public class IncomingDirectChannelVoiceViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {
    Context context;
    AudioSenseiPlayerView audioPlayer;

    /**
     * Leaves audioPlayer and context unset while onBind relies on both, so only the two-argument
     * constructor prepares the holder for binding.
     */
    public IncomingDirectChannelVoiceViewHolder(View itemView) {
        super(itemView);
    }

    public IncomingDirectChannelVoiceViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        audioPlayer = itemView.findViewById(R.id.audioPlayer);
        context = itemView.getContext();
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
        // Expects the message to carry audio; its URL becomes the player's source each time the
        // holder is bound.
        audioPlayer.setAudioTarget(message.getAudio().getUrl());
        View playerRootView = audioPlayer.getPlayerRootView();
        PausableChronometer chronometer = playerRootView.findViewById(R.id.playerChronometer);
        TextView statusTextView = playerRootView.findViewById(R.id.playerStatusTextView);
        RelativeLayout playerContainer = playerRootView.findViewById(R.id.playerContainer);

        playerContainer.setBackgroundColor(context.getResources().getColor(R.color.incomingBg));
        chronometer.setTextColor(context.getResources().getColor(R.color.incomingTextColor));
        statusTextView.setTextColor(context.getResources().getColor(R.color.incomingTextColor));
    }
}
