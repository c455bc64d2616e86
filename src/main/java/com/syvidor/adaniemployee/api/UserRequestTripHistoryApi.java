/*
 * Sends a user ID and a date as a form-encoded POST to the trip-history endpoint and reports the
 * result to a caller-supplied CallListioner. executeAPI checks connectivity first, shows a
 * blocking progress dialog and queues a Volley StringRequest. The response listener sorts the body
 * into success, empty or failure. The error listener turns a Volley error into one ServerError
 * message. A single dialog per instance is shared by every call and is closed when either listener
 * finishes.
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

/**
 * ApiParrent supplies getRequestQueue and setRequestTimeOut, which executeAPI uses to obtain the
 * queue and to set up the request before queueing it.
 */
public class UserRequestTripHistoryApi extends ApiParrent {

    /**
     * Kept for the object's whole lifetime because it supplies the connectivity service, the
     * string resources, the toast context and the request queue.
     */
    private Activity activity;
    /**
     * Created once and reused, so with two calls in flight on one instance, the first listener to
     * finish dismisses the dialog for both.
     */
    ProgressDialog progressDialog;

    public UserRequestTripHistoryApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // On API 18 and below the dialog window background is made transparent; newer versions
        // keep the default background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        // Not cancelable, so neither back press nor an outside touch closes it; only the
        // progressDialog.cancel() calls in the listeners do.
        progressDialog.setCancelable(false);
    }

    /**
     * Result callbacks: onSuccess receives a non-empty JSON array body, onNoResponse an empty
     * array, onFailure a body that is null, rejected by isJSONValid or not readable as an array,
     * and ServerError a message derived from a Volley error.
     */
    public interface CallListioner {
        void onSuccess(String response);

        void onNoResponse(String response);

        void onFailure();

        void ServerError(String error);
    }

    /**
     * Returns at once after queueing, and the outcome arrives later through callListioner; with no
     * connection it only shows a toast and calls no listener method.
     */
    public void executeAPI(final String strUID, String strDate, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Sent as the form fields of the POST body under the keys USERID and Date.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("USERID", strUID);
            paramiter.put("Date", strDate);
            System.out.println("PastTrip:strUID=" + strUID + ",Date=" + strDate);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            // The URL is fixed, so only the two form fields vary between calls.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cabapi.example/api/CabAPI/GetUserTripHistoryDateWise",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            if (response != null) {
                                System.out.println("hh_response=" + response);
                                // The catch also wraps the callbacks, so an exception thrown
                                // inside onSuccess or onNoResponse is followed by a call to
                                // onFailure for the same response.
                                try {
                                    // A body rejected by isJSONValid goes to onFailure; a body it
                                    // accepts that is not a JSON array makes the JSONArray
                                    // constructor throw, and the catch then reports onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // For example, the body "[]" has length 0 and goes to
                                        // onNoResponse, while "[{...}]" goes to onSuccess as raw
                                        // text, which the caller must parse again.
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                            callListioner.onSuccess(response);
                                        } else {
                                            callListioner.onNoResponse(response);
                                        }
                                    } else {
                                        callListioner.onFailure();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }
                            } else {
                                callListioner.onFailure();
                            }
                            // Runs after whichever callback was chosen, so the dialog is still
                            // showing while the listener method executes.
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            String message = error.getMessage();
                            Log.d("ERROR", "message => " + message);

                            // The cause is only logged and has no effect on which callback is
                            // chosen.
                            if (error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }

                            // A response body takes precedence over the error type, so a
                            // ServerError or AuthFailureError that carries data is handled here
                            // and never reaches the type checks below.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String errMsgStr = null;
                                // new String(byte[]) decodes with the platform default charset,
                                // which is UTF-8 on Android.
                                errMsgStr = new String(error.networkResponse.data);
                                String errCode = null;
                                try {
                                    // If the body is not JSON or lacks ResponseCode, the server
                                    // error text is passed on instead.
                                    errCode = new JSONObject(errMsgStr).getString("ResponseCode");
                                    // For example, the body {"ResponseCode":"X"} passes "X", which
                                    // is the raw code and not a readable message.
                                    callListioner.ServerError(errCode);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }
                            } else if (error instanceof TimeoutError) {
                                // The timeout check runs before the network check, so a timeout
                                // that has no body gets the time-out message.
                                callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                // Network error
                                callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                // Server error
                                callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }
                            // Every branch ends here. A bodiless error that matches none of the
                            // checks above, such as ParseError, calls no listener method and only
                            // closes the dialog.
                            progressDialog.cancel();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returns the map built in executeAPI; Volley encodes it as an
                    // application/x-www-form-urlencoded body for this POST.
                    return paramiter != null ? paramiter : super.getParams();
                }
            };
            // The dialog is shown and the timeout is set before queue.add, so the dialog is
            // already up when a listener cancels it.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);

        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True for connection-level failures; it is consulted only when the error has no body and is
     * not a timeout.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * True for HTTP-level failures; like isNetworkProblem, it is reached only when there is no
     * response body, because the body branch comes first.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Returns true only when there is an active network that reports both available and connected.
     * A NullPointerException, for example from a null ConnectivityManager, is caught and leaves
     * the result false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity.getActiveNetworkInfo() != null
                    && connectivity.getActiveNetworkInfo().isAvailable()
                    && connectivity.getActiveNetworkInfo().isConnected()) {
                isAvailable = true;
            } else {
                Log.e("", "Internet Connection Not Available");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

}
