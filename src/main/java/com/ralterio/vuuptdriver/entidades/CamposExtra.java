/*
 * Describes one extra field definition as a Sugar ORM record and offers a static count of
 * definitions per entity. Each definition keeps a name, type, list options and a decimal count.
 * The count goes straight to the database rather than through any loaded instance.
 */
package com.ralterio.vuuptdriver.entidades;

import com.orm.SugarRecord;

public class CamposExtra extends SugarRecord{

    private String accountId;
    private String entity;
    private String idCloud;
    private String name;
    private String type;
    private String number;
    private String typeListOptions;
    /**
     * A primitive int, so a record that never had this set holds 0 rather than null.
     */
    private int  typeNumberDecimals;

    /**
     * Counts rows whose entity column equals the argument, which is bound as a query parameter
     * rather than spliced into the SQL. For example, with three rows of entity "a" and one of "b",
     * passing "a" returns 3, and a value with no match returns 0. The column name in the clause
     * comes from the entity field, so renaming that field breaks this query.
     */
    public static long qtdCamposExtra(String orderType){
        return SugarRecord.count(CamposExtra.class, "entity = ?",
                new String[]{orderType});
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEntity() {
        return entity;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getTypeListOptions() {
        return typeListOptions;
    }

    public int getTypeNumberDecimals() {
        return typeNumberDecimals;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeListOptions(String typeListOptions) {
        this.typeListOptions = typeListOptions;
    }

    public void setTypeNumberDecimals(int typeNumberDecimals) {
        this.typeNumberDecimals = typeNumberDecimals;
    }
}
