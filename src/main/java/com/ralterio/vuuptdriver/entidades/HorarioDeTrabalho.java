/*
 * Holds a weekly work schedule as one Sugar ORM record, with a start time string and an end time
 * string for each day of the week, and turns today's entry into a Joda DateTime. fimTurnoHoje and
 * inicioTurnoHoje each load the record whose id_cloud column equals the given id. They then read
 * today's day of week from the device clock, pick the matching end or start field, and pass it to
 * retornaHMSdeBusinessHour. A null field for today gives a null result. Both lookups need a record
 * with that idCloud to have been saved first.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class HorarioDeTrabalho extends SugarRecord{

    private String accountId;
    /**
     * The day fields come in start and end pairs, one pair per day. Each non-null value must be
     * text of the form hours:minutes:seconds, because retornaHMSdeBusinessHour reads exactly the
     * first three colon-separated parts.
     */
    private String friEndTime;
    private String friStartTime;
    /**
     * The static lookups match this field through the column name id_cloud, which Sugar derives
     * from the field name. Renaming the field changes the column, and the query strings below must
     * change with it.
     */
    private String idCloud;
    private String monEndTime;
    private String monStartTime;
    private String satEndTime;
    private String satStartTime;
    private String sunEndTime;
    private String sunStartTime;
    private String thuEndTime;
    private String thuStartTime;
    private String tueEndTime;
    private String tueStartTime;
    private String wedEndTime;
    private String wedStartTime;

    /**
     * Returns today's end time as a DateTime on the current date. Example: on a Wednesday with
     * wedEndTime "18:30:00" it returns today at 18:30:00, keeping the current millisecond; with
     * wedEndTime null it returns null.
     */
    public static DateTime fimTurnoHoje(String id){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK comes from a calendar in the default time zone and runs from Calendar.SUNDAY
        // to Calendar.SATURDAY. Each of those seven values has a branch below, so the final return
        // is reached only for a value outside that range.
        int diaDaSemana = calendar.get(Calendar.DAY_OF_WEEK);
        // find returns every matching row and get(0) takes the first. With no row for the id this
        // throws IndexOutOfBoundsException; with several rows sharing the id, whichever comes
        // first is used.
        HorarioDeTrabalho horarioDeTrabalho =
                SugarRecord.find(HorarioDeTrabalho.class,"id_cloud = ?", id).get(0);

        if(diaDaSemana  == Calendar.SUNDAY){
            if (horarioDeTrabalho.getSunEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getSunEndTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.MONDAY){
            if (horarioDeTrabalho.getMonEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getMonEndTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.TUESDAY){
            if (horarioDeTrabalho.getTueEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getTueEndTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.WEDNESDAY){
            if (horarioDeTrabalho.getWedEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getWedEndTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.THURSDAY){
            if (horarioDeTrabalho.getThuEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getThuEndTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.FRIDAY){
            if (horarioDeTrabalho.getFriEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getFriEndTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.SATURDAY){
            if (horarioDeTrabalho.getSatEndTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getSatEndTime());
            }else {
                return null;
            }
        }
        return null;
    }

    /**
     * Mirrors fimTurnoHoje but reads the start fields. Example: on a Monday with monStartTime
     * "08:00:00" it returns today at 08:00:00; on a Sunday with sunStartTime null it returns null.
     */
    public static DateTime inicioTurnoHoje(String id){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int diaDaSemana = calendar.get(Calendar.DAY_OF_WEEK);
        HorarioDeTrabalho horarioDeTrabalho =
                SugarRecord.find(HorarioDeTrabalho.class,"id_cloud = ?", id).get(0);

        if(diaDaSemana  == Calendar.SUNDAY){
            if (horarioDeTrabalho.getSunStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getSunStartTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.MONDAY){
            if (horarioDeTrabalho.getMonStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getMonStartTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.TUESDAY){
            if (horarioDeTrabalho.getTueStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getTueStartTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.WEDNESDAY){
            if (horarioDeTrabalho.getWedStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getWedStartTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.THURSDAY){
            if (horarioDeTrabalho.getThuStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getThuStartTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.FRIDAY){
            if (horarioDeTrabalho.getFriStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getFriStartTime());
            }else {
                return null;
            }
        }else if(diaDaSemana  == Calendar.SATURDAY){
            if (horarioDeTrabalho.getSatStartTime() != null){
                return HorarioDeTrabalho.retornaHMSdeBusinessHour(horarioDeTrabalho.getSatStartTime());
            }else {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a DateTime for today at the given time by setting hour, then minute, then second on
     * copies of the current instant. Example: "07:05:30" splits into "07", "05" and "30" and
     * yields today at 07:05:30 with the current millisecond kept. Text with fewer than three
     * parts, such as "07:05", fails on split[2], and parts after the third are ignored. Each
     * setCopy parses its text and rejects values outside the field's range, such as an hour of 25.
     */
    private static DateTime retornaHMSdeBusinessHour(String s){
        DateTime dateTimeToday = new DateTime();
        String[] split = s.split(":");

        DateTime dateTime = dateTimeToday.
                hourOfDay().setCopy(split[0]).
                minuteOfHour().setCopy(split[1]).
                secondOfMinute().setCopy(split[2]);

        return dateTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getFriEndTime() {
        return friEndTime;
    }

    public String getFriStartTime() {
        return friStartTime;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getMonEndTime() {
        return monEndTime;
    }

    public String getMonStartTime() {
        return monStartTime;
    }

    public String getSatEndTime() {
        return satEndTime;
    }

    public String getSatStartTime() {
        return satStartTime;
    }

    public String getSunEndTime() {
        return sunEndTime;
    }

    public String getSunStartTime() {
        return sunStartTime;
    }

    public String getThuEndTime() {
        return thuEndTime;
    }

    public String getThuStartTime() {
        return thuStartTime;
    }

    public String getTueEndTime() {
        return tueEndTime;
    }

    public String getTueStartTime() {
        return tueStartTime;
    }

    public String getWedEndTime() {
        return wedEndTime;
    }

    public String getWedStartTime() {
        return wedStartTime;
    }

    /**
     * Setters only change this object; the value reaches the database once save from SugarRecord
     * is called.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setFriEndTime(String friEndTime) {
        this.friEndTime = friEndTime;
    }

    public void setFriStartTime(String friStartTime) {
        this.friStartTime = friStartTime;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setMonEndTime(String monEndTime) {
        this.monEndTime = monEndTime;
    }

    public void setMonStartTime(String monStartTime) {
        this.monStartTime = monStartTime;
    }

    public void setSatEndTime(String satEndTime) {
        this.satEndTime = satEndTime;
    }

    public void setSatStartTime(String satStartTime) {
        this.satStartTime = satStartTime;
    }

    public void setSunEndTime(String sunEndTime) {
        this.sunEndTime = sunEndTime;
    }

    public void setSunStartTime(String sunStartTime) {
        this.sunStartTime = sunStartTime;
    }

    public void setThuEndTime(String thuEndTime) {
        this.thuEndTime = thuEndTime;
    }

    public void setThuStartTime(String thuStartTime) {
        this.thuStartTime = thuStartTime;
    }

    public void setTueEndTime(String tueEndTime) {
        this.tueEndTime = tueEndTime;
    }

    public void setTueStartTime(String tueStartTime) {
        this.tueStartTime = tueStartTime;
    }

    public void setWedEndTime(String wedEndTime) {
        this.wedEndTime = wedEndTime;
    }

    public void setWedStartTime(String wedStartTime) {
        this.wedStartTime = wedStartTime;
    }
}
