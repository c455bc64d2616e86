package com.syvidor.adaniemployee.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class ApiParrent {

    private int MY_SOCKET_TIMEOUT_MS = 60000;

    /**
     * Applies a 60000 ms (60 s) initial timeout with one retry, backoff growing the timeout by
     * DEFAULT_BACKOFF_MULT on that retry.
     */
    protected void setRequestTimeOut(StringRequest myRequest) {
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
