/*
 * Marks a checklist still to be filled as a Sugar ORM record. It names the form and rule ids, the
 * trigger, the entity id and a secondary title.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistToBeFilled extends SugarRecord {

    /**
     * These two fields use underscores, unlike the camelCase names elsewhere. Sugar ORM derives
     * column names from field names, so renaming either field changes the column that any query
     * against this table must use.
     */
    private String checklist_form_id;
    private String checklist_rules_id;
    private String secondaryTitle;
    private String trigger;
    private String entityId;


    public String getChecklist_form_id() {
        return checklist_form_id;
    }

    public String getChecklist_rules_id() {
        return checklist_rules_id;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setChecklist_form_id(String checklist_form_id) {
        this.checklist_form_id = checklist_form_id;
    }

    public void setChecklist_rules_id(String checklist_rules_id) {
        this.checklist_rules_id = checklist_rules_id;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setSecondaryTitle(String secondaryTitle) {
        this.secondaryTitle = secondaryTitle;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
