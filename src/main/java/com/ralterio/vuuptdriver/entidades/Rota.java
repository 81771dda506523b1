/*
 * Holds one route as a Sugar ORM record in which every attribute is a String. Timestamps,
 * distances, coordinates, counts and percentages alike are kept as text, and nothing here parses
 * or checks them. Sugar maps each field to a column named from the field, as id_cloud is for
 * idCloud elsewhere in this package, so renaming a field changes the stored column. Values come in
 * through the setters, reach the database only when save from SugarRecord is called, and come back
 * unchanged through the getters. The class holds no reference to RotaActivity rows, which carry
 * their own routeId text.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * Classe que representa a rota a ser executada pelo motorista.
 */

public class Rota extends SugarRecord {

    /**
     * The fields ending in At are moments kept as free text with no format imposed. Ordering them
     * or measuring the gap between two of them needs parsing first, and plain text comparison
     * orders them correctly only if every value shares one zero-padded format.
     */
    private String acceptedAt;
    private String accountId;
    /**
     * accountId, agentId, createdById and vehicleId are id values held as plain text; nothing here
     * resolves them or checks them.
     */
    private String agentId;
    private String assignedAt;
    private String canceledAt;
    private String createdAt;
    private String createdById;
    private String deletedAt;
    /**
     * The done fields pair with prevision fields that have the same suffix: DurationTime,
     * NumberServices, TotalTime, TripDistance, TripTime, WaitingTime,
     * ToEndLocationBaseTripDistance and ToEndLocationBaseTripTime. doneFinishedAt matches
     * previsionFinishAt and doneStartedAt matches startAt. Comparing a pair means parsing both
     * sides the same way.
     */
    private String doneDurationTime;
    private String doneFinishedAt;
    /**
     * doneNumberServices is a count held as text, so Integer.parseInt on it throws
     * NumberFormatException for non-numeric text and fails for null.
     */
    private String doneNumberServices;
    private String doneStartedAt;
    private String doneToEndLocationBaseTripDistance;
    private String doneToEndLocationBaseTripTime;
    private String doneTotalTime;
    private String doneTripDistance;
    private String doneTripTime;
    private String doneWaitingTime;
    /**
     * The end base is the only location here that carries the Lat and Long fields. As text they
     * must be parsed, for example with Double.parseDouble, which throws NumberFormatException on
     * non-numeric text and NullPointerException on null.
     */
    private String endLocationBaseAddress;
    private String endLocationBaseId;
    private String endLocationBaseLat;
    private String endLocationBaseLong;
    private String endLocationBaseName;
    /**
     * endLocationType is free text; this class enforces no fixed set of values.
     */
    private String endLocationType;
    /**
     * idCloud is a text field separate from the numeric id that SugarRecord manages. Nothing in
     * this class marks it unique, so two rows can hold the same idCloud.
     */
    private String idCloud;
    private String name;
    /**
     * The prevision fields mirror the done fields listed above. Each field of a pair is stored on
     * its own, so setting one side never changes the other.
     */
    private String previsionDurationTime;
    private String previsionFinishAt;
    private String previsionNumberServices;
    private String previsionToEndLocationBaseTripDistance;
    private String previsionToEndLocationBaseTripTime;
    private String previsionTotalTime;
    private String previsionTripDistance;
    private String previsionTripTime;
    private String previsionWaitingTime;
    /**
     * routePlanSolutionRouteId is another id kept as text and returned exactly as stored.
     */
    private String routePlanSolutionRouteId;
    /**
     * source is free text and is not checked against any list here.
     */
    private String source;
    private String startAt;
    /**
     * The start base is described only by id, name and address.
     */
    private String startLocationBaseAddress;
    private String startLocationBaseId;
    private String startLocationBaseName;
    /**
     * The stat fields are text too, so a value such as "87.5" must be parsed before use. Nothing
     * here bounds it to a range or fixes whether it is written as a fraction or a whole
     * percentage.
     */
    private String statAdherence;
    private String statPercentageConclusion;
    /**
     * The five numbered dimension percentages are separate fields with no array behind them, so a
     * sixth would need its own field, column, getter and setter.
     */
    private String statPercentageDimension1;
    private String statPercentageDimension2;
    private String statPercentageDimension3;
    private String statPercentageDimension4;
    private String statPercentageDimension5;
    private String statPercentageDistance;
    private String statPercentageTimeOnPlace;
    private String statPercentageTimeTotal;
    private String statPercentageTripTime;
    /**
     * status is free text; no allowed values or transitions are enforced, so any string passed to
     * setStatus is stored as given.
     */
    private String status;
    /**
     * transportMode likewise accepts any text.
     */
    private String transportMode;
    private String updatedAt;
    /**
     * vehicleId and vehicleLicensePlate are stored independently. Setting one never updates the
     * other, so the two can disagree.
     */
    private String vehicleId;
    private String vehicleLicensePlate;


