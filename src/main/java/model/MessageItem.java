/*
 * Describes one chat message for chatkit. The id, sender, text and creation time are fixed at
 * construction, while an image or audio attachment can be set afterwards. Implementing
 * MessageContentType.Image lets the library read getImageUrl, which is null until an image is set.
 */
package model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * One bubble of a conversation: a text, or an image or audio attachment (a URL or a local path).
 */
public class MessageItem implements IMessage, MessageContentType.Image, MessageContentType {

    public static class ImageAttachment {
        private final String url;

        public ImageAttachment(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class AudioAttachment {
        private final String url;
        private final int duration;

        /**
         * Both values are stored as given, with no check on the URL, the unit or the range of
         * duration.
         */
        public AudioAttachment(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    private final String id;
    private final ChatUser user;
    private final String text;
    private final Date createdAt;
    /**
     * Not final, so an attachment can be added or replaced after the message is built. An image
     * and an audio clip may both be set on the same message.
     */
    private ImageAttachment image;
    private AudioAttachment audio;

    public MessageItem(String id, ChatUser user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        // Returns null when there is no image, so callers do not have to check getImage for null
        // before reading the URL.
        return image == null ? null : image.getUrl();
    }

    public ImageAttachment getImage() {
        return image;
    }

    public void setImage(ImageAttachment image) {
        this.image = image;
    }

    public AudioAttachment getAudio() {
        return audio;
    }

    public void setAudio(AudioAttachment audio) {
        this.audio = audio;
    }
}
