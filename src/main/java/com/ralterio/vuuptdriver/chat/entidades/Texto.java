/*
 * Stores one chat message as a Sugar ORM record. It is tied to its channel through the
 * chatChannelId string and to its author through senderId.
 */
package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.SugarRecord;

public class Texto extends SugarRecord {

    private String chatChannelId;
    private String idCloud;
    private String body;
    private String type;
    private String senderId;
    /**
     * Kept as a String, so ordering messages by this column in a query compares text rather than
     * times. Text order matches time order only when every value shares one fixed-width format.
     */
    private String createdAt;


    public Texto (){
        super();
    }

    public String getBody() {
        return body;
    }

    public String getChatChannelId() {
        return chatChannelId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChatChannelId(String chatChannelId) {
        this.chatChannelId = chatChannelId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
