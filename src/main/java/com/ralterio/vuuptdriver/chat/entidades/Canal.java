/*
 * Holds one chat channel as a Sugar ORM record. Each instance maps to a row of a table derived
 * from the class name, and each private field maps to a column. Plain getters and setters carry
 * the values, while saving and loading come from the inherited SugarRecord methods. The numeric id
 * that SugarRecord assigns is separate from idCloud.
 */
package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.SugarRecord;

public class Canal extends SugarRecord {


    /**
     * String key kept apart from the Long id that SugarRecord assigns on save. CanalPessoa stores
     * a canalIdCloud string, which lines up with this value rather than with the local id.
     */
    private String idCloud;
    private String accountId;
    private String agentId;
    /**
     * The paging and count values are all held as text. Any arithmetic on them needs a parse
     * first, and that parse throws on null or non-numeric strings.
     */
    private String currentPage;
    private String friendlyName;
    private String membersCount;
    private String messagesCount;
    private String subject;
    private String totalPages;
    private String type;
    private String uniqueName;

    /**
     * Sugar ORM builds instances from rows through a no-argument constructor, so this one must
     * stay public and parameterless.
     */
    public Canal() {
        super();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getMembersCount() {
        return membersCount;
    }

    public String getMessagesCount() {
        return messagesCount;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getType() {
        return type;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setMembersCount(String membersCount) {
        this.membersCount = membersCount;
    }

    public void setMessagesCount(String messagesCount) {
        this.messagesCount = messagesCount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
