/*
 * Holds one attachment of an order as a Sugar ORM record. It stores the order and account ids, a
 * file URL and a content string, a type, the creation time and creator, and an upload flag. Every
 * field is a String column, and persistence comes only from the inherited SugarRecord methods.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class Anexo extends SugarRecord{

    /**
     * String key distinct from the Long id that SugarRecord fills in on save. A record built
     * locally can have a local id while this stays null until it is set.
     */
    private String idCloud;
    private String orderId;
    private String accountId;
    private String fileUrl;
    private String type;
    private String content;
    private String createdAt;
    private String createdById;
    /**
     * A String rather than a boolean, so any test of it compares text. Its values are chosen by
     * callers, not here.
     */
    private String flagUpload;

    public Anexo() {
        super();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getType() {
        return type;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
