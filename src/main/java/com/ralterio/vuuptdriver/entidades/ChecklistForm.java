/*
 * Holds a checklist form header as a Sugar ORM record with an idCloud string, a name and an
 * updatedAt string. ChecklistFormField and ChecklistRuleForm refer to a form by string ids.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistForm extends SugarRecord {
    private String idCloud;
    private String name;
    private String updatedAt;

    public String getIdCloud() {
        return idCloud;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
