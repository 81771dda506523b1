/*
 * idCloud holds the server's id, which is separate from the local row id that SugarRecord keeps.
 * accountId names the account the reason belongs to, and description is the text of the reason.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * Reason the account offers for a service that ended without success.
 */
public class MotivoSemSucesso extends SugarRecord {

    private String idCloud;
    private String accountId;
    private String description;

    public String getIdCloud() {
        return idCloud;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDescription() {
        return description;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
