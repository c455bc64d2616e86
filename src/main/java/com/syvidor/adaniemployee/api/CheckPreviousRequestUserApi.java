/*
 * Posts a user id as the UserId form field to a remote endpoint through ApiParrent's shared queue
 * and reports the outcome to a TripListioner. A non-cancelable progress dialog is shown until a
 * listener cancels it. A non-empty JSON array goes to onSuccess, and an empty array or any
 * exception during handling goes to onFailure. Text that AppUtill.isJSONValid rejects, or an
 * offline device, goes to onNoResponse. HTTP error bodies and classified Volley errors go to
 * ServerError. Volley delivers both listeners on the main thread, so the dialog and the callbacks
 * are touched only from there.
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

public class CheckPreviousRequestUserApi extends ApiParrent {

    public enum TripListType {CAB_LIST, SCHEDULE_LIST, AMBULANCE}

    private Activity activity;
    private TripListType tripListType;
    ProgressDialog progressDialog;


    public CheckPreviousRequestUserApi(Activity activity, TripListType tripListType) {
        this.activity = activity;

        // The dialog is built once per instance and reused by every executeAPI call. Because
        // setCancelable(false) stops back presses from closing it, only the response or error
        // listener closes it.
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        this.tripListType = tripListType;
    }

    public void executeAPI(String strUID, final TripListioner tripListioner) {
        if (isInternetAvailable(activity)) {
            // Final because the anonymous request's getParams reads it after this method returns;
            // Volley sends it as a form-encoded POST body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("UserId", strUID);
            System.out.println("strUID=" + strUID);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://transitapi.example/api/TransitAPI/CheckPreviousRequestUser",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null response calls no listener method, and the dialog is still
                            // cancelled below.
                            if (response != null) {
                                try {

                                    // The try also wraps the listener calls, so an exception
                                    // thrown inside onSuccess is caught and followed by onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        Log.v("response=", " Thanks " + "Res: " + response);
                                        // Throws JSONException when the text is a JSON object
                                        // rather than an array, and the catch turns that into
                                        // onFailure. For example, "[]" gives onFailure, while
                                        // "[{}]", with length 1, passes the raw string to
                                        // onSuccess.
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray == null || jsonArray.length() == 0) {
                                            tripListioner.onFailure();
                                        } else {
                                            tripListioner.onSuccess(response);
                                        }
                                    } else {
                                        tripListioner.onNoResponse(response);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tripListioner.onFailure();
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
                            // A body is checked before the error type. Its "ResponseCode" string
                            // goes to ServerError. If the body is not a JSON object or lacks that
                            // key, a JSONException is thrown and the raw body text is sent
                            // instead.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String errorString = new String(error.networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(errorString);
                                    errorString = jsonObject.getString("ResponseCode");
                                    System.out.println("MM_Responce cab request :" + errorString);
                                    tripListioner.ServerError(errorString);

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    tripListioner.ServerError(errorString);
                                    System.out.println("Json Error");
                                }


                            } else if (error instanceof TimeoutError) {
                                tripListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                tripListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                tripListioner.ServerError(activity.getResources().getString(R.string.server_error));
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
            // The policy is attached before queue.add so the dispatcher thread, which may take the
            // request at once, uses 60,000 ms instead of Volley's default.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            // Offline, no request is sent and the dialog is never shown. The user sees a toast,
            // and the listener gets onNoResponse with the fixed text "No Record Found".
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
            tripListioner.onNoResponse("No Record Found");
        }
    }

    /**
     * Consulted only when the error carries no body; it groups connection-level failures under one
     * message.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    /**
     * Also consulted only for errors without a body, such as a server or auth failure whose
     * response carried no data.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. A null ConnectivityManager raises the caught NullPointerException, which leaves
     * the result false.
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
     * ServerError receives either the server's ResponseCode, the raw error body or a localized
     * message from resources, so a caller cannot tell these apart by type alone.
     */
    public interface TripListioner {
        void onSuccess(String strJSON);

        void onFailure();

        void onNoResponse(String response);

        void ServerError(String error);
    }

}
