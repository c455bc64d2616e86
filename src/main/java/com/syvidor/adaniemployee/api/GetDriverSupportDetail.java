/*
 * Posts a user ID to the transport service's support-contact endpoint and reports the outcome to a
 * caller-supplied CallListioner. executeAPI first checks connectivity. It then builds a Volley
 * POST whose form body carries the ID, shows a blocking progress dialog, and queues the request on
 * the queue obtained from ApiParrent. The success listener sorts the body into valid JSON or not.
 * The error listener turns a server error body, a timeout, a network fault or a server fault into
 * a single ServerError message. Both listeners dismiss the one dialog the instance owns.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetDriverSupportDetail extends ApiParrent {

    private Activity activity;

    /**
     * Created once in the constructor and shown on every executeAPI call; both listeners cancel it
     * whether the request succeeded or failed.
     */
    ProgressDialog progressDialog;
    /**
     * Results arrive on the thread Volley delivers to, the main thread by default. onNoResponse
     * gets the raw body when it is not valid JSON. ServerError gets either the server's
     * ResponseCode or a localized message string.
     */
    public interface CallListioner {
        void onSuccess(String strResponse);

        void onNoResponse(String strResponse);

        void onFailure();

        void ServerError(String message);
    }

    /**
     * The non-cancelable dialog is built up front, so executeAPI only has to show it. The activity
     * is kept for connectivity checks, resource strings and the request queue.
     */
    public GetDriverSupportDetail(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // On API 18 and below the dialog window background is made transparent; newer versions
        // keep the theme default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    /**
     * With no active connected network this only shows a short toast and never calls the listener.
     * Otherwise it returns at once and reports later through callListioner.
     */
    public void executeAPI(final String strUID,final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {
            final HashMap<String, String> paramiter = new HashMap<>();
            // The server reads the user from the form field USERID; strUID is sent exactly as
            // given.
            paramiter.put("USERID", strUID);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());
            RequestQueue queue  = getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://employee-transport.example/api/TransportAPI/GetUserSuprotContact",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // A non-null body is classed by AppUtill.isJSONValid. Valid JSON goes
                            // to onSuccess; anything else, such as an HTML error page, goes to
                            // onNoResponse with the raw text.
                            if (response != null) {
                                System.out.println("hh_response=" +response);
                                try {
                                    if (AppUtill.isJSONValid(response)) {
                                        callListioner.onSuccess(response);
                                    } else {
                                        callListioner.onNoResponse(response);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // This catch also covers exceptions thrown by the caller's own
                                    // onSuccess or onNoResponse, so onFailure can follow one of
                                    // them for the same response.
                                    callListioner.onFailure();
                                }
                            } else {
                                callListioner.onFailure();
                            }
                            // The dialog is dismissed only after the callback returns, so it stays
                            // up while the listener handles the result.
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            // Here the dialog is dismissed before any callback, the reverse of the
                            // order on the success path.
                            progressDialog.cancel();
                            String message = error.getMessage();
                            Log.d("ERROR", "message => " + message);
                            if (error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }
                            VolleyError er = null;
                            // A response body means the server answered with an error status. Its
                            // JSON ResponseCode field becomes the message; for example, a body
                            // whose ResponseCode is 401 yields ServerError with 401.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                er = new VolleyError(new String(error.networkResponse.data));
                                String errCode = null;
                                String data = new String(error.networkResponse.data);
                                try {
                                    JSONObject jObj = new JSONObject(data);
                                    errCode = jObj.getString("ResponseCode");
                                    callListioner.ServerError(errCode);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    // A body that is not JSON, or that lacks ResponseCode, falls
                                    // back to the generic server_error string.
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }

                            } else {
                                // for handle generel errors
                                if (error instanceof TimeoutError) {
                                    // Without a body, the error type picks the message, and
                                    // TimeoutError is tested first. Any type matching none of the
                                    // three checks, such as a parse error, reaches no callback at
                                    // all.
                                    callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));

                                } else if (isNetworkProblem(error)) {
                                    callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));

                                } else if (isServerProblem(error)) {
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }
                            }

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley encodes this map as the URL-encoded POST body.
                    if(paramiter != null)
                        return paramiter;
                    return super.getParams();
                }
            };
            // The dialog is shown before queueing, so it is already up when a callback cancels it.
            progressDialog.show();
            // The timeout policy is set before add, since the queue may start dispatching as soon
            // as the request is added.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        }else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Both types mean no usable connection; in Volley NoConnectionError is itself a NetworkError,
     * so the first test already covers it.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * These types get the generic server_error message, but only when no response body came with
     * the error.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Returns true only when an active network exists and is both available and connected. A null
     * ConnectivityManager raises a NullPointerException, which is caught and treated as offline.
     */
    public boolean isInternetAvailable(Context ctx) {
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
