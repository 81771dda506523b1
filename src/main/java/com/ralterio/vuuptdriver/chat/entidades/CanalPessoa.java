package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.d_2;

/**
 * Links a channel to a person by their idCloud strings. Nothing here rejects a repeated pair.
 */
public class CanalPessoa extends d_2{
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
