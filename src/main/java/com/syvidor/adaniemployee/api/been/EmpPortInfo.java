/*
 * Serializable holder for a port's ID and name, both kept as strings with plain accessors and no
 * validation.
 */
package com.syvidor.adaniemployee.api.been;

import java.io.Serializable;

public class EmpPortInfo implements Serializable{

    private String PORTID;
    private String PORTNAME;

    public void setPORTID(String PORTID){
        this.PORTID = PORTID;
    }
    public String getPORTID(){
        return this.PORTID;
    }
    public void setPORTNAME(String PORTNAME){
        this.PORTNAME = PORTNAME;
    }
    public String getPORTNAME(){
        return this.PORTNAME;
    }
}
