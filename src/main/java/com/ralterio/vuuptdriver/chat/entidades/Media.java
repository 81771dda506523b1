/*
 * Describes one media item of a chat as a Sugar ORM record. It holds a name, type and size, two
 * URLs (a thumbnail and a full version), and the string ids of the channel and message it belongs
 * to. Each field maps to a column of its table, and the only behaviour is the inherited
 * SugarRecord persistence.
 */
package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.SugarRecord;

public class Media extends SugarRecord {

    private String idCloud;
    private String name;
    private String type;
    /**
     * Stored as text like every other field here, so a size must be parsed before any numeric
     * comparison.
     */
    private String size;
    private String urlThumb;
    private String urlFull;
    private String chatChannelId;
    private String chatMessageId;

    public Media() {
        super();
    }

    public String getChatChannelId() {
        return chatChannelId;
    }

    public String getChatMessageId() {
        return chatMessageId;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUrlFull() {
        return urlFull;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public void setChatChannelId(String chatChannelId) {
        this.chatChannelId = chatChannelId;
    }

    public void setChatMessageId(String chatMessageId) {
        this.chatMessageId = chatMessageId;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrlFull(String urlFull) {
        this.urlFull = urlFull;
    }

    public void setUrlThumb(String urlThumb) {
        this.urlThumb = urlThumb;
    }
}
