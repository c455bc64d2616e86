/*
 * Sends the app type, the fixed device type "android" and the app version to a remote endpoint as
 * a form POST, and reports the reply through a CallListioner. It shares ApiParrent's request queue
 * and 60,000 ms retry policy and keeps a non-cancelable progress dialog up while the call runs.
 * Any text AppUtill.isJSONValid accepts goes unchanged to onSuccess, rejected text goes to
 * onNoResponse, and every Volley error goes to onFailure without detail.
 */
package com.syvidor.adaniemployee.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.adaniemployee.Constants.AppUtill;

import java.util.HashMap;
import java.util.Map;

public class CheckVersionNameApi extends ApiParrent {

    private Activity activity;
    ProgressDialog progressDialog;

    public CheckVersionNameApi(Activity activity) {
        this.activity = activity;

        // One dialog per instance, reused across calls. The user cannot dismiss it, so the
        // listeners are what close it.
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    public void executeAPI(String strType, String version, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Final so the anonymous getParams below can return it when Volley builds the request
            // body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("AppType", strType);
            paramiter.put("DeviceType", "android");
            paramiter.put("AppVersion", version);
            System.out.println("AppType=" + strType);
            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://transitapi.example/api/TransitAPI/GetAppVersionUpgrade",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // A null response calls no listener, and the dialog still closes.
                            if (response != null) {
                                System.out.println("hh_response=" + response.toString());
                                // Exceptions thrown by the listener's own onSuccess or
                                // onNoResponse are caught here too and followed by onFailure.
                                try {

                                    // No array check is made here: any JSON that passes the check
                                    // goes to onSuccess for the caller to parse.
                                    if (AppUtill.isJSONValid(response)) {
                                        Log.v("response=", "" + response);
                                        callListioner.onSuccess(response);
                                    } else {
                                        callListioner.onNoResponse(response);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }
                            }
                            progressDialog.cancel();
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            // Every error, whether a timeout, no connection or an HTTP status,
                            // ends in onFailure with no detail, and the dialog is cancelled first.
                            progressDialog.cancel();
                            callListioner.onFailure();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    if (paramiter != null) {
                        return paramiter;
                    } else {
                        return super.getParams();
                    }
                }
            };

            progressDialog.show();
            // Attached before queue.add so the dispatcher never sees Volley's default policy.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            // Offline, onNoResponse gets an empty response string before the toast appears, and
            // neither a request nor the dialog is started.
            callListioner.onNoResponse("");
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when an active network is both available and connected. A null ConnectivityManager
     * throws a NullPointerException, which is caught and reported as false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isInternetAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager
                    .getActiveNetworkInfo().isAvailable() && connectivityManager
                    .getActiveNetworkInfo().isConnected())
                isInternetAvailable = true;
            else
                Log.e("", "Internet Connection Not Available");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isInternetAvailable;
    }

    /**
     * onFailure covers both transport errors and exceptions raised while handling a reply.
     * onNoResponse covers non-JSON replies and the offline case.
     */
    public interface CallListioner {
        void onSuccess(String strJSON);

        void onFailure();

        void onNoResponse(String response);
    }

}
