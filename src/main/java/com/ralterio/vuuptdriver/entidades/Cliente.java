/*
 * Holds one Cliente record as a Sugar ORM entity: extending SugarRecord gives it the inherited
 * save, find and delete calls, which keep it in a local SQLite table with one column per field.
 * Every field is a String, including those named for booleans, dates, numbers, lists and times.
 * Every accessor only reads or writes its own field, with no parsing, checking or conversion, so
 * values come back exactly as they were stored. Callers that need numbers, flags or times must
 * parse these strings themselves, and an unset field reads as null.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * Declares no constructor, so the implicit no-argument one is used; Sugar ORM builds instances
 * through it when it loads rows, so adding a constructor with parameters must keep a no-argument
 * one too.
 */
public class Cliente extends SugarRecord {

    /**
     * Kept as text, so comparing ids is string comparison: "7" and "07" are different values here.
     */
    private String accountId;
    private String address;
    private String addressComplement;
    /**
     * Timestamps are plain text with no format enforced; sorting them as strings follows time
     * order only if every writer uses the same fixed-width format.
     */
    private String createdAt;
    private String deletedAt;
    /**
     * Stored like createdAt; this class never acts on it, so a record with deletedAt set is loaded
     * and returned like any other unless the caller filters it.
     */
    private String email;
    /**
     * The numbered slots come in groups of five per kind, and each is a String whatever its kind
     * suggests; Boolean.parseBoolean(getField_boolean_1()) yields true only for "true" in any
     * case, and false for null, "1" or "yes".
     */
    private String field_boolean_1;
    private String field_boolean_2;
    private String field_boolean_3;
    private String field_boolean_4;
    private String field_boolean_5;
    /**
     * Date slots are plain text; no format is checked, so parsing them needs the format the writer
     * used.
     */
    private String field_date_1;
    private String field_date_2;
    private String field_date_3;
    private String field_date_4;
    private String field_date_5;
    private String field_datetime_1;
    private String field_datetime_2;
    private String field_datetime_3;
    private String field_datetime_4;
    private String field_datetime_5;
    /**
     * A list slot is one String, so a whole list must be kept encoded in a single value and split
     * by the caller.
     */
    private String field_list_1;
    private String field_list_2;
    private String field_list_3;
    private String field_list_4;
    private String field_list_5;
    /**
     * Numeric slots hold text: Double.parseDouble("3.5") gives 3.5, null throws
     * NullPointerException, and "" or "abc" throw NumberFormatException, so guard before parsing.
     */
    private String field_number_1;
    private String field_number_2;
    private String field_number_3;
    private String field_number_4;
    private String field_number_5;
    private String field_text_1;
    private String field_text_2;
    private String field_text_3;
    private String field_text_4;
    private String field_text_5;
    private String field_time_1;
    private String field_time_2;
    private String field_time_3;
    private String field_time_4;
    private String field_time_5;
    /**
     * Separate from the numeric id that SugarRecord keeps for the local row; this class does not
     * enforce uniqueness, so two rows can hold the same idCloud.
     */
    private String idCloud;
    /**
     * Coordinates are text: Double.parseDouble("-23.55") gives -23.55, and an unset value is null,
     * which throws if parsed directly.
     */
    private String latitude;
    private String longitude;
    private String name;
    /**
     * Start and end are independent strings; the class does not check that the end comes after the
     * start.
     */
    private String operatingHourEnd;
    private String operatingHourStart;
    private String phoneNumber;
    private String typeCliente;
    private String updatedAt;

    /**
     * Getters return the stored reference as is, null when the field was never set.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressComplement() {
        return addressComplement;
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
     * Returns the raw text; what counts as true is decided by the caller.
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

    /**
     * Returns text, not a number; parse it as shown on the field before doing arithmetic.
     */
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

    /**
     * Returns the stored value, not the local SugarRecord id, which is a separate Long.
     */
    public String getIdCloud() {
        return idCloud;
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

    public String getOperatingHourEnd() {
        return operatingHourEnd;
    }

    public String getOperatingHourStart() {
        return operatingHourStart;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTypeCliente() {
        return typeCliente;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Setters assign without validation or trimming, and accept null; a change stays in memory
     * until save() is called on the record.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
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
     * Any string is accepted, so "true", "1" and "" can all be stored and must be told apart by
     * the reader.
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
     * Replacing this value leaves the local SugarRecord id unchanged, so saving updates the same
     * row rather than creating a new one.
     */
    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    /**
     * No range or number check here; "abc" is stored as given and fails only when parsed later.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperatingHourEnd(String operatingHourEnd) {
        this.operatingHourEnd = operatingHourEnd;
    }

    public void setOperatingHourStart(String operatingHourStart) {
        this.operatingHourStart = operatingHourStart;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTypeCliente(String typeCliente) {
        this.typeCliente = typeCliente;
    }

    /**
     * The class never fills this itself; the caller supplies the value before saving.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
