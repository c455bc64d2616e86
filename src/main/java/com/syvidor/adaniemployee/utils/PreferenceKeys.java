/*
 * Holds String constants whose values equal their own names, so code can refer to a field instead
 * of repeating a literal. If these values are used as keys for saved entries, changing one would
 * leave entries saved under the old text unreachable. Renaming only the Java field leaves the
 * stored value unchanged.
 */
package com.syvidor.adaniemployee.utils;

public class PreferenceKeys
{
    public static final String MOBILENO="MOBILENO";
    public static final String USERNAME = "USERNAME";
    public static final String EMPCODE = "EMPCODE";
    public static final String EMPPORT = "EMPPORT";
    public static final String EMPPORTID = "EMPPORTID";

    public static final  String EMAILID = "EMAILID";
    public static final String USERID = "USERID";
    public static final String TEMPMOBILENO = "TEMPMOBILENO";
    public static final String IMAGEURL = "IMAGEURL";
    public static final String FROMSTATIONNAME = "FROMSTATIONNAME";
    public static final String TOSTATIONNAME = "TOSTATIONNAME";
    public static final String CABARRIVINGRESPONCE = "CABARRIVINGRESPONCE";
    public static final String ROUTEPOLYGON = "ROUTEPOLYGON";
    public static final String REQUESTTIMEID = "REQUESTTIMEID";
    public static final  String CHECKLOAD = "CHECKLOAD";
    public static final  String CHECKREQPAGE = "CHECKREQPAGE";
    public static final String FORGOT_PASSWORD_OPT= "FORGOT_PASSWORD_OPT";
    public static final String FORGOT_PASSWORD_MOBILENO = "FORGOT_PASSWORD_MOBILENO";
}
