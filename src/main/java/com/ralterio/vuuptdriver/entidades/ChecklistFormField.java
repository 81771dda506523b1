/*
 * Describes one field of a checklist form as a Sugar ORM record, tied to its form by the
 * checklistFormId string. It carries the field's kind (type and subtype), its position (sequence)
 * and its limits (min, max, decimals, maxlength, required), all as text.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistFormField extends SugarRecord {

    private String idCloud;
    private String checklistFormId;
    private String name;
    /**
     * The limits are Strings, so min and max must be parsed before any range check. A null means
     * the value was never set, and comparing raw text would put "10" before "9".
     */
    private String min;
    private String max;
    private String decimals;
    private String type;
    private String subtype;
    /**
     * Text as well, so sorting by this column puts "10" ahead of "2"; numeric ordering needs a
     * parse.
     */
    private String sequence;
    private String maxlength;
    private String required;
    private String updatedAt;
    /**
     * Holds the options as one String, while ChecklistFormFieldOption keeps options one per row.
     * How the two relate is left to callers.
     */
    private String options;

    public String getChecklistFormId() {
        return checklistFormId;
    }

    public String getDecimals() {
        return decimals;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getMax() {
        return max;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public String getMin() {
        return min;
    }

    public String getName() {
        return name;
    }

    public String getOptions() {
        return options;
    }

    public String getRequired() {
        return required;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setChecklistFormId(String checklistFormId) {
        this.checklistFormId = checklistFormId;
    }

    public void setDecimals(String decimals) {
        this.decimals = decimals;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
