/*
 * Registers a user by posting credentials, contact details, employee code and port id as form
 * fields to the registration endpoint, with a non-cancelable progress dialog up while the request
 * runs. executeAPI checks connectivity, builds the parameter map and queues a Volley
 * StringRequest. The success listener treats only a non-empty JSON array as success, and the error
 * listener reports every failure as onFailure. Both listeners cancel the dialog, which belongs to
 * the instance and is reused across calls.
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

import org.json.JSONArray;

public class UserRegistractionApi extends ApiParrent {

    private Activity activity;
    /**
     * Not cancelable, so it stays up until one of the listeners cancels it.
     */
    ProgressDialog progressDialog;

    public UserRegistractionApi(Activity activity) {
        this.activity = activity;

        progressDialog = new ProgressDialog(activity);
        // The transparent window background is applied only on API 18 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    /**
     * Call this on the UI thread, since it shows a dialog and a Toast; it returns right after
     * queueing. Offline, a Toast is shown and no callback runs, so the caller receives no outcome.
     */
    public void executeAPI(final String strUsername, final String strPassword, final String strMobileNo, final String strEmailid,
                           final String EmpCode, final String PortID, final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {

            // Keys are the field names the server reads. getParams returns this map, so Volley
            // encodes all six values as the form body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("APIUserName", strUsername);
            paramiter.put("APIPassword", strPassword);
            paramiter.put("MobileNo", strMobileNo);
            paramiter.put("EmailId", strEmailid);
            paramiter.put("EmpCode", EmpCode);
            paramiter.put("PortId", PortID);
            // Only the parameter names are logged, never the password
            AppUtill.showLog("paramiter.toString()==> " + paramiter.keySet().toString());

            RequestQueue queue = getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(
                    Request.Method.POST,
                    "https://cabs-api.example/api/EmployeeAPI/UserRegister",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);

                            // A null body triggers no callback, but the dialog still closes below.
                            if (response != null) {

                                System.out.println("hh_response=" + response);

                                try {
                                    // A non-empty array goes to onSuccess with the raw text, []
                                    // goes to onFailure, and text isJSONValid rejects goes to
                                    // onNoResponse with that text. Accepted JSON that is not an
                                    // array makes the JSONArray constructor throw and ends in
                                    // onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        if ((jsonArray != null) && (jsonArray.length() != 0)) {
                                            callListioner.onSuccess(response);

                                        } else {
                                            callListioner.onFailure();
                                        }

                                    } else {
                                        callListioner.onNoResponse(response);
                                    }
                                } catch (Exception e) {

                                    // Exceptions thrown by onSuccess are caught here as well, so
                                    // onFailure can follow it for one reply.
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }

                            }
                            // Cancelled on every path, after the callback has run.
                            progressDialog.cancel();

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Timeouts, connection errors and HTTP errors are handled alike, and
                            // any body sent with an HTTP error is not read.
                            Log.d("ERROR", "error => " + error.toString());


                            progressDialog.cancel();
                            callListioner.onFailure();

                        }

                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    return paramiter != null ? paramiter : super.getParams();
                }

            };

            // Shown before queueing and cancelled by whichever listener runs.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);

        } else {

            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT)
                    .show();
        }

    }


    public interface CallListioner {

        public void onSuccess(String response);

        public void onFailure();

        public void onNoResponse(String response);
    }

    /**
     * True only when an active network exists and is both available and connected. A null
     * ConnectivityManager raises a NullPointerException, which is caught, so the result stays
     * false.
     */
    public boolean isInternetAvailable(final Context context) {

        boolean isconnected = false;
        try {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo()
                    .isAvailable()
                    && connectivityManager.getActiveNetworkInfo()
                    .isConnected()) {
                isconnected = true;
            } else {
                Log.e("", "Internet Connection Not Available");
                isconnected = false;
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        return isconnected;
    }

}
