/*
 * Posts the user's latitude and longitude as form fields to the nearby-vehicles endpoint and
 * reports the outcome through CallListioner, with a progress dialog up while the request runs.
 * executeAPI first checks connectivity with isInternetAvailable. It then queues a Volley
 * StringRequest whose success listener sorts the body into onSuccess, onFailure or onNoResponse.
 * Its error listener turns either a server body or the Volley error type into a ServerError
 * message. The constructor builds one dialog, which each call shows before queueing and whichever
 * listener runs cancels at its end.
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

public class UserNearbyCabsApi extends ApiParrent {

    private Activity activity;
    /**
     * Built once per instance and reused by every executeAPI call. It is not cancelable, so the
     * back key cannot close it while a request is pending; only the listeners dismiss it.
     */
    ProgressDialog progressDialog;

    public UserNearbyCabsApi(Activity activity) {
        this.activity = activity;

        progressDialog = new ProgressDialog(this.activity);
        // The transparent window background is applied only on API 18 and lower; newer versions
        // keep the default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    /**
     * Shows a dialog and a Toast, so call it on the UI thread. Online, it returns right after
     * queueing and the outcome arrives later. Offline, no request is made: a Toast appears and the
     * listener gets onNoResponse("No Record Found").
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

                            // A null body reaches no callback; only the dialog is closed.
                            if (response != null) {

                                try {
                                    // A non-empty array such as [{...}] goes to onSuccess with the
                                    // raw text, an empty array [] goes to onFailure, and text that
                                    // isJSONValid rejects goes to onNoResponse. Accepted JSON that
                                    // is not an array makes the JSONArray constructor throw and
                                    // ends in onFailure.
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

                                    // Exceptions thrown by the listener's own onSuccess also land
                                    // here, so a single reply can produce onSuccess followed by
                                    // onFailure.
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }

                            }
                            // Runs after every callback path in this listener, so the dialog
                            // closes once the callback has returned.
                            progressDialog.cancel();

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

                            // A body sent with the error is checked before the error type. A
                            // ServerError or AuthFailureError that carries data is therefore
                            // reported by its ResponseCode rather than by generic text; for
                            // example, the body {"ResponseCode":"E12"} gives ServerError("E12").
                            if (error.networkResponse != null && error.networkResponse.data != null) {

                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String error_message = new String(error.networkResponse.data);

                                JSONObject reader = null;
                                try {
                                    String errCode = "";
                                    reader = new JSONObject(error_message);

                                    // If the body is not JSON or lacks "ResponseCode", the
                                    // server error text is passed on instead.
                                    errCode = reader.getString("ResponseCode");

                                    callListioner.ServerError(errCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }


                            } else if (error instanceof TimeoutError) {
                                // Without a body, timeouts are tested first, then connection
                                // errors, then server and auth errors. Any other VolleyError
                                // reaches no callback, though the dialog is still cancelled below.
                                callListioner.ServerError(activity.getResources()
                                        .getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                callListioner.ServerError(activity.getResources()
                                        .getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                callListioner.ServerError(activity.getResources()
                                        .getString(R.string.server_error));
                            }

                            progressDialog.cancel();
                        }

                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Hands Volley the map built in executeAPI, so Latitude and Longitude are
                    // encoded as the form body.
                    return paramiter != null ? paramiter : super.getParams();
                }

            };

            progressDialog.show();
            // The timeout is applied before add, so the request is queued already carrying it.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);

        } else {

            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT)
                    .show();
            callListioner.onNoResponse("No Record Found");

        }

    }

    /**
     * Volley errors for a failed or absent connection; these map to the connectivity message.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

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
     * Returns true only when an active network exists and reports itself both available and
     * connected. A null ConnectivityManager raises a NullPointerException, which is caught, so the
     * result stays false.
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
