/*
 * Stores one chat participant as a Sugar ORM record with an idCloud string, a display name and a
 * photo URL. CanalPessoa and TextoPessoa carry a pessoaIdCloud string that lines up with idCloud
 * here.
 */
package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.SugarRecord;

public class Pessoa extends SugarRecord {
    private String idCloud;
    private String name;
    private String photoUrl;

    public Pessoa () {
        super();
    }

    public String getIdCloud() {
        return idCloud;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
