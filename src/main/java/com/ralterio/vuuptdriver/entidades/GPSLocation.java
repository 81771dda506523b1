/*
 * Holds one position fix as a Sugar ORM row in the upload outbox. flagUpload records upload
 * progress: a row left at isup is in flight, and logging in puts such rows back to notup, as
 * AppUtilsTest's authentication test checks.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * Position fix waiting in the outbox; flagUpload is "notup" until the history upload takes it.
 */
public class GPSLocation extends SugarRecord {

    /**
     * Every reading is a string, so the code that sets and reads these fields does any parsing or
     * number formatting. AppUtilsTest saves a row with only flagUpload set, so any of these fields
     * may be null in storage.
     */
    private String latitude;
    private String longitude;
    private String bearing;
    private String altitude;
    private String speed;
    private String time;
    private String accuracy;
    private String provider;
    private String userApiKey;
    private String flagUpload;
    private String orderId;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBearing() {
        return bearing;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTime() {
        return time;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Stored on each row, so every queued fix carries whatever key was set on it when it was
     * recorded.
     */
    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
