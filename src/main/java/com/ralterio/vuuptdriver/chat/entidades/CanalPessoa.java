/*
 * Links a channel to a person by storing two idCloud strings in one Sugar ORM row, so a channel
 * with several members needs one row per member. Nothing here stops the same pair from being saved
 * twice.
 */
package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.SugarRecord;

public class CanalPessoa extends SugarRecord{
    private String canalIdCloud;
    private String pessoaIdCloud;

    public CanalPessoa(){super();}

    public String getCanalIdCloud() {
        return canalIdCloud;
    }

    public String getPessoaIdCloud() {
        return pessoaIdCloud;
    }

    public void setCanalIdCloud(String canalIdCloud) {
        this.canalIdCloud = canalIdCloud;
    }

    public void setPessoaIdCloud(String pessoaIdCloud) {
        this.pessoaIdCloud = pessoaIdCloud;
    }
}
