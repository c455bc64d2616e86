/*
 * Posts a request id as the REQUESTID form field to a remote endpoint and reports the result to a
 * CallListioner. A non-cancelable progress dialog is shown meanwhile, and ApiParrent supplies the
 * shared queue and the 60,000 ms retry policy. A non-empty JSON array goes to onSuccess and an
 * empty one to onNoResponse. Rejected text, or any exception while handling, goes to onFailure.
 * Errors with a body send the body's ResponseCode or a server-error message to ServerError; errors
 * without one are mapped by type to a string resource. Offline, only a toast is shown.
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

public class GetAssignedDriverDetailApi extends ApiParrent {

    private Activity activity;
    ProgressDialog progressDialog;

    public GetAssignedDriverDetailApi(Activity activity) {
        this.activity = activity;

        // Built once per instance and reused. Because the user cannot cancel it, the listeners are
        // what close it.
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    public void executeAPI(String strRID, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Final so the request's getParams override can return it as the form-encoded body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("REQUESTID", strRID);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://transitapi.example/api/TransitAPI/GetDriverAssgined",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // A null response calls no listener, and the dialog still closes.
                            if (response != null) {
                                try {

                                    // The try also wraps the listener calls, so an exception
                                    // thrown inside onSuccess or onNoResponse is caught and
                                    // followed by onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        // A JSON object rather than an array throws JSONException
                                        // and ends in onFailure. "[]" ends in onNoResponse, while
                                        // "[{}]", with one element, passes the raw text to
                                        // onSuccess.
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray == null || jsonArray.length() == 0) {
                                            callListioner.onNoResponse();
                                        } else {
                                            callListioner.onSuccess(response);
                                        }
                                    } else {
                                        // Text that fails the JSON check counts as a failure here,
                                        // whereas CheckPreviousRequestUserApi sends such text to
                                        // onNoResponse.
                                        callListioner.onFailure();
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
                            String message = error.getMessage();
                            Log.d("ERROR", "message => " + message);

                            if (error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }

                            // If the body is not JSON or lacks "ResponseCode", the server error
                            // text is passed on instead.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // The body is checked before the error type, so an HTTP error that
                                // carries data never reaches the timeout or network branches
                                // below.
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String errorString = new String(error.networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(errorString);
                                    // getString turns a non-string value into text, so
                                    // {"ResponseCode":200} passes "200".
                                    errorString = jsonObject.getString("ResponseCode");
                                    callListioner.ServerError(errorString);

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }


                            } else if (error instanceof TimeoutError) {
                                // Without a body, the error type picks the message, with timeouts
                                // tested first. A type that none of the three checks match, such
                                // as a parse error, calls no listener and only closes the dialog.
                                callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }
                            progressDialog.cancel();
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
            // Attached before queue.add so the dispatcher thread never uses Volley's default
            // policy.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            // Offline, no callback is made and no dialog is shown; the user learns of it only
            // through the toast.
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consulted only when the error carries no body; it maps connection-level failures to the
     * connectivity message.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    /**
     * Also reached only for errors without a body, such as a server or auth error whose response
     * had no data.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * True only when an active network is both available and connected. A null ConnectivityManager
     * throws a NullPointerException, which is caught and yields false.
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
     * onNoResponse takes no argument here, unlike the other listeners, and signals an empty array.
     * ServerError gets either the server's ResponseCode or a localized message.
     */
    public interface CallListioner {
        void onSuccess(String strJSON);

        void onFailure();

        void onNoResponse();

        void ServerError(String error);
    }

}
