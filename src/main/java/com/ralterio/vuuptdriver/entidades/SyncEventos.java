/*
 * Stores one event report as a Sugar ORM row, with every value as text: the entity it concerns by
 * id and type, the event type, when it was triggered, and a position with the time of that GPS
 * fix. flagUpload and userApiKey have the same names and types as the fields on GPSLocation, the
 * other outbox row shown here.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * Event report waiting in the outbox, sent to /events and deleted once the server accepts it.
 */
public class SyncEventos extends SugarRecord {

    /**
     * entityId only makes sense together with entityType, because the same id value can name
     * different kinds of entity.
     */
    private String entityId;
    private String entityType;
    private String eventTypeId;
    /**
     * triggeredAt and gpsDateTime are separate fields, so a report can carry a position that was
     * fixed at another moment than the report itself.
     */
    private String triggeredAt;
    private String latitude;
    private String longitude;
    private String gpsDateTime;
    /**
     * Upload progress marker kept as text, set and read only through the accessors below.
     */
    private String flagUpload;
    private String userApiKey;
    private String updatedAt;

    public String getEntityId() {
        return entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public String getTriggeredAt() {
        return triggeredAt;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getGpsDateTime() {
        return gpsDateTime;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public void setTriggeredAt(String triggeredAt) {
        this.triggeredAt = triggeredAt;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setGpsDateTime(String gpsDateTime) {
        this.gpsDateTime = gpsDateTime;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
