/*
 * Posts a user id and a comment as the USERID and Comment form fields to a remote endpoint and
 * reports the outcome to a CallListioner, with a non-cancelable progress dialog shown meanwhile.
 * It relies on ApiParrent for the shared queue and the 60,000 ms retry policy. Valid JSON goes to
 * onSuccess and other text to onNoResponse. A null reply, or an exception during handling, goes to
 * onFailure. Every Volley error goes to ServerError with the raw error body or null.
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

public class DriverSupportApi extends ApiParrent {

    private Activity activity;
    ProgressDialog progressDialog;

    public DriverSupportApi(Activity activity) {
        this.activity = activity;

        // One dialog per instance, reused by each call. Since the user cannot cancel it, only the
        // listeners close it.
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    public void executeAPI(String strUID, String strComment, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Final because the anonymous getParams below returns it when Volley builds the
            // form-encoded body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("Comment", strComment);
            paramiter.put("USERID", strUID);
            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://transitapi.example/api/TransitAPI/InsertUserSuprotComment",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // A null response is reported as onFailure rather than ignored, unlike
                            // the other API classes here.
                            if (response != null) {
                                // Exceptions thrown by the listener's own callbacks are caught too
                                // and followed by onFailure.
                                try {
                                    if (AppUtill.isJSONValid(response)) {
                                        callListioner.onSuccess(response);
                                    } else {
                                        callListioner.onNoResponse(response);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }
                            } else {
                                callListioner.onFailure();
                            }
                            progressDialog.cancel();
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            // The dialog is closed before logging and before ServerError, so the
                            // listener runs with it already gone.
                            progressDialog.cancel();

                            String message = error.getMessage();
                            Log.d("ERROR", "message => " + message);

                            if (error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }
                            // Timeouts and connection failures carry no network response
                            String data = (error.networkResponse == null || error.networkResponse.data == null)? null: new String(error.networkResponse.data);
                            if (data != null) {
                                Log.d("ERROR", "statusCode =>  data : " + data);
                            }
                            // Every error reaches ServerError, so the listener must accept null.
                            // For example, an HTTP error whose body bytes read "Bad request"
                            // passes that text, while a timeout passes null. The bytes are decoded
                            // with the platform default charset, which is UTF-8 on Android.
                            callListioner.ServerError(data);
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
            // Attached before queue.add so the dispatcher uses 60,000 ms rather than Volley's
            // default.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            // Offline, only the toast appears: no request, no dialog and no listener call.
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when an active network is both available and connected. A null ConnectivityManager
     * raises a NullPointerException, which is caught and reported as false.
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
     * ServerError receives the raw response body rather than a parsed code, and receives null when
     * the error had no body.
     */
    public interface CallListioner {
        void onSuccess(String strJSON);

        void onFailure();

        void onNoResponse(String response);

        void ServerError(String error);
    }

}
