/*
 * Stores one Fila row through Sugar ORM: an account id, a name, a base latitude and longitude with
 * a maximum radius, an in/out status and timestamps. Every field is a String and accessors pass
 * values through unchanged, so the coordinates and radius must be parsed before any distance
 * check.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class Fila extends SugarRecord {

    private String  accountId;
    private String createdAt;
    private String idCloud;
    /**
     * Parse before use: Double.parseDouble("500") gives 500.0, while null throws
     * NullPointerException; this class fixes no unit.
     */
    private String maxOperationalBaseRadius;
    private String name;
    /**
     * Latitude and longitude are separate strings, so both must be set and parsed to form one
     * point.
     */
    private String operationalBaseLat;
    private String operationalBaseLong;
    private String statusInOut;
    private String updatedAt;

    public String getAccountId() {
        return accountId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getMaxOperationalBaseRadius() {
        return maxOperationalBaseRadius;
    }

    public String getName() {
        return name;
    }

    public String getOperationalBaseLat() {
        return operationalBaseLat;
    }

    public String getOperationalBaseLong() {
        return operationalBaseLong;
    }

    /**
     * Returns whatever text was set; the class defines no allowed values.
     */
    public String getStatusInOut() {
        return statusInOut;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setMaxOperationalBaseRadius(String maxOperationalBaseRadius) {
        this.maxOperationalBaseRadius = maxOperationalBaseRadius;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperationalBaseLat(String operationalBaseLat) {
        this.operationalBaseLat = operationalBaseLat;
    }

    public void setOperationalBaseLong(String operationalBaseLong) {
        this.operationalBaseLong = operationalBaseLong;
    }

    public void setStatusInOut(String statusInOut) {
        this.statusInOut = statusInOut;
    }

    /**
     * Only assigns the value; it is never updated automatically on save.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
