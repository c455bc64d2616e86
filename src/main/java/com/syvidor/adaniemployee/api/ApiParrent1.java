/*
 * Attaches a Volley retry policy of 1,050,000 ms with one retry to a request; unlike ApiParrent,
 * it keeps no request queue.
 */
package com.syvidor.adaniemployee.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class ApiParrent1 {

    private int MY_SOCKET_TIMEOUT_MS = 1050000;

    protected void setRequestTimeOut(StringRequest myRequest) {
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
