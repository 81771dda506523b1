/*
 * Shows an incoming image message in a direct channel; the constructor and onBind pass straight to
 * the chat library's incoming image holder and add nothing.
 */
package com.ralterio.vuuptdriver.chat.customholders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

import model.MessageItem;

public class IncomingDirectChannelImageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<MessageItem> {

    public IncomingDirectChannelImageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}
