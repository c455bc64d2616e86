/*
 * Callback interface through which received message text is handed to a listener.
 */
package com.syvidor.adaniemployee.model;

public interface SmsListener {
    void messageReceived(String messageText);
}
