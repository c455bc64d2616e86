/*
 * Callback pair that reports a request's result or error text together with its tag.
 */
package com.syvidor.adaniemployee.network;

public interface NetworkListener {
    void onSuccess(String result, String tag);

    void onError(String error, String tag);
}
