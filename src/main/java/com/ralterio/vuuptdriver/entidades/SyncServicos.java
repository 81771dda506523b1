/*
 * Declares a Sugar ORM entity whose instances become rows of a local SQLite table, each holding
 * one order's status change: order id, new status, failure reason, timestamps, a retry counter, an
 * upload flag and optional content with its type. Values go in through the setters and are written
 * only when the inherited save() is called. Every field except sync_retry is a String, so dates,
 * flags and ids are kept as text and callers parse or compare them as such.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * Sugar derives table and column names from the class and field names, for example SyncServicos to
 * SYNC_SERVICOS and orderId to ORDER_ID, so renaming a field changes the column it reads and
 * writes.
 */
public class SyncServicos extends SugarRecord {

    private String orderId;
    private String scheduledFor;
    private String dataHora;
    private String newStatus;
    private String outsideRadius;
    private String failedReasonId;
    private String validated;
    private String flagUpload;
    /**
     * The only numeric field; a new instance starts at 0, and the row keeps whatever count a
     * caller last set before save().
     */
    private int sync_retry;
    private String GpsDateTime;
    private String userApiKey;
    private String statusDone;
    private String contentType;
    private String content;
    private String updatedAt;

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getFailedReasonId() {
        return failedReasonId;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public String getGpsDateTime() {
        return GpsDateTime;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOutsideRadius() {
        return outsideRadius;
    }

    public String getScheduledFor() {
        return scheduledFor;
    }

    public String getStatusDone() {
        return statusDone;
    }

    public int getSync_retry() {
        return sync_retry;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public String getValidated() {
        return validated;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public void setFailedReasonId(String failedReasonId) {
        this.failedReasonId = failedReasonId;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    /**
     * The parameter differs from the field only in letter case, so the bare assignment reaches the
     * field without needing this.
     */
    public void setGpsDateTime(String gpsDateTime) {
        GpsDateTime = gpsDateTime;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOutsideRadius(String outsideRadius) {
        this.outsideRadius = outsideRadius;
    }

    public void setScheduledFor(String scheduledFor) {
        this.scheduledFor = scheduledFor;
    }

    public void setStatusDone(String statusDone) {
        this.statusDone = statusDone;
    }

    public void setSync_retry(int sync_retry) {
        this.sync_retry = sync_retry;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }
}
