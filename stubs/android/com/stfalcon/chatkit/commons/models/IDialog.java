// Stand-in for chatkit (com.stfalcon.chatkit, not served): one row of the dialogs list.
package com.stfalcon.chatkit.commons.models;

public interface IDialog<MESSAGE extends IMessage> {
    String getId();

    String getDialogPhoto();

    String getDialogName();

    MESSAGE getLastMessage();
}
