/*
 * Describes one channel for chatkit's dialog list. The IDialog getters return the values given to
 * the constructor, and getUsers and getUnreadCount add the member list and the unread count. The
 * fields are set once, but the users list is kept as passed, so later changes to that list show
 * through getUsers.
 */
package model;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

/**
 * One channel of the chat list: id, name, photo, members, last message and unread count.
 */
public class DialogItem implements IDialog<MessageItem> {
    private final String id;
    private final String name;
    private final String photo;
    private final ArrayList<ChatUser> users;
    private final MessageItem lastMessage;
    private final int unreadCount;

    public DialogItem(String id, String name, String photo, ArrayList<ChatUser> users, MessageItem lastMessage, int unreadCount) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogName() {
        return name;
    }

    @Override
    public String getDialogPhoto() {
        return photo;
    }

    public ArrayList<ChatUser> getUsers() {
        return users;
    }

    @Override
    public MessageItem getLastMessage() {
        return lastMessage;
    }

    /**
     * Stored as given; nothing here counts or resets it, so a changed count needs a new
     * DialogItem.
     */
    public int getUnreadCount() {
        return unreadCount;
    }
}
