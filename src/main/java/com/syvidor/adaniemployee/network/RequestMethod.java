/*
 * Enum naming the two request methods, GET and POST.
 */
package com.syvidor.adaniemployee.network;

public enum RequestMethod {
    METHOD_GET,
    METHOD_POST
}
