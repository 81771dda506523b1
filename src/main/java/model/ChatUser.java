package model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant as the chat lists show it: cloud id, name, avatar URL and presence.
 */
public class ChatUser implements IUser {
    private final String id;
    private final String name;
    private final String avatar;
    private final boolean online;

    public ChatUser(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }
}
