/*
 * Stores one trigger string for a rule, identified by its idCloud, as a Sugar ORM row. A rule with
 * several triggers has one row for each.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class ChecklistRuleTrigger extends SugarRecord {
    private String trigger;
    private String checklistRuleIdCloud;

    public String getChecklistRuleIdCloud() {
        return checklistRuleIdCloud;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setChecklistRuleIdCloud(String checklistRuleIdCloud) {
        this.checklistRuleIdCloud = checklistRuleIdCloud;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
