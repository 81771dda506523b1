/*
 * Holds one activity as a Sugar ORM record whose fields are all text: a type, a service id, a
 * routeId, a sequence value, and start, end and break values. It has no logic; setters fill the
 * fields, save from SugarRecord writes them, and getters return them unchanged.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class RotaActivity extends SugarRecord{

    private String idCloud;
    private String previsionBreakTime;
    private String previsionEndAt;
    /**
     * The sequence is text, so sorting activities by it compares characters and puts "10" before
     * "2". Parse it to an integer first to get numeric order.
     */
    private String previsionSequenceActivity;
    private String previsionStartAt;
    /**
     * routeId is plain text, and nothing here checks that a route with this id has been saved.
     */
    private String routeId;
    private String serviceId;
    private String type;

    public String getIdCloud() {
        return idCloud;
    }

    public String getPrevisionBreakTime() {
        return previsionBreakTime;
    }

    public String getPrevisionEndAt() {
        return previsionEndAt;
    }

    public String getPrevisionSequenceActivity() {
        return previsionSequenceActivity;
    }

    public String getPrevisionStartAt() {
        return previsionStartAt;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getType() {
        return type;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setPrevisionBreakTime(String previsionBreakTime) {
        this.previsionBreakTime = previsionBreakTime;
    }

    public void setPrevisionEndAt(String previsionEndAt) {
        this.previsionEndAt = previsionEndAt;
    }

    public void setPrevisionSequenceActivity(String previsionSequenceActivity) {
        this.previsionSequenceActivity = previsionSequenceActivity;
    }

    public void setPrevisionStartAt(String previsionStartAt) {
        this.previsionStartAt = previsionStartAt;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
