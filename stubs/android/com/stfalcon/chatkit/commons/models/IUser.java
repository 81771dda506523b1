// Stand-in for chatkit (com.stfalcon.chatkit, not served): a chat user.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
