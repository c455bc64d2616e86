/*
 * Sends the user's latitude and longitude as form fields to the nearby-vehicles endpoint and
 * reports the outcome through CallListioner, with no progress dialog shown. executeAPI checks
 * connectivity and then queues a Volley StringRequest. On success, a non-empty JSON array goes to
 * onSuccess, an empty array goes to onNoResponse, and rejected text goes to onFailure. On error, a
 * server body yields its ResponseCode; otherwise the Volley error type selects a localized message
 * passed to ServerError.
 */
package com.syvidor.adaniemployee.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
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

public class UserNearbyCabsApiBackground extends ApiParrent {

    /**
     * Serves only as the Context for the connectivity check, the request queue, string resources
     * and the Toast; nothing blocks the screen while a request runs.
     */
    private Activity activity;

    public UserNearbyCabsApiBackground(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns right after queueing, and the outcome arrives later through callListioner. Offline,
     * no request is made: a Toast appears and onNoResponse receives "No Record Found".
     */
    public void executeAPI(final String strLat, final String strLongi,
                           final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {

            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("Latitude", strLat);
            paramiter.put("Longitude", strLongi);

            System.out.println("Latitude=" + strLat + ", Longitude=" + strLongi);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(
                    Request.Method.POST,
                    "https://cabs-api.example/api/EmployeeAPI/GetNearByVehiclesUser",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            System.out.println("MM_Response:" + response);

                            // A null body reaches no callback at all.
                            if (response != null) {

                                try {
                                    // For example, [{...}] goes to onSuccess with the raw text, []
                                    // goes to onNoResponse with "[]", and text isJSONValid rejects
                                    // goes to onFailure. Accepted JSON that is not an array throws
                                    // in the JSONArray constructor and ends in onFailure.
                                    if (AppUtill.isJSONValid(response)) {

                                        Log.v("response=", " userRequestForCab 3: " + response);
                                        JSONArray jsonArray = new JSONArray(response);
                                        if ((jsonArray != null) && (jsonArray.length() != 0)) {
                                            callListioner.onSuccess(response);

                                        } else {
                                            callListioner.onNoResponse(response);
                                        }

                                    } else {
                                        callListioner.onFailure();
                                    }
                                } catch (Exception e) {

                                    // Exceptions thrown by the callbacks themselves are caught
                                    // here too, so onSuccess may be followed by onFailure for the
                                    // same reply.
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }

                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("ERROR", "error => " + error.toString());

                            String cause;

                            String jsonError = error.getMessage();
                            Log.d("ERROR", "message => " + jsonError);

                            if (error.getCause() != null) {
                                cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }

                            // A server body wins over the error type; its "ResponseCode" string is
                            // passed on, and a body that cannot be parsed yields the server error text.
                            if (error.networkResponse != null && error.networkResponse.data != null) {

                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String error_message = new String(error.networkResponse.data);

                                JSONObject reader = null;
                                try {
                                    String errCode = "";
                                    reader = new JSONObject(error_message);

                                    errCode = reader.getString("ResponseCode");

                                    callListioner.ServerError(errCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }


                            } else if (error instanceof TimeoutError) {
                                // With no body, timeouts are tested first, then connection errors,
                                // then server and auth errors. Any other VolleyError, such as a
                                // parse error, reaches no callback, so the caller hears nothing.
                                callListioner.ServerError(activity.getResources()
                                        .getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                callListioner.ServerError(activity.getResources()
                                        .getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                callListioner.ServerError(activity.getResources()
                                        .getString(R.string.server_error));
                            }

                        }

                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Supplies the Latitude and Longitude map, which Volley encodes as the POST
                    // form body.
                    return paramiter != null ? paramiter : super.getParams();
                }

            };

            // The timeout is set before queueing, so the request is sent with it.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);

        } else {

            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT)
                    .show();
            callListioner.onNoResponse("No Record Found");

        }

    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    /**
     * ServerError and AuthFailureError that carry no body map to the generic server error text.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    public interface CallListioner {

        public void onSuccess(String response);

        public void onFailure();

        public void onNoResponse(String response);

        public void ServerError(String errcode);
    }

    /**
     * True only when an active network exists and is both available and connected. A null
     * ConnectivityManager raises a NullPointerException, which is caught, leaving the result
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
