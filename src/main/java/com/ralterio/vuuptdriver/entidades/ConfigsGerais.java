/*
 * Holds settings and the pontoAnteriorLat, pontoAnteriorLong, pontoAnteriorAccuracy and
 * pontoAnteriorSpeed values as a Sugar ORM entity. Unlike the other entities here, it uses
 * primitive types, so unset fields read as false, 0 or 0.0 rather than null. Accessors only copy
 * values in and out, with is-prefixed getters for the flags. Values outlast the object only after
 * save() is called on it.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ConfigsGerais extends SugarRecord {

    private boolean audioComunicacao;
    /**
     * An int, so a fraction cannot be kept: a caller passing (int) 12.9f stores 12.
     */
    private int accuracyCap;
    private boolean barcodeBluetoothEnabled;
    private boolean chatEnabled;
    private boolean eventStuckInTraffic;
    /**
     * A float with no unit fixed by this class; it reads as 0.0 if never set.
     */
    private float maxSpeed;
    /**
     * The four pontoAnterior values are set through separate setters, so update them together
     * before calling save() to keep one consistent point.
     */
    private float pontoAnteriorAccuracy;
    /**
     * Coordinates are double while accuracy and speed are float; a float keeps about seven
     * significant digits, which would round a coordinate such as -46.633308.
     */
    private double pontoAnteriorLat;
    private double pontoAnteriorLong;
    private float pontoAnteriorSpeed;
    private boolean serviceAutoArrive;
    /**
     * Stored apart from serviceAutoArrive; the class does not link them, so this can be true while
     * that is false, and the same holds for the AutoStart pair.
     */
    private boolean serviceAutoArriveForced;
    private boolean serviceAutoStart;
    private boolean serviceAutoStartForced;
    /**
     * An int with no unit fixed here, read as 0 when never set.
     */
    private int stuckInTrafficTime;
    private boolean thermalPrinterBluetoothEnabled;
    private boolean turnoAtivado;


    /**
     * Returns 0 for a record whose value was never set.
     */
    public int getAccuracyCap() {
        return accuracyCap;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getPontoAnteriorAccuracy() {
        return pontoAnteriorAccuracy;
    }

    public double getPontoAnteriorLat() {
        return pontoAnteriorLat;
    }

    public double getPontoAnteriorLong() {
        return pontoAnteriorLong;
    }

    public float getPontoAnteriorSpeed() {
        return pontoAnteriorSpeed;
    }

    public int getStuckInTrafficTime() {
        return stuckInTrafficTime;
    }

    public boolean isAudioComunicacao() {
        return audioComunicacao;
    }

    public boolean isBarcodeBluetoothEnabled() {
        return barcodeBluetoothEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isEventStuckInTraffic() {
        return eventStuckInTraffic;
    }

    public boolean isServiceAutoArrive() {
        return serviceAutoArrive;
    }

    public boolean isServiceAutoArriveForced() {
        return serviceAutoArriveForced;
    }

    public boolean isServiceAutoStart() {
        return serviceAutoStart;
    }

    public boolean isServiceAutoStartForced() {
        return serviceAutoStartForced;
    }

    public boolean isThermalPrinterBluetoothEnabled() {
        return thermalPrinterBluetoothEnabled;
    }

    public boolean isTurnoAtivado() {
        return turnoAtivado;
    }

    /**
     * Accepts any int, negatives included; there is no range check.
     */
    public void setAccuracyCap(int accuracyCap) {
        this.accuracyCap = accuracyCap;
    }

    public void setAudioComunicacao(boolean audioComunicacao) {
        this.audioComunicacao = audioComunicacao;
    }

    public void setBarcodeBluetoothEnabled(boolean barcodeBluetoothEnabled) {
        this.barcodeBluetoothEnabled = barcodeBluetoothEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setEventStuckInTraffic(boolean eventStuckInTraffic) {
        this.eventStuckInTraffic = eventStuckInTraffic;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPontoAnteriorAccuracy(float pontoAnteriorAccuracy) {
        this.pontoAnteriorAccuracy = pontoAnteriorAccuracy;
    }

    /**
     * Any double is stored, including NaN; no latitude range is checked.
     */
    public void setPontoAnteriorLat(double pontoAnteriorLat) {
        this.pontoAnteriorLat = pontoAnteriorLat;
    }

    public void setPontoAnteriorLong(double pontoAnteriorLong) {
        this.pontoAnteriorLong = pontoAnteriorLong;
    }

    public void setPontoAnteriorSpeed(float pontoAnteriorSpeed) {
        this.pontoAnteriorSpeed = pontoAnteriorSpeed;
    }

    public void setServiceAutoArrive(boolean serviceAutoArrive) {
        this.serviceAutoArrive = serviceAutoArrive;
    }

    public void setServiceAutoArriveForced(boolean serviceAutoArriveForced) {
        this.serviceAutoArriveForced = serviceAutoArriveForced;
    }

    public void setServiceAutoStart(boolean serviceAutoStart) {
        this.serviceAutoStart = serviceAutoStart;
    }

    public void setServiceAutoStartForced(boolean serviceAutoStartForced) {
        this.serviceAutoStartForced = serviceAutoStartForced;
    }

    /**
     * No check that the value is positive; 0 and negative numbers are stored as given.
     */
    public void setStuckInTrafficTime(int stuckInTrafficTime) {
        this.stuckInTrafficTime = stuckInTrafficTime;
    }

    public void setThermalPrinterBluetoothEnabled(boolean thermalPrinterBluetoothEnabled) {
        this.thermalPrinterBluetoothEnabled = thermalPrinterBluetoothEnabled;
    }

    /**
     * Only sets the field in memory; call save() to keep it.
     */
    public void setTurnoAtivado(boolean turnoAtivado) {
        this.turnoAtivado = turnoAtivado;
    }
}
