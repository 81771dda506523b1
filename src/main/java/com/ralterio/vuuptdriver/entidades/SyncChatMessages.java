/*
 * Stores one message row in a Sugar ORM table, with type, subType, body, channel and message
 * identifiers, an update time, an upload flag and a key string, all as text columns. The accessors
 * copy values in and out without checks, and the row changes only when save is called.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class SyncChatMessages extends SugarRecord {
    private String type;
    private String subType;
    private String body;
    private String updatedAt;
    private String flagUpload;
    private String userApiKey;
    private String channelId;
    /**
     * A plain column, separate from the Long id that SugarRecord assigns on save, with no
     * uniqueness enforced. Saving two fresh instances with the same messageId therefore yields two
     * rows.
     */
    private String messageId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
