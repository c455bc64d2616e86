/*
 * Sends a cancellation, consisting of a user ID, a request ID and a comment, as a form-encoded
 * POST and reports the result to a caller-supplied CallListioner. executeAPI checks connectivity,
 * shows a blocking progress dialog and queues a Volley StringRequest. The response listener
 * classifies the body as a non-empty array, an empty array or a failure. The error listener maps a
 * Volley error to one ServerError message. One dialog per instance is shared by all calls and is
 * closed by whichever listener runs.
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
public class UserRequestedCabCancelApi extends ApiParrent {

    /**
     * Kept for the object's lifetime to supply the connectivity service, the string resources, the
     * toast context and the request queue.
     */
    private Activity activity;
    /**
     * Created once and reused, so when two calls overlap on one instance, the first listener to
     * finish closes the dialog for both.
     */
    ProgressDialog progressDialog;

    public UserRequestedCabCancelApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // On API 18 and below the dialog window background is made transparent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        // Not cancelable, so the user cannot close it; only the progressDialog.cancel() calls in
        // the two listeners do.
        progressDialog.setCancelable(false);
    }

    /**
     * onSuccess receives a non-empty JSON array body, onNoResponse an empty array, onFailure a
     * body rejected by isJSONValid or not readable as an array, and ServerError a message for a
     * Volley error.
     */
    public interface CallListioner {
        void onSuccess(String response);

        void onNoResponse(String response);

        void onFailure();

        void ServerError(String error);
    }

    /**
     * Returns right after queueing, and results arrive through callListioner; when offline it only
     * shows a toast and calls no listener method.
     */
    public void executeAPI(String strUserID, String strRequestID, String strComments, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // The three values become the form fields USERID, REQUESTID and Comment of the POST
            // body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("USERID", strUserID);
            paramiter.put("REQUESTID", strRequestID);
            paramiter.put("Comment", strComments);
            System.out.println("UserRequestedCabCancelApi MM_UID=" + strUserID + ",REQUESTID=" + strRequestID + ",Comment=" + strComments);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cabapi.example/api/CabAPI/UserCancellRequestComment",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null body reaches no listener method; only the dialog is closed
                            // below.
                            if (response != null) {
                                // The catch also wraps the callbacks, so an exception thrown
                                // inside onSuccess or onNoResponse leads to a further onFailure
                                // call.
                                try {
                                    if (AppUtill.isJSONValid(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // For example, "[]" has length 0 and goes to onNoResponse,
                                        // while "[{...}]" goes to onSuccess as raw text for the
                                        // caller to parse.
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
                            }
                            // Closed after the callback on every path through this listener,
                            // including the null-body path.
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            // Closed before any callback here, unlike the response listener, so a
                            // ServerError handler runs with the dialog already gone.
                            progressDialog.cancel();
                            String message = error.getMessage();
                            Log.d("ERROR", "message => " + message);
                            // The cause is only logged and does not influence which callback is
                            // chosen.
                            if (error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }
                            // A response body takes precedence over the error type, so a
                            // ServerError or AuthFailureError that carries data is handled here
                            // and not by the type checks below.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String errMsgStr = null;
                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android.
                                errMsgStr = new String(error.networkResponse.data);
                                String errCode = null;
                                try {
                                    // If the body is not JSON or lacks ResponseCode, the server
                                    // error text is passed on instead.
                                    errCode = new JSONObject(errMsgStr).getString("ResponseCode");
                                    // For example, the body {"ResponseCode":"X"} passes "X", the
                                    // raw code and not a readable message.
                                    callListioner.ServerError(errCode);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }
                            } else if (error instanceof TimeoutError) {
                                // Timeout is checked before the network types. A bodiless error
                                // that matches none of these branches, such as ParseError, calls
                                // no listener method.
                                callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                // Network error
                                callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                // Server error
                                callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returns the map built in executeAPI; Volley encodes it as the
                    // form-urlencoded body of this POST.
                    return paramiter != null ? paramiter : super.getParams();
                }
            };
            // The dialog is shown and the timeout is set before queue.add, so the dialog is up
            // before any listener can close it.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);

        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * True for connection-level failures; it is consulted only when there is no response body and
     * the error is not a timeout.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * True for HTTP-level failures; it is reached only when no response body exists, because the
     * body branch is tested first.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Returns true only when an active network reports both available and connected. A
     * NullPointerException, for example from a null ConnectivityManager, is caught and leaves the
     * result false.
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
