/*
 * Base class for the API classes: it hands out one Volley request queue tied to the application
 * context and attaches a retry policy to each request.
 */
package com.syvidor.adaniemployee.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ApiParrent {

    private int MY_SOCKET_TIMEOUT_MS = 60000;

    private static RequestQueue requestQueue;
    private static Context queueApplication;

    /**
     * The application's one request queue, made on first use; its dispatcher threads serve every
     * call of every API class.
     */
    protected static synchronized RequestQueue getRequestQueue(Context context) {
        Context application = context.getApplicationContext();
        // Contexts are compared by identity. When the application context changes, the old queue
        // is stopped before a new one replaces it, so only one queue made here is running.
        if (queueApplication != application) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(application);
            queueApplication = application;
        }
        return requestQueue;
    }

    /**
     * Volley grows the timeout by the backoff multiplier on each retry. With the default
     * multiplier of 1, the first try waits up to 60,000 ms and the single retry up to 120,000 ms.
     */
    protected void setRequestTimeOut(StringRequest myRequest) {
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
