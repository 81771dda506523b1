/*
 * Stores one row of a Sugar ORM table holding a resposta string with a header marker, two
 * identifiers, an update time, a key and an upload flag, all as text columns written when save is
 * called.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class SyncChecklist extends SugarRecord {

    private String resposta;
    private String updatedAt;
    /**
     * idCloud and idTemp are string identifiers kept apart from the Long id SugarRecord assigns.
     * Nothing here keeps them consistent with each other or with that id.
     */
    private String idCloud;
    private String userApiKey;
    private String idTemp;
    private String flagUpload;
    /**
     * A String, not a boolean, so checks against it must match the exact stored text, and null
     * means it was never set.
     */
    private String isHeader;

    public String getFlagUpload() {
        return flagUpload;
    }

    public void setFlagUpload(String flagUpload) {
        this.flagUpload = flagUpload;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public String getIdTemp() {
        return idTemp;
    }

    public void setIdTemp(String idTemp) {
        this.idTemp = idTemp;
    }

    public String getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(String isHeader) {
        this.isHeader = isHeader;
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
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
