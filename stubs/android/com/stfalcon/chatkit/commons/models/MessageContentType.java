// Stand-in for chatkit (com.stfalcon.chatkit, not served): marks a message with content of its own;
// an Image message with an image URL is shown by the image holders.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
    interface Image extends IMessage {
        String getImageUrl();
    }
}
