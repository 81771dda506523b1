/*
 * Pairs a rule with a form through two idCloud strings in one Sugar ORM row, so a rule with two
 * forms needs two rows. The link does not use SugarRecord's numeric ids.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistRuleForm extends SugarRecord {
    private String checklistRuleIdCloud;
    private String checklistFormIdCloud;

    public String getChecklistFormIdCloud() {
        return checklistFormIdCloud;
    }

    public String getChecklistRuleIdCloud() {
        return checklistRuleIdCloud;
    }

    public void setChecklistFormIdCloud(String checklistFormIdCloud) {
        this.checklistFormIdCloud = checklistFormIdCloud;
    }

    public void setChecklistRuleIdCloud(String checklistRuleIdCloud) {
        this.checklistRuleIdCloud = checklistRuleIdCloud;
    }
}
