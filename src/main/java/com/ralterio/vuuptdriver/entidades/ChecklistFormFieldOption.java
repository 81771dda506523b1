/*
 * Stores one selectable option text as a Sugar ORM record, linked to its field and form by the
 * fieldId and checklistFormId strings. A field with four options therefore takes four rows.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistFormFieldOption extends SugarRecord {
    private String texto;
    private String checklistFormId;
    private String fieldId;

    public String getChecklistFormId() {
        return checklistFormId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getTexto() {
        return texto;
    }

    public void setChecklistFormId(String checklistFormId) {
        this.checklistFormId = checklistFormId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
