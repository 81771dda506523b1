/*
 * Records one answer to a checklist field as a Sugar ORM record. The answer is keyed by checklist,
 * rule, entity, trigger and field ids, and its value is kept as text. No constructor is declared,
 * so Java's implicit public no-argument one is what Sugar ORM uses to build instances from rows.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistAnswer extends SugarRecord {
    private String checklistId;
    private String checklistRulesId;
    private String entityId;
    private String trigger;
    private String fieldId;
    private String fieldValue;
    /**
     * Defaults to false, so an answer saved without a call to setTipoImagem(true) counts as not an
     * image. As a primitive, it can never be null.
     */
    private boolean tipoImagem = false;
    private String fileSource;

    public String getChecklistId() {
        return checklistId;
    }

    public String getChecklistRulesId() {
        return checklistRulesId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getFileSource() {
        return fileSource;
    }

    public String getTrigger() {
        return trigger;
    }

    public boolean isTipoImagem() {
        return tipoImagem;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public void setChecklistRulesId(String checklistRulesId) {
        this.checklistRulesId = checklistRulesId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public void setTipoImagem(boolean tipoImagem) {
        this.tipoImagem = tipoImagem;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
