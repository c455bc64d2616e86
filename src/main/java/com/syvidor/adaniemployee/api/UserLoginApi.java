/*
 * Sends a login request with mobile number, password, device token, device type and version to the
 * login endpoint, and returns the raw response text to a CallListioner. A non-cancelable progress
 * dialog built in the constructor is shown just before the request is queued. Both the response
 * and error listeners cancel it, so it closes on every delivered outcome. The response listener
 * only checks that the body is a non-empty JSON array before passing it on unparsed. Error
 * handling maps a server ResponseCode, or else the Volley error type, to a message for
 * ServerError.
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

public class UserLoginApi extends ApiParrent {
    /**
     * A single dialog per instance, reused by every call; it is built in the constructor because
     * it needs the Activity.
     */
    ProgressDialog progressDialog;
    private Activity activity;

    /**
     * On API level 18 and below the dialog window background is made transparent.
     * setCancelable(false) means the back key cannot dismiss the dialog, so only the listeners
     * close it.
     */
    public UserLoginApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        long sdkver = Build.VERSION.SDK_INT;
        if (sdkver <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    /**
     * strVersioName is sent under the VersionCode field. Nothing is returned; the outcome arrives
     * later on callListioner, on Volley's delivery thread.
     */
    public void executeAPI(String strMobileNo, String strPassword, String strToken, String strDeviceType, String strVersioName, final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {
            // Captured by the anonymous request's getParams and form-encoded as the POST body.
            HashMap<String, String> paramiter = new HashMap<>();
            paramiter.put("MobileNo", strMobileNo);
            paramiter.put("APIPassword", strPassword);
            paramiter.put("Token_ID", strToken);
            paramiter.put("DeviceType", strDeviceType);
            paramiter.put("VersionCode", strVersioName);
            // Only the parameter names are logged; values include the password and token
            System.out.println("paramiter.keySet()==> " + paramiter.keySet());
            AppUtill.showLog("paramiter.keySet()==> " + paramiter.keySet());
            RequestQueue queue = getRequestQueue(activity);

            String    URL = "https://transport-api.example/api/CompanyAPI/UserLoginAndroid";
            StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.d("Response", response);
                            System.out.println("Response"+response);
                            // Log.d above already throws on a null response, which Volley never delivers.
                            if (response != null) {
                                try {

                                    // Text failing AppUtill.isJSONValid goes to onNoResponse with
                                    // the raw text. Valid JSON that is an object rather than an
                                    // array throws in the JSONArray constructor and ends in
                                    // onFailure.
                                    if (AppUtill.isJSONValid(response)) {

                                        JSONArray jsonArray = new JSONArray(response);
                                        // An empty array is reported as onFailure. A non-empty one
                                        // passes the whole original string to onSuccess, which
                                        // must parse it again.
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
                            // Runs after the listener call, so the dialog is still showing while
                            // onSuccess or onFailure runs.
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

                    // A response body takes priority: its ResponseCode is passed to ServerError as
                    // is, and a body that is not JSON or lacks that field gives the localized
                    // server-error string.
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
                    progressDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this while building the POST body.
                    return paramiter != null ? paramiter : super.getParams();
                }
            };
            // Shown before the request is queued; when offline, the else branch shows only a toast
            // and the dialog never appears.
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
     * Reached only when the error carries no response body, so AuthFailureError here gets the
     * generic server message.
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
     * onSuccess gets the unparsed, non-empty JSON array text, and onNoResponse gets text that
     * failed JSON validation. ServerError gets either a server ResponseCode or a localized
     * message.
     */
    public interface CallListioner {
        public void onSuccess(String response);

        public void onFailure();

        public void onNoResponse(String response);

        public void ServerError(String statusCode);
    }

}
