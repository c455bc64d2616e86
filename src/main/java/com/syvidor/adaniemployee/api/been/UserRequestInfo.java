/*
 * Serializable record of a user's request, holding the request ID, port ID, contact number and a
 * response code, each as a string with plain accessors.
 */
package com.syvidor.adaniemployee.api.been;

import java.io.Serializable;

public class UserRequestInfo implements Serializable{

    private String REQUESTID;
    private String PORTID;
    private String CONTACTNO;
    /**
     * Stored as received text; nothing in this class interprets or checks its value.
     */
    private String RESPONSECODE;

    public String getRESPONSECODE() {
        return this.RESPONSECODE;
    }
    public void setRESPONSECODE(String RESPONSECODE) {
        this.RESPONSECODE = RESPONSECODE;
    }

    public String getREQUESTID() {
        return this.REQUESTID;
    }

    public void setREQUESTID(String REQUESTID) {
        this.REQUESTID = REQUESTID;
    }

    public String getPORTID() {
        return this.PORTID;
    }

    public void setPORTID(String PORTID) {
        this.PORTID = PORTID;
    }

    public String getCONTACTNO() {
        return this.CONTACTNO;
    }

    public void setCONTACTNO(String CONTACTNO) {
        this.CONTACTNO = CONTACTNO;
    }
}
