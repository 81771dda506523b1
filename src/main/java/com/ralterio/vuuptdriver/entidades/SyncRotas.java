/*
 * Stores one row of a Sugar ORM table recording a newStatus for a rotaId, together with its
 * dataHora, key, update time and upload flag, all as text.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class SyncRotas extends SugarRecord {

    /**
     * Free text, and nothing here restricts it to a fixed set of values. Saving several fresh
     * instances for the same rotaId adds separate rows rather than replacing one, because only the
     * inherited Long id decides between insert and update.
     */
    private String newStatus;
    private String dataHora;
    private String rotaId;
    private String userApiKey;
    private String updatedAt;
    private String flagUpload;

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getFlagUpload() {
        return flagUpload;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public String getRotaId() {
        return rotaId;
    }

    public void setRotaId(String rotaId) {
        this.rotaId = rotaId;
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
}
