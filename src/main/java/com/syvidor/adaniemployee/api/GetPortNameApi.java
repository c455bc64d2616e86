/*
 * Fetches the list of ports from the transport service and hands the raw JSON text to a
 * CallListioner. executeAPI checks connectivity, posts a fixed APIUserName form field through the
 * ApiParrent request queue, and shows a progress dialog until either listener finishes. Success is
 * decided by parsing the body as a JSON array: a non-empty array goes to onSuccess, an empty one
 * to onNoResponse, and anything else to onFailure. Errors are reduced to one onServerError string,
 * taken from the server body or from the Volley error type.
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

public class GetPortNameApi extends ApiParrent {
    private Activity activity;

    /**
     * Created once per instance, shown by executeAPI and cancelled at the end of both listeners.
     */
    ProgressDialog progressDialog;

    /**
     * onServerError gets a ResponseCode, a raw error body or a localized message. onSuccess and
     * onNoResponse get the unparsed body, so the caller parses it again.
     */
    public interface CallListioner {

        void onServerError(String ErrorMessage);
        void onSuccess(String strResponse);
        void onNoResponse(String strResponse);
        void onFailure();

    }

    /**
     * The non-cancelable dialog is built up front, so executeAPI only has to show it.
     */
    public GetPortNameApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

    }

    /**
     * With no connection this only shows a toast and never calls the listener. Otherwise results
     * come back later through callListioner.
     */
    public void executeAPI(final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {
            final HashMap<String, String> paramiter = new HashMap<>();
            // A fixed value is sent for APIUserName; the caller passes nothing into the request
            // body.
            paramiter.put("APIUserName", "df");

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());
            RequestQueue queue = getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://employee-transport.example/api/TransportAPI/GetAllPorts",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Port Name Response 1: ", response);
                            // A null body reaches no callback; the dialog is still cancelled
                            // below.
                            if (response != null) {
                                try {
                                    // The body must be valid JSON and also a top-level array. A
                                    // JSON object passes isJSONValid but makes the JSONArray
                                    // constructor throw, which ends in onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // An empty array counts as no data; a reply of [] calls
                                        // onNoResponse with the text [] itself.
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                            callListioner.onSuccess(response);
                                        } else {
                                            callListioner.onNoResponse(response);
                                        }
                                    } else {
                                        // Non-JSON text goes to onFailure here, whereas
                                        // GetDriverSupportDetail hands such text to onNoResponse.
                                        callListioner.onFailure();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Also reached when the caller's own onSuccess or onNoResponse
                                    // throws, so onFailure can follow one of them.
                                    callListioner.onFailure();
                                }
                            }
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            String message = error.getMessage();
                            Log.d("ERROR", "message => " + message);
                            if (error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }
                            // A response body means the server answered with an error status, and
                            // its ResponseCode field becomes the message.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                String errCode = null;
                                String data = new String(error.networkResponse.data);
                                try {
                                    JSONObject jObj = new JSONObject(data);
                                    errCode = jObj.getString("ResponseCode");
                                    callListioner.onServerError(errCode);

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    // Unlike the driver-support call, a body that is not JSON, or
                                    // that lacks ResponseCode, is passed on verbatim, so the
                                    // message may be HTML or plain text.
                                    callListioner.onServerError(data.toString());
                                    System.out.println("Json Error");
                                }

                            } else {
                                // for handle generel errors
                                if (error instanceof TimeoutError) {
                                    // Without a body, TimeoutError is tested first. A type
                                    // matching none of the three checks, such as a parse error,
                                    // reaches no callback.
                                    callListioner.onServerError(activity.getResources().getString(R.string.time_out_error));

                                } else if (isNetworkProblem(error)) {
                                    callListioner.onServerError(activity.getResources().getString(R.string.internet_connectivity_error));

                                } else if (isServerProblem(error)) {
                                    callListioner.onServerError(activity.getResources().getString(R.string.server_error));
                                }

                            }
                            // The dialog is dismissed after the callback here, while
                            // GetDriverSupportDetail dismisses it before.
                            progressDialog.cancel();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley encodes this map as the URL-encoded POST body.
                    if (paramiter != null)
                        return paramiter;
                    return super.getParams();
                }
            };
            // The dialog is shown before queueing, so it is up by the time either listener cancels
            // it.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    //getting the error

    private static boolean isNetworkProblem(Object error) {
        // Both types mean no usable connection; in Volley NoConnectionError extends NetworkError,
        // so the first test already covers it.
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        // These types get the generic server_error message, but only when no response body came
        // with the error.
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }



    //checking internet connectivity

    public boolean isInternetAvailable(Context ctx) {
        // Returns true only for an active, available and connected network. A null
        // ConnectivityManager is caught as a NullPointerException and counts as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            } else {
                Log.e("", "Internet Connection Not Available");
                return false;

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;

    }

}
