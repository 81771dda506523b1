package com.ralterio.vuuptdriver.entidades;

import com.orm.d_2;

/**
 * Holds one trigger value for a rule, so a rule with several triggers needs one entry per trigger.
 */
public class ChecklistRuleTrigger extends d_2 {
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
