/*
 * Sugar ORM record that stores an event name with an account id and a cloud id, all as text, and
 * has no logic beyond plain getters and setters.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class Ocorrencia extends SugarRecord {

    private String accountId;
    private String eventName;
    private String idCloud;

    public String getAccountId() {
        return accountId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }
}
