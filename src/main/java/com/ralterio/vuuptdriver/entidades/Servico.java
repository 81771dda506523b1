/*
 * Holds one record as a Sugar ORM entity. Extending SugarRecord makes every non-static field below
 * a column in a table named after the class, and the inherited save, find and delete calls move
 * instances between memory and the local SQLite database. Every field is a String, including
 * timestamps, coordinates, counts and yes/no values, so the class does no parsing, conversion or
 * validation, and callers own the text formats. The getters and setters only read and write the
 * matching field, and nothing reaches the database until save is called. Sugar ORM builds loaded
 * instances through the implicit no-argument constructor, so adding a constructor with parameters
 * also requires keeping an empty one.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class Servico extends SugarRecord {

    /**
     * Field names become column names, so renaming any of them points reads and writes at a
     * different column on databases that already hold rows, and the old values stop being loaded.
     */
    private String priority;
    private String senderId;
    private String driverId;
    /**
     * Kept in its own column beside address, and nothing here joins the two, so any full address
     * shown to a user must be built from both.
     */
    private String addressComplement;
    /**
     * Timestamps such as this one are plain text, so ordering rows by them in a query sorts
     * lexically. That matches time order only if every writer uses the same zero-padded format:
     * for example "10:00" sorts before "9:05" because '1' is less than '9'.
     */
    private String arrivedAt;
    private String status;
    /**
     * The numbered field_* slots form seven families (boolean, date, datetime, list, number, text
     * and time), each numbered 1 to 5, declared out of order. All are Strings regardless of the
     * family name, so the family suffix is not enforced anywhere in this class.
     */
    private String field_time_2;
    private String field_time_3;
    private String field_datetime_1;
    private String trackingCode;
    private String doneStartAt;
    /**
     * Sequence values are text, so sorting by them with String.compareTo puts "10" before "2".
     * They must be parsed to integers before being used to order anything.
     */
    private String doneSequence;
    private String updatedAt;
    private String field_date_4;
    private String previsionStartAt;
    private String field_text_5;
    private String title;
    /**
     * Durations and trip distances are text with no unit recorded in the class. Callers must agree
     * on the unit, since parsing "90" gives the same number whether seconds or minutes were meant.
     */
    private String previsionTripTime;
    private String doneDurationTime;
    private String field_time_5;
    private String field_text_2;
    private String scheduledStart;
    /**
     * Held as text, so a value written as true, 1 or yes is three different strings, and code
     * testing this must match the exact spelling the writer used. Null means the value was never
     * set, which is distinct from any false-like string.
     */
    private String field_boolean_1;
    private String field_date_5;
    private String deletedAt;
    private String validated;
    private String previsionTripDistance;
    private String field_datetime_4;
    private String field_list_3;
    private String field_datetime_3;
    private String phoneNumber;
    private String scheduledFor;
    private String note;
    /**
     * Numeric slots are text too, so summing or comparing them needs parsing first. A query
     * sorting this column orders "10" before "9", and an empty or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String field_number_2;
    private String statusDone;
    private String previsionEndAt;
    private String field_datetime_2;
    private String accountId;
    private String previsionDurationTime;
    private String field_number_3;
    private String doneEndAt;
    /**
     * Kept apart from the inherited Long id, which the database assigns on the first save. This
     * column holds whatever string a caller sets, and the class enforces no uniqueness on it.
     */
    private String idCloud;
    private String field_datetime_5;
    private String previsionArriveAt;
    private String field_list_1;
    private String routeId;
    private String field_number_4;
    private String doneWaitingTime;
    private String scheduledEnd;
    private String startedAt;
    /**
     * isJoinMain, isJoined and joinMainId are three independent columns, and the class does not
     * keep them consistent: setting joinMainId changes neither flag.
     */
    private String isJoinMain;
    private String serviceCode;
    private String field_text_3;
    private String field_date_3;
    private String field_text_1;
    /**
     * Coordinates are stored as text and are not range-checked. Converting them with
     * Double.parseDouble throws NumberFormatException on an empty or non-numeric value, and
     * NullPointerException on null.
     */
    private String longitude;
    private String previsionSequence;
    private String field_list_2;
    private String field_number_1;
    private String doneTripTime;
    private String doneTripDistance;
    private String latitude;
    private String isJoined;
    private String field_date_2;
    private String joinMainId;
    private String customerId;
    private String createdAt;
    private String field_time_4;
    private String previsionWaitingTime;
    private String routeSequence;
    private String servicoType;
    private String field_text_4;
    private String acceptedAt;
    private String address;
    private String serviceId;
    private String field_boolean_3;
    private String field_boolean_4;
    private String field_date_1;
    private String field_boolean_5;
    private String field_time_1;
    private String doneArriveAt;
    private String field_number_5;
    private String field_list_4;
    private String field_list_5;
    private String field_boolean_2;
    private String completedAt;

    /**
     * Getters return the stored reference and setters assign without checks, so null, empty and
     * malformed values all pass through unchanged to the next save.
     */
    public String getAcceptedAt() {
        return acceptedAt;
    }
    public String getAccountId() {
        return accountId;
    }
    public String getAddress() {
        return address;
    }
    public String getAddressComplement() {
        return addressComplement;
    }
    public String getArrivedAt() {
        return arrivedAt;
    }
    public String getCompletedAt() {
        return completedAt;
    }
    public String getCreatedAt() {
        return createdAt;
    }
    public String getCustomerId() {
        return customerId;
    }
    public String getDeletedAt() {
        return deletedAt;
    }
    public String getDoneArriveAt() {
        return doneArriveAt;
    }
    public String getDoneDurationTime() {
        return doneDurationTime;
    }
    public String getDoneEndAt() {
        return doneEndAt;
    }
    public String getDoneSequence() {
        return doneSequence;
    }
    public String getDoneStartAt() {
        return doneStartAt;
    }
    public String getDoneTripDistance() {
        return doneTripDistance;
    }
    public String getDoneTripTime() {
        return doneTripTime;
    }
    public String getDoneWaitingTime() {
        return doneWaitingTime;
    }
    public String getDriverId() {
        return driverId;
    }
    /**
     * Returns the raw stored text, so a caller wanting a boolean must map it itself. For example,
     * Boolean.parseBoolean returns false both for "1" and for null.
     */
    public String getField_boolean_1() {
        return field_boolean_1;
    }
    public String getField_boolean_2() {
        return field_boolean_2;
    }
    public String getField_boolean_3() {
        return field_boolean_3;
    }
    public String getField_boolean_4() {
        return field_boolean_4;
    }
    public String getField_boolean_5() {
        return field_boolean_5;
    }
    public String getField_date_1() {
        return field_date_1;
    }
    public String getField_date_2() {
        return field_date_2;
    }
    public String getField_date_3() {
        return field_date_3;
    }
    public String getField_date_4() {
        return field_date_4;
    }
    public String getField_date_5() {
        return field_date_5;
    }
    public String getField_datetime_1() {
        return field_datetime_1;
    }
    public String getField_datetime_2() {
        return field_datetime_2;
    }
    public String getField_datetime_3() {
        return field_datetime_3;
    }
    public String getField_datetime_4() {
        return field_datetime_4;
    }
    public String getField_datetime_5() {
        return field_datetime_5;
    }
    public String getField_list_1() {
        return field_list_1;
    }
    public String getField_list_2() {
        return field_list_2;
    }
    public String getField_list_3() {
        return field_list_3;
    }
    public String getField_list_4() {
        return field_list_4;
    }
    public String getField_list_5() {
        return field_list_5;
    }
    public String getField_number_1() {
        return field_number_1;
    }
    public String getField_number_2() {
        return field_number_2;
    }
    public String getField_number_3() {
        return field_number_3;
    }
    public String getField_number_4() {
        return field_number_4;
    }
    public String getField_number_5() {
        return field_number_5;
    }
    public String getField_text_1() {
        return field_text_1;
    }
    public String getField_text_2() {
        return field_text_2;
    }
    public String getField_text_3() {
        return field_text_3;
    }
    public String getField_text_4() {
        return field_text_4;
    }
    public String getField_text_5() {
        return field_text_5;
    }
    public String getField_time_1() {
        return field_time_1;
    }
    public String getField_time_2() {
        return field_time_2;
    }
    public String getField_time_3() {
        return field_time_3;
    }
    public String getField_time_4() {
        return field_time_4;
    }
    public String getField_time_5() {
        return field_time_5;
    }
    public String getIdCloud() {
        return idCloud;
    }
    public String getIsJoinMain() {
        return isJoinMain;
    }
    public String getIsJoined() {
        return isJoined;
    }
    public String getJoinMainId() {
        return joinMainId;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public String getNote() {
        return note;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getPrevisionArriveAt() {
        return previsionArriveAt;
    }
    public String getPrevisionDurationTime() {
        return previsionDurationTime;
    }
    public String getPrevisionEndAt() {
        return previsionEndAt;
    }
    public String getPrevisionSequence() {
        return previsionSequence;
    }
    public String getPrevisionStartAt() {
        return previsionStartAt;
    }
    public String getPrevisionTripDistance() {
        return previsionTripDistance;
    }
    public String getPrevisionTripTime() {
        return previsionTripTime;
    }
    public String getPrevisionWaitingTime() {
        return previsionWaitingTime;
    }
    public String getPriority() {
        return priority;
    }
    public String getRouteId() {
        return routeId;
    }
    public String getRouteSequence() {
        return routeSequence;
    }
    public String getScheduledEnd() {
        return scheduledEnd;
    }
    public String getScheduledFor() {
        return scheduledFor;
    }
    public String getScheduledStart() {
        return scheduledStart;
    }
    public String getSenderId() {
        return senderId;
    }
    public String getServiceCode() {
        return serviceCode;
    }
    public String getServiceId() {
        return serviceId;
    }
    public String getServicoType() {
        return servicoType;
    }
    public String getStartedAt() {
        return startedAt;
    }
    public String getStatus() {
        return status;
    }
    public String getStatusDone() {
        return statusDone;
    }
    public String getTitle() {
        return title;
    }
    public String getTrackingCode() {
        return trackingCode;
    }
    public String getUpdatedAt() {
        return updatedAt;
    }
    public String getValidated() {
        return validated;
    }
    /**
     * Setters change only the in-memory object, and the row keeps its previous value until save is
     * called on this instance.
     */
    public void setAcceptedAt(String acceptedAt) {
        this.acceptedAt = acceptedAt;
    }
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
    }
    public void setArrivedAt(String arrivedAt) {
        this.arrivedAt = arrivedAt;
    }
    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    /**
     * Setting this only writes a column and does not remove the row; removing the row is done by
     * the inherited delete.
     */
    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }
    public void setDoneArriveAt(String doneArriveAt) {
        this.doneArriveAt = doneArriveAt;
    }
    public void setDoneDurationTime(String doneDurationTime) {
        this.doneDurationTime = doneDurationTime;
    }
    public void setDoneEndAt(String doneEndAt) {
        this.doneEndAt = doneEndAt;
    }
    public void setDoneSequence(String doneSequence) {
        this.doneSequence = doneSequence;
    }
    public void setDoneStartAt(String doneStartAt) {
        this.doneStartAt = doneStartAt;
    }
    public void setDoneTripDistance(String doneTripDistance) {
        this.doneTripDistance = doneTripDistance;
    }
    public void setDoneTripTime(String doneTripTime) {
        this.doneTripTime = doneTripTime;
    }
    public void setDoneWaitingTime(String doneWaitingTime) {
        this.doneWaitingTime = doneWaitingTime;
    }
    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }
    public void setField_boolean_1(String field_boolean_1) {
        this.field_boolean_1 = field_boolean_1;
    }
    public void setField_boolean_2(String field_boolean_2) {
        this.field_boolean_2 = field_boolean_2;
    }
    public void setField_boolean_3(String field_boolean_3) {
        this.field_boolean_3 = field_boolean_3;
    }
    public void setField_boolean_4(String field_boolean_4) {
        this.field_boolean_4 = field_boolean_4;
    }
    public void setField_boolean_5(String field_boolean_5) {
        this.field_boolean_5 = field_boolean_5;
    }
    public void setField_date_1(String field_date_1) {
        this.field_date_1 = field_date_1;
    }
    public void setField_date_2(String field_date_2) {
        this.field_date_2 = field_date_2;
    }
    public void setField_date_3(String field_date_3) {
        this.field_date_3 = field_date_3;
    }
    public void setField_date_4(String field_date_4) {
        this.field_date_4 = field_date_4;
    }
    public void setField_date_5(String field_date_5) {
        this.field_date_5 = field_date_5;
    }
    public void setField_datetime_1(String field_datetime_1) {
        this.field_datetime_1 = field_datetime_1;
    }
    public void setField_datetime_2(String field_datetime_2) {
        this.field_datetime_2 = field_datetime_2;
    }
    public void setField_datetime_3(String field_datetime_3) {
        this.field_datetime_3 = field_datetime_3;
    }
    public void setField_datetime_4(String field_datetime_4) {
        this.field_datetime_4 = field_datetime_4;
    }
    public void setField_datetime_5(String field_datetime_5) {
        this.field_datetime_5 = field_datetime_5;
    }
    public void setField_list_1(String field_list_1) {
        this.field_list_1 = field_list_1;
    }
    public void setField_list_2(String field_list_2) {
        this.field_list_2 = field_list_2;
    }
    public void setField_list_3(String field_list_3) {
        this.field_list_3 = field_list_3;
    }
    public void setField_list_4(String field_list_4) {
        this.field_list_4 = field_list_4;
    }
    public void setField_list_5(String field_list_5) {
        this.field_list_5 = field_list_5;
    }
    public void setField_number_1(String field_number_1) {
        this.field_number_1 = field_number_1;
    }
    public void setField_number_2(String field_number_2) {
        this.field_number_2 = field_number_2;
    }
    public void setField_number_3(String field_number_3) {
        this.field_number_3 = field_number_3;
    }
    public void setField_number_4(String field_number_4) {
        this.field_number_4 = field_number_4;
    }
    public void setField_number_5(String field_number_5) {
        this.field_number_5 = field_number_5;
    }
    public void setField_text_1(String field_text_1) {
        this.field_text_1 = field_text_1;
    }
    public void setField_text_2(String field_text_2) {
        this.field_text_2 = field_text_2;
    }
    public void setField_text_3(String field_text_3) {
        this.field_text_3 = field_text_3;
    }
    public void setField_text_4(String field_text_4) {
        this.field_text_4 = field_text_4;
    }
    public void setField_text_5(String field_text_5) {
        this.field_text_5 = field_text_5;
    }
    public void setField_time_1(String field_time_1) {
        this.field_time_1 = field_time_1;
    }
    public void setField_time_2(String field_time_2) {
        this.field_time_2 = field_time_2;
    }
    public void setField_time_3(String field_time_3) {
        this.field_time_3 = field_time_3;
    }
    public void setField_time_4(String field_time_4) {
        this.field_time_4 = field_time_4;
    }
    public void setField_time_5(String field_time_5) {
        this.field_time_5 = field_time_5;
    }
    /**
     * save inserts a new row when the inherited id is null and updates the existing row otherwise.
     * So setting idCloud on a fresh instance and saving creates another row, even if an existing
     * row already holds the same idCloud value.
     */
    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }
    public void setIsJoinMain(String isJoinMain) {
        this.isJoinMain = isJoinMain;
    }
    public void setIsJoined(String isJoined) {
        this.isJoined = isJoined;
    }
    public void setJoinMainId(String joinMainId) {
        this.joinMainId = joinMainId;
    }
    /**
     * No range check is done here: -91 or 200 is stored as readily as a valid coordinate.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public void setPrevisionArriveAt(String previsionArriveAt) {
        this.previsionArriveAt = previsionArriveAt;
    }
    public void setPrevisionDurationTime(String previsionDurationTime) {
        this.previsionDurationTime = previsionDurationTime;
    }
    public void setPrevisionEndAt(String previsionEndAt) {
        this.previsionEndAt = previsionEndAt;
    }
    public void setPrevisionSequence(String previsionSequence) {
        this.previsionSequence = previsionSequence;
    }
    public void setPrevisionStartAt(String previsionStartAt) {
        this.previsionStartAt = previsionStartAt;
    }
    public void setPrevisionTripDistance(String previsionTripDistance) {
        this.previsionTripDistance = previsionTripDistance;
    }
    public void setPrevisionTripTime(String previsionTripTime) {
        this.previsionTripTime = previsionTripTime;
    }
    public void setPrevisionWaitingTime(String previsionWaitingTime) {
        this.previsionWaitingTime = previsionWaitingTime;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }
    public void setRouteSequence(String routeSequence) {
        this.routeSequence = routeSequence;
    }
    public void setScheduledEnd(String scheduledEnd) {
        this.scheduledEnd = scheduledEnd;
    }
    public void setScheduledFor(String scheduledFor) {
        this.scheduledFor = scheduledFor;
    }
    public void setScheduledStart(String scheduledStart) {
        this.scheduledStart = scheduledStart;
    }
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    public void setServicoType(String servicoType) {
        this.servicoType = servicoType;
    }
    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }
    /**
     * status and statusDone are separate columns, and setting one leaves the other untouched.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    public void setStatusDone(String statusDone) {
        this.statusDone = statusDone;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }
    /**
     * Not refreshed by save: the column holds whatever string was last passed here.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    public void setValidated(String validated) {
        this.validated = validated;
    }

}
