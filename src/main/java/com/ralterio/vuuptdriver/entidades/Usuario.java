/*
 * Declares a Sugar ORM entity that stores one account-style record per row in a local SQLite
 * table, with 61 fields and a plain getter and setter for each. Twenty-six fields have specific
 * names, such as apiKey, email, latitude, longitude, status and androidToken. The other
 * thirty-five are generic slots, five each for text, date, boolean, number, datetime, time and
 * list values. Every field is a String whatever its apparent kind, so parsing and validation fall
 * to the callers. Changes stay in memory until the inherited save() writes the row.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * No constructor is declared, so Sugar uses the implicit no-argument one when it rebuilds rows
 * into objects by reflection; adding a constructor with arguments means also declaring an empty
 * one. Table and column names come from the class and field names.
 */
public class Usuario extends SugarRecord {

    /**
     * The three is* fields at 205, 209 and 224 are text rather than booleans. A check such as "is
     * this set" must compare string contents and also handle null, which a field holds until its
     * setter or a loaded row fills it.
     */
    private String isAdmin;
    /**
     * The key is held as an ordinary String column, with no transformation applied by this class
     * on read or write.
     */
    private String apiKey;
    /**
     * Kept as text, so sorting or averaging ratings needs a parse first; comparing two strings
     * orders them character by character, which puts "10" before "9".
     */
    private String rating;
    /**
     * This class never sets deletedAt itself; a row stays in the table regardless of its value,
     * and the inherited delete() is what removes it.
     */
    private String deletedAt;
    private String isDriver;
    private String updatedAt;
    /**
     * The latitude here and the longitude at 218 are separate strings, so code that computes
     * distances must parse both to numbers and deal with null or malformed text.
     */
    private String latitude;
    /**
     * The field_text_1 through field_text_5 slots are generic text columns; their meaning is not
     * fixed by this class, and the underscores carry straight into the derived column names.
     */
    private String field_text_1;
    private String photoUrl;
    private String field_text_2;
    private String field_text_3;
    private String field_text_4;
    private String phoneNumber;
    private String longitude;
    private String field_text_5;
    /**
     * The field_date_1 through field_date_5 slots store dates as raw strings; no format is
     * enforced here, so readers and writers must agree on one.
     */
    private String field_date_1;
    private String field_date_2;
    private String field_date_3;
    private String field_date_4;
    private String isUser;
    private String field_date_5;
    private String status;
    /**
     * The field_boolean_* slots are strings, not booleans, so "true", "1" or null are all possible
     * stored values, depending on what callers pass in.
     */
    private String field_boolean_1;
    private String field_boolean_2;
    private String field_boolean_3;
    private String field_boolean_4;
    private String field_boolean_5;
    /**
     * The field_number_* slots hold numbers as text; arithmetic needs a parse, and a value too
     * large for the target numeric type would fail or overflow there, not here.
     */
    private String field_number_1;
    private String field_number_2;
    private String field_number_3;
    private String title;
    private String field_number_4;
    private String lastShiftStartAt;
    private String field_number_5;
    private String shift;
    /**
     * The field_datetime_* slots, like the date and time slots, keep their values unparsed.
     */
    private String field_datetime_1;
    /**
     * idCloud is separate from the Long id that SugarRecord manages for the local row; setting one
     * never changes the other, so lookups by idCloud need an explicit query on that column.
     */
    private String idCloud;
    private String field_datetime_2;
    /**
     * uuid is stored as given, with no generation or uniqueness check in this class; duplicates
     * are possible unless callers prevent them.
     */
    private String uuid;
    private String name;
    private String field_datetime_3;
    private String field_datetime_4;
    private String createdAt;
    private String field_datetime_5;
    private String email;
    private String lastPositionUpdate;
    private String businessHourId;
    /**
     * The field_time_* slots are raw strings, like the other typed slots.
     */
    private String field_time_1;
    /**
     * androidToken is replaced wholesale by its setter; the class keeps no earlier value.
     */
    private String androidToken;
    private String field_time_2;
    private String field_time_3;
    private String field_time_4;
    private String field_time_5;
    /**
     * The field_list_* slots each hold one string, so a list value must be encoded into that
     * single text column by the caller.
     */
    private String field_list_1;
    /**
     * veiculo is a plain String column like the rest.
     */
    private String veiculo;
    private String field_list_2;
    private String photoUpdatedAt;
    private String field_list_3;
    private String field_list_4;
    /**
     * accountId is text even if it names a numeric id elsewhere; compare it as a string.
     */
    private String accountId;
    private String field_list_5;

    /**
     * Each getter returns the field's current reference with no conversion or defaulting, so any
     * of them can return null for an unset value.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getAndroidToken() {
        return androidToken;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBusinessHourId() {
        return businessHourId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The generic-slot getters follow the same pattern, returning raw text that callers interpret
     * by slot kind.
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

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getIsDriver() {
        return isDriver;
    }

    public String getIsUser() {
        return isUser;
    }

    public String getLastPositionUpdate() {
        return lastPositionUpdate;
    }

    public String getLastShiftStartAt() {
        return lastShiftStartAt;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhotoUpdatedAt() {
        return photoUpdatedAt;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getShift() {
        return shift;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVeiculo() {
        return veiculo;
    }

    /**
     * Setters assign without validation or trimming; nothing reaches the database until save() is
     * called on this instance.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAndroidToken(String androidToken) {
        this.androidToken = androidToken;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBusinessHourId(String businessHourId) {
        this.businessHourId = businessHourId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The generic-slot setters accept any string, including null, regardless of the kind their
     * name suggests.
     */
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
     * Changing idCloud on a saved instance and calling save() updates the same local row, because
     * the row is matched by SugarRecord's own id.
     */
    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setIsDriver(String isDriver) {
        this.isDriver = isDriver;
    }

    public void setIsUser(String isUser) {
        this.isUser = isUser;
    }

    public void setLastPositionUpdate(String lastPositionUpdate) {
        this.lastPositionUpdate = lastPositionUpdate;
    }

    public void setLastShiftStartAt(String lastShiftStartAt) {
        this.lastShiftStartAt = lastShiftStartAt;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhotoUpdatedAt(String photoUpdatedAt) {
        this.photoUpdatedAt = photoUpdatedAt;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * updatedAt is set only when a caller calls this; neither this class nor save() fills it in
     * here.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Like every setter here, this overwrites the previous value in memory only.
     */
    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }
}
