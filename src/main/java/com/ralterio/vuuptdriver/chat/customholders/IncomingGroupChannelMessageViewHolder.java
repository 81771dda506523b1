/*
 * Adds the sender's name to an incoming text message in a group channel: the payload constructor
 * finds the name view, and onBind fills it after the library binds the text.
 */
package com.ralterio.vuuptdriver.chat.customholders;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.ralterio.vuuptdriver.R;

import model.MessageItem;

/**
 * Custom message ViewHolder
 */
public class IncomingGroupChannelMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public TextView nameView;

    public IncomingGroupChannelMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        nameView = itemView.findViewById(R.id.nameView);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        // Requires the message to have a user, whose name replaces whatever the reused holder
        // showed before.
        nameView.setText(message.getUser().getName());
    }
}
