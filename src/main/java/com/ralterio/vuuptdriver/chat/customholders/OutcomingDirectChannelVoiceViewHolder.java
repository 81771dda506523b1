/*
 * Shows an outgoing voice message in a direct channel by pointing an AudioSensei player at the
 * message's audio URL after the library binds the text part; unlike the incoming voice holders it
 * keeps the player's own colours.
 */
package com.ralterio.vuuptdriver.chat.customholders;

import android.view.View;

import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.ralterio.vuuptdriver.R;

import model.MessageItem;

public class OutcomingDirectChannelVoiceViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<MessageItem> {
    AudioSenseiPlayerView audioPlayer;
    /**
     * Leaves audioPlayer unset while onBind uses it, so binding needs the payload constructor.
     */
    public OutcomingDirectChannelVoiceViewHolder(View itemView) {
        super(itemView);
    }

    public OutcomingDirectChannelVoiceViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        audioPlayer = itemView.findViewById(R.id.audioPlayer);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
        // The message must carry audio; the player is retargeted on each bind because holders are
        // reused.
        audioPlayer.setAudioTarget(message.getAudio().getUrl());
    }
}
