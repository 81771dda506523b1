/*
 * Stores one condition of a checklist rule as a Sugar ORM row: a field, an operator and a value,
 * tied to its rule by checklistRuleIdCloud. The rule's ChecklistRuleTrigger and ChecklistRuleForm
 * rows carry the same id, as AppUtilsTest.rule shows.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

/**
 * One condition of a checklist rule; a rule with several conditions has one entry per condition.
 */
public class ChecklistRuleCondition extends SugarRecord {

    private String checklistRuleIdCloud;
    private String field;
    /**
     * Kept as text. AppUtilsTest writes a plain word for = and != and a bracketed list such as
     * [1,2] for in and not_in.
     */
    private String value;
    private String operator;

    public String getChecklistRuleIdCloud() {
        return checklistRuleIdCloud;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public String getOperator() {
        return operator;
    }

    public void setChecklistRuleIdCloud(String checklistRuleIdCloud) {
        this.checklistRuleIdCloud = checklistRuleIdCloud;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
