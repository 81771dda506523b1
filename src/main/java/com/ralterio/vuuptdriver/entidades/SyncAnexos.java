/*
 * Stores one row of a Sugar ORM table per instance. The fields become text columns, and the
 * inherited save and delete calls write or remove that row. Each row pairs a content payload and
 * its content type with position, time and status text, plus upload and replicate flags, all as
 * Strings with no parsing or validation in the accessors.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class SyncAnexos extends SugarRecord {

    private String contentType;
    private String dataHora;
    private String fileSource;
    /**
     * flagReplicate and flagUpload are separate text columns. A query filtering on either must
     * match the exact string written, so "1" and "true" select different rows.
     */
    private String flagReplicate;
    private String flagUpload;
    /**
     * A single text column, so any binary payload must be turned into a string by the caller
     * before setContent. The whole value is read into memory whenever the row is loaded.
     */
    private String content;
    /**
     * latitude, longitude and gpsDateTime are independent strings, and nothing here ties
     * gpsDateTime to the coordinates it was set beside or checks their ranges.
     */
    private String latitude;
    private String longitude;
    private String orderId;
    private String scheduledFor;
    private String status;
    private String statusDone;
    private String updatedAt;
    private String userApiKey;
    private String gpsDateTime;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public String getFlagReplicate() {
        return flagReplicate;
    }

    public void setFlagReplicate(String flagReplicate) {
        this.flagReplicate = flagReplicate;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getScheduledFor() {
        return scheduledFor;
    }

    public void setScheduledFor(String scheduledFor) {
        this.scheduledFor = scheduledFor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDone() {
        return statusDone;
    }

    public void setStatusDone(String statusDone) {
        this.statusDone = statusDone;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }

    public String getGpsDateTime() {
        return gpsDateTime;
    }

    public void setGpsDateTime(String gpsDateTime) {
        this.gpsDateTime = gpsDateTime;
    }

}
