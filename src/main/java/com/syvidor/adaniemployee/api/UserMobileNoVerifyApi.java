/*
 * Requests a one-time password by posting mobile number, employee code and e-mail id to the OTP
 * endpoint, and reports the raw result through a CallListioner. A non-cancelable progress dialog
 * made in the constructor is shown just before the request is queued and cancelled in both Volley
 * listeners. Success requires a non-empty JSON array, which is passed on as unparsed text. Errors
 * are turned into a server ResponseCode or a localized message for ServerError.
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
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMobileNoVerifyApi extends ApiParrent {
    /**
     * A single dialog per instance, reused across calls and closed only by the listeners.
     */
    ProgressDialog progressDialog;
    private Activity activity;

    /**
     * On API level 18 and below the dialog window gets a transparent background;
     * setCancelable(false) keeps the back key from dismissing it while the request runs.
     */
    public UserMobileNoVerifyApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        long sdkver = Build.VERSION.SDK_INT;
        if (sdkver <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    /**
     * Returns at once; the outcome arrives later on callListioner, and offline calls reach no
     * listener method.
     */
    public void executeAPI(String strMobileNo, String strEmpCode, String strEmailID, final CallListioner callListioner) {


        String url = "";

        if (isInternetAvailable(activity)) {
            // Captured by getParams below and form-encoded as the POST body under the keys
            // MobileNo, EmpCode and EmailId.
            HashMap<String, String> paramiter = new HashMap<>();

            paramiter.put("MobileNo", strMobileNo);
            paramiter.put("EmpCode", strEmpCode);
            paramiter.put("EmailId", strEmailID);


            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            url = "https://transport-api.example/api/CompanyAPI/RequestForOTP_New";

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.d("Response", response);
                            // Log.d above already throws on a null response, which Volley never delivers.
                            if (response != null) {
                                System.out.println("hh_response="+response);
                                try {

                                    // Text failing AppUtill.isJSONValid goes to onNoResponse
                                    // unchanged. Valid JSON that is not an array throws in the
                                    // JSONArray constructor and ends in onFailure.
                                    if (AppUtill.isJSONValid(response)) {

                                        JSONArray jsonArray = new JSONArray(response);
                                        // An empty array is onFailure; a non-empty one is passed
                                        // to onSuccess as the original string, not as parsed
                                        // objects.
                                        if (jsonArray != null && jsonArray.length() != 0) {


                                            callListioner.onSuccess(response);

                                        } else {
                                            callListioner.onFailure();
                                        }

                                    } else {
                                        callListioner.onNoResponse(response);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }
                            }
                            // Runs after the listener call, including when a caught exception led
                            // to onFailure.
                            progressDialog.cancel();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Volley calls this for transport failures and for non-success HTTP statuses;
                    // message is only logged.
                    Log.d("ERROR", "error => " + error.toString());

                    String message = error.getMessage();

                    Log.d("ERROR", "message => " + message);
                    if (error.getCause() != null) {
                        message = error.getCause().getMessage();
                        Log.d("ERROR", "cause => " + message);
                    }

                    // A response body takes priority over the error type. For example, a body
                    // {"ResponseCode":"E1"} gives ServerError("E1"), while a body that is not JSON
                    // gives the localized server-error string.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError er = new VolleyError(new String(error.networkResponse.data));
                        String errMsg = new String(error.networkResponse.data);
                        try {
                            JSONObject errJason = new JSONObject(errMsg);
                            String errCode = errJason.getString("ResponseCode");
                            callListioner.ServerError(errCode);
                        } catch (JSONException je) {
                            je.printStackTrace();
                            System.out.println("Json Error");
                            callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                        }

                    } else if (error instanceof TimeoutError) {
                        callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                    } else if (isNetworkProblem(error)) {
                        callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                    } else if (isServerProblem(error)) {
                        callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                    }
                    // Closes the dialog even when no branch above called the listener.
                    progressDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return paramiter != null ? paramiter : super.getParams();
                }
            };
            // Shown before queuing so it covers the whole round trip; the listeners are the only
            // place it is cancelled.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups Volley's connection-level failures so they get the connectivity message.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Reached only for errors without a response body.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Returns true only when an active network exists and is both available and connected; a
     * swallowed NullPointerException yields false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isNetWorkAvailable = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                isNetWorkAvailable = true;
            } else {
                Log.e("", "Internet Connection Not Available");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isNetWorkAvailable;
    }

    /**
     * Same callback shape as the login API's listener but a separate type; ServerError may receive
     * a server code or a localized message.
     */
    public interface CallListioner {
        public void onSuccess(String response);

        public void onFailure();

        public void onNoResponse(String response);

        public void ServerError(String statusCode);
    }

}
