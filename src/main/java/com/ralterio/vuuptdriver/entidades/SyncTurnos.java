/*
 * Declares a Sugar ORM entity for a local table whose rows hold a timestamp, an interval type, an
 * upload flag, a user API key and an update time, all as text, following the same field pattern as
 * SyncServicos.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class SyncTurnos extends SugarRecord{

    private String dataHora;
    private String typeInterval;
    /**
     * Kept as a String, so any test on it is a text comparison rather than a boolean check.
     */
    private String flagUpload;
    private String userApiKey;
    private String updatedAt;


    public String getDataHora() {
        return dataHora;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public String getTypeInterval() {
        return typeInterval;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserApiKey() {
        return userApiKey;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public void setTypeInterval(String typeInterval) {
        this.typeInterval = typeInterval;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }
}
