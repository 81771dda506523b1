/*
 * Relates a message to a person by pairing a textoIdCloud string with a pessoaIdCloud string in
 * one Sugar ORM row. The class sets no limit on how many people a message may have and does not
 * reject duplicate pairs.
 */
package com.ralterio.vuuptdriver.chat.entidades;

import com.orm.SugarRecord;

public class TextoPessoa extends SugarRecord{
    private String textoIdCloud;
    private String pessoaIdCloud;

    public TextoPessoa(){
        super();
    }

    public String getPessoaIdCloud() {
        return pessoaIdCloud;
    }

    public String getTextoIdCloud() {
        return textoIdCloud;
    }

    public void setPessoaIdCloud(String pessoaIdCloud) {
        this.pessoaIdCloud = pessoaIdCloud;
    }

    public void setTextoIdCloud(String textoIdCloud) {
        this.textoIdCloud = textoIdCloud;
    }
}
