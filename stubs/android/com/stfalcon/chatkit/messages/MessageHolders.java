// Stand-in for chatkit (com.stfalcon.chatkit, not served): the row types of a message list. A message with
// an image URL takes the image rows; otherwise the first registered content type whose checker accepts it;
// otherwise the text rows. Holders are built with their (View, Object) constructor, else with (View).
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralterio.vuuptdriver.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.List;

public class MessageHolders {

    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static class ContentType {
        final byte type;
        final Class[] holders;
        final int[] layouts;
        final ContentChecker checker;

        ContentType(byte type, Class in, int inLayout, Class out, int outLayout, ContentChecker checker) {
            this.type = type;
            this.holders = new Class[]{in, out};
            this.layouts = new int[]{inLayout, outLayout};
            this.checker = checker;
        }
    }

    // 0: text, 1: image, then the registered content types; view type = index * 2 + (outgoing ? 1 : 0).
    private final List<ContentType> types = new ArrayList<>();

    public MessageHolders() {
        types.add(new ContentType((byte) 0, IncomingTextMessageViewHolder.class, R.layout.item_incoming_text_message,
                OutcomingTextMessageViewHolder.class, R.layout.item_outcoming_text_message, null));
        // Both image rows use IncomingImageMessageViewHolder here, whereas chatkit builds outgoing
        // image rows with its own OutcomingImageMessageViewHolder.
        types.add(new ContentType((byte) 0, IncomingImageMessageViewHolder.class, R.layout.item_incoming_image_message,
                IncomingImageMessageViewHolder.class, R.layout.item_outcoming_image_message, null));
    }

    public MessageHolders setIncomingTextLayout(int layout) {
        types.get(0).layouts[0] = layout;
        return this;
    }

    public MessageHolders setIncomingTextHolder(Class<? extends BaseMessageViewHolder> holder) {
        types.get(0).holders[0] = holder;
        return this;
    }

    /**
     * This stub accepts any type byte, including 0. Chatkit rejects a content type of 0 with an
     * IllegalArgumentException.
     */
    public MessageHolders registerContentType(byte type, Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
                                              ContentChecker checker) {
        types.add(new ContentType(type, incomingHolder, incomingLayout, outcomingHolder, outcomingLayout, checker));
        return this;
    }

    public MessageHolders registerContentType(byte type, Class<? extends BaseMessageViewHolder> holder, int incomingLayout,
                                              int outcomingLayout, ContentChecker checker) {
        return registerContentType(type, holder, incomingLayout, holder, outcomingLayout, checker);
    }

    int getViewType(IMessage message, String senderId) {
        int index = 0;
        if (message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null) {
            index = 1;
        } else {
            for (int i = 2; i < types.size() && index == 0; i++)
                if (types.get(i).checker.hasContentFor(message, types.get(i).type)) index = i;
        }
        return index * 2 + (message.getUser().getId().equals(senderId) ? 1 : 0);
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        ContentType type = types.get(viewType / 2);
        Class holderClass = type.holders[viewType % 2];
        View view = LayoutInflater.from(parent.getContext()).inflate(type.layouts[viewType % 2], parent, false);
        BaseMessageViewHolder holder;
        try {
            try {
                holder = (BaseMessageViewHolder) holderClass.getConstructor(View.class, Object.class).newInstance(view, null);
            } catch (NoSuchMethodException e) {
                holder = (BaseMessageViewHolder) holderClass.getConstructor(View.class).newInstance(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + holderClass, e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    /** Fills messageText, messageTime and the avatar (messageUserAvatar) where the row has them. */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected Object payload;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public void onBind(MESSAGE message) {
            TextView text = itemView.findViewById(R.id.messageText);
            if (text != null) text.setText(message.getText());
            TextView time = itemView.findViewById(R.id.messageTime);
            if (time != null && message.getCreatedAt() != null)
                time.setText(DateFormat.format("HH:mm", message.getCreatedAt()));
            loadImage(itemView.findViewById(R.id.messageUserAvatar), message.getUser().getAvatar());
        }

        void loadImage(ImageView view, String url) {
            if (view != null && imageLoader != null && url != null && !url.isEmpty())
                imageLoader.loadImage(view, url, payload);
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /** Also serves the outgoing image rows (their layout has no avatar). */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            loadImage(itemView.findViewById(R.id.image), message.getImageUrl());
        }
    }
}
