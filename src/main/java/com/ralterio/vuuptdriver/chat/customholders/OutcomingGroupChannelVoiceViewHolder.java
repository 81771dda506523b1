/*
 * Shows an outgoing voice message in a group channel the same way as the direct-channel one: after
 * the library's text binding, an AudioSensei player is pointed at the message's audio URL, with no
 * sender name or colour changes.
 */
package com.ralterio.vuuptdriver.chat.customholders;

import android.view.View;

import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.ralterio.vuuptdriver.R;

import model.MessageItem;

public class OutcomingGroupChannelVoiceViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<MessageItem> {
    AudioSenseiPlayerView audioPlayer;
    /**
     * Leaves audioPlayer unset while onBind depends on it, so only the payload constructor
     * prepares the holder.
     */
    public OutcomingGroupChannelVoiceViewHolder(View itemView) {
        super(itemView);
    }

    public OutcomingGroupChannelVoiceViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        audioPlayer = itemView.findViewById(R.id.audioPlayer);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
        // Requires audio on the message; setting the target on every bind keeps a reused holder
        // from playing the previous message.
        audioPlayer.setAudioTarget(message.getAudio().getUrl());
    }
}
