/*
 * Holds one Empresa record as a Sugar ORM entity, with contact data, a location and a set of allow
 * and validation settings. Every field is a String, settings included, and accessors pass values
 * through unchanged, so callers must interpret strings such as "true" or "1" themselves. An unset
 * field reads as null.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class Empresa extends SugarRecord {

    private String address;
    private String addressComplement;
    /**
     * A setting kept as text: Boolean.parseBoolean("1") gives false, so the encoding used by
     * whoever fills it decides how it must be parsed.
     */
    private String allowAgentStartMultipleServices;
    private String allowAgentViewPhoneNumber;
    private String createdAt;
    /**
     * Stored as text; the class does not act on it, so filtering records where it is set is left
     * to the caller.
     */
    private String deletedAt;
    private String idCloud;
    private String latitude;
    private String longitude;
    private String name;
    /**
     * The underscore carries into the accessor names getPhone_number and setPhone_number, so
     * renaming the field means changing every caller of those methods.
     */
    private String phone_number;
    private String routeAllowBeRefused;
    /**
     * A radius kept as text with no unit fixed here; parse it, for example
     * Double.parseDouble("150") giving 150.0, before comparing with a distance.
     */
    private String serviceAlertRadiusCheckIn;
    private String serviceAllowAgentViewSender;
    private String serviceAllowBeRefused;
    /**
     * Enabled and Required are independent strings; nothing here makes Required depend on Enabled.
     */
    private String serviceValidationEnabled;
    private String serviceValidationRequired;
    private String updatedAt;

    public String getAddress() {
        return address;
    }

    public String getAddressComplement() {
        return addressComplement;
    }

    public String getAllowAgentStartMultipleServices() {
        return allowAgentStartMultipleServices;
    }

    public String getAllowAgentViewPhoneNumber() {
        return allowAgentViewPhoneNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    /**
     * Returns the stored value, separate from the local SugarRecord id.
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

    /**
     * Returns the raw text with no formatting or check.
     */
    public String getPhone_number() {
        return phone_number;
    }

    /**
     * Returns whatever text was stored, null if never set, so a null check is needed before
     * comparing.
     */
    public String getRouteAllowBeRefused() {
        return routeAllowBeRefused;
    }

    public String getServiceAlertRadiusCheckIn() {
        return serviceAlertRadiusCheckIn;
    }

    public String getServiceAllowAgentViewSender() {
        return serviceAllowAgentViewSender;
    }

    public String getServiceAllowBeRefused() {
        return serviceAllowBeRefused;
    }

    public String getServiceValidationEnabled() {
        return serviceValidationEnabled;
    }

    public String getServiceValidationRequired() {
        return serviceValidationRequired;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Setters assign without validation and accept null; changes stay in memory until save() is
     * called.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
    }

    public void setAllowAgentStartMultipleServices(String allowAgentStartMultipleServices) {
        this.allowAgentStartMultipleServices = allowAgentStartMultipleServices;
    }

    public void setAllowAgentViewPhoneNumber(String allowAgentViewPhoneNumber) {
        this.allowAgentViewPhoneNumber = allowAgentViewPhoneNumber;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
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

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setRouteAllowBeRefused(String routeAllowBeRefused) {
        this.routeAllowBeRefused = routeAllowBeRefused;
    }

    public void setServiceAlertRadiusCheckIn(String serviceAlertRadiusCheckIn) {
        this.serviceAlertRadiusCheckIn = serviceAlertRadiusCheckIn;
    }

    public void setServiceAllowAgentViewSender(String serviceAllowAgentViewSender) {
        this.serviceAllowAgentViewSender = serviceAllowAgentViewSender;
    }

    public void setServiceAllowBeRefused(String serviceAllowBeRefused) {
        this.serviceAllowBeRefused = serviceAllowBeRefused;
    }

    public void setServiceValidationEnabled(String serviceValidationEnabled) {
        this.serviceValidationEnabled = serviceValidationEnabled;
    }

    public void setServiceValidationRequired(String serviceValidationRequired) {
        this.serviceValidationRequired = serviceValidationRequired;
    }

    /**
     * Never filled automatically by this class; the caller sets it before saving.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