    /**
     * Every getter returns its field exactly as last set or loaded, including null for a field
     * that was never set.
     */
    public String getAcceptedAt() {
        return acceptedAt;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAssignedAt() {
        return assignedAt;
    }

    public String getCanceledAt() {
        return canceledAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDoneDurationTime() {
        return doneDurationTime;
    }

    public String getDoneFinishedAt() {
        return doneFinishedAt;
    }

    public String getDoneNumberServices() {
        return doneNumberServices;
    }

    public String getDoneStartedAt() {
        return doneStartedAt;
    }

    public String getDoneToEndLocationBaseTripDistance() {
        return doneToEndLocationBaseTripDistance;
    }

    public String getDoneToEndLocationBaseTripTime() {
        return doneToEndLocationBaseTripTime;
    }

    public String getDoneTotalTime() {
        return doneTotalTime;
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

    public String getEndLocationBaseAddress() {
        return endLocationBaseAddress;
    }

    public String getEndLocationBaseId() {
        return endLocationBaseId;
    }

    /**
     * Returns endLocationBaseLat as stored text; parse it before any arithmetic.
     */
    public String getEndLocationBaseLat() {
        return endLocationBaseLat;
    }

    public String getEndLocationBaseLong() {
        return endLocationBaseLong;
    }

    public String getEndLocationBaseName() {
        return endLocationBaseName;
    }

    public String getEndLocationType() {
        return endLocationType;
    }

    /**
     * Returns the text id, not the numeric id that getId from SugarRecord returns.
     */
    public String getIdCloud() {
        return idCloud;
    }

    public String getName() {
        return name;
    }

    public String getPrevisionDurationTime() {
        return previsionDurationTime;
    }

    public String getPrevisionFinishAt() {
        return previsionFinishAt;
    }

    public String getPrevisionNumberServices() {
        return previsionNumberServices;
    }

    public String getPrevisionToEndLocationBaseTripDistance() {
        return previsionToEndLocationBaseTripDistance;
    }

    public String getPrevisionToEndLocationBaseTripTime() {
        return previsionToEndLocationBaseTripTime;
    }

    public String getPrevisionTotalTime() {
        return previsionTotalTime;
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

    public String getRoutePlanSolutionRouteId() {
        return routePlanSolutionRouteId;
    }

    public String getSource() {
        return source;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getStartLocationBaseAddress() {
        return startLocationBaseAddress;
    }

    public String getStartLocationBaseId() {
        return startLocationBaseId;
    }

    public String getStartLocationBaseName() {
        return startLocationBaseName;
    }

    public String getStatAdherence() {
        return statAdherence;
    }

    public String getStatPercentageConclusion() {
        return statPercentageConclusion;
    }

    public String getStatPercentageDimension1() {
        return statPercentageDimension1;
    }

    public String getStatPercentageDimension2() {
        return statPercentageDimension2;
    }

    public String getStatPercentageDimension3() {
        return statPercentageDimension3;
    }

    public String getStatPercentageDimension4() {
        return statPercentageDimension4;
    }

    public String getStatPercentageDimension5() {
        return statPercentageDimension5;
    }

    public String getStatPercentageDistance() {
        return statPercentageDistance;
    }

    public String getStatPercentageTimeOnPlace() {
        return statPercentageTimeOnPlace;
    }

    public String getStatPercentageTimeTotal() {
        return statPercentageTimeTotal;
    }

    public String getStatPercentageTripTime() {
        return statPercentageTripTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleLicensePlate() {
        return vehicleLicensePlate;
    }

    /**
     * Setters store the argument as given, null included, with no trimming or validation. Call
     * save from SugarRecord afterwards, or the change stays in memory only.
     */
    public void setAcceptedAt(String acceptedAt) {
        this.acceptedAt = acceptedAt;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAssignedAt(String assignedAt) {
        this.assignedAt = assignedAt;
    }

    public void setCanceledAt(String canceledAt) {
        this.canceledAt = canceledAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDoneDurationTime(String doneDurationTime) {
        this.doneDurationTime = doneDurationTime;
    }

    public void setDoneFinishedAt(String doneFinishedAt) {
        this.doneFinishedAt = doneFinishedAt;
    }

    public void setDoneNumberServices(String doneNumberServices) {
        this.doneNumberServices = doneNumberServices;
    }

    public void setDoneStartedAt(String doneStartedAt) {
        this.doneStartedAt = doneStartedAt;
    }

    public void setDoneToEndLocationBaseTripDistance(String doneToEndLocationBaseTripDistance) {
        this.doneToEndLocationBaseTripDistance = doneToEndLocationBaseTripDistance;
    }

    public void setDoneToEndLocationBaseTripTime(String doneToEndLocationBaseTripTime) {
        this.doneToEndLocationBaseTripTime = doneToEndLocationBaseTripTime;
    }

    public void setDoneTotalTime(String doneTotalTime) {
        this.doneTotalTime = doneTotalTime;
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

    public void setEndLocationBaseAddress(String endLocationBaseAddress) {
        this.endLocationBaseAddress = endLocationBaseAddress;
    }

    public void setEndLocationBaseId(String endLocationBaseId) {
        this.endLocationBaseId = endLocationBaseId;
    }

    public void setEndLocationBaseLat(String endLocationBaseLat) {
        this.endLocationBaseLat = endLocationBaseLat;
    }

    public void setEndLocationBaseLong(String endLocationBaseLong) {
        this.endLocationBaseLong = endLocationBaseLong;
    }

    public void setEndLocationBaseName(String endLocationBaseName) {
        this.endLocationBaseName = endLocationBaseName;
    }

    public void setEndLocationType(String endLocationType) {
        this.endLocationType = endLocationType;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrevisionDurationTime(String previsionDurationTime) {
        this.previsionDurationTime = previsionDurationTime;
    }

    public void setPrevisionFinishAt(String previsionFinishAt) {
        this.previsionFinishAt = previsionFinishAt;
    }

    public void setPrevisionNumberServices(String previsionNumberServices) {
        this.previsionNumberServices = previsionNumberServices;
    }

    public void setPrevisionToEndLocationBaseTripDistance(String previsionToEndLocationBaseTripDistance) {
        this.previsionToEndLocationBaseTripDistance = previsionToEndLocationBaseTripDistance;
    }

    public void setPrevisionToEndLocationBaseTripTime(String previsionToEndLocationBaseTripTime) {
        this.previsionToEndLocationBaseTripTime = previsionToEndLocationBaseTripTime;
    }

    public void setPrevisionTotalTime(String previsionTotalTime) {
        this.previsionTotalTime = previsionTotalTime;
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

    public void setRoutePlanSolutionRouteId(String routePlanSolutionRouteId) {
        this.routePlanSolutionRouteId = routePlanSolutionRouteId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setStartLocationBaseAddress(String startLocationBaseAddress) {
        this.startLocationBaseAddress = startLocationBaseAddress;
    }

    public void setStartLocationBaseId(String startLocationBaseId) {
        this.startLocationBaseId = startLocationBaseId;
    }

    public void setStartLocationBaseName(String startLocationBaseName) {
        this.startLocationBaseName = startLocationBaseName;
    }

    public void setStatAdherence(String statAdherence) {
        this.statAdherence = statAdherence;
    }

    public void setStatPercentageConclusion(String statPercentageConclusion) {
        this.statPercentageConclusion = statPercentageConclusion;
    }

    public void setStatPercentageDimension1(String statPercentageDimension1) {
        this.statPercentageDimension1 = statPercentageDimension1;
    }

    public void setStatPercentageDimension2(String statPercentageDimension2) {
        this.statPercentageDimension2 = statPercentageDimension2;
    }

    public void setStatPercentageDimension3(String statPercentageDimension3) {
        this.statPercentageDimension3 = statPercentageDimension3;
    }

    public void setStatPercentageDimension4(String statPercentageDimension4) {
        this.statPercentageDimension4 = statPercentageDimension4;
    }

    public void setStatPercentageDimension5(String statPercentageDimension5) {
        this.statPercentageDimension5 = statPercentageDimension5;
    }

    public void setStatPercentageDistance(String statPercentageDistance) {
        this.statPercentageDistance = statPercentageDistance;
    }

    public void setStatPercentageTimeOnPlace(String statPercentageTimeOnPlace) {
        this.statPercentageTimeOnPlace = statPercentageTimeOnPlace;
    }

    public void setStatPercentageTimeTotal(String statPercentageTimeTotal) {
        this.statPercentageTimeTotal = statPercentageTimeTotal;
    }

    public void setStatPercentageTripTime(String statPercentageTripTime) {
        this.statPercentageTripTime = statPercentageTripTime;
    }

    /**
     * Any string, including one no other code expects, becomes the stored status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Setting the plate leaves vehicleId untouched.
     */
    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        this.vehicleLicensePlate = vehicleLicensePlate;
    }
}
