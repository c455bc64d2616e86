/*
 * Updates a user's profile (an image string, email and name) through a Volley POST and reports the
 * outcome to a four-method CallListioner. The constructor builds one non-cancelable progress
 * dialog, and executeAPI checks connectivity, builds the form fields, shows the dialog, applies
 * the inherited timeout and queues the request. The success listener sorts the body into
 * onSuccess, onNoResponse or onFailure. The error listener turns a Volley error into a ServerError
 * call carrying either the server's ResponseCode or a message from string resources. Both
 * listeners cancel the dialog, and offline calls only show a toast.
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

public class UserRequestForUpdateProfileApi extends ApiParrent {
    private Activity activity;
    /**
     * Owned by this instance and shared across calls, so overlapping requests share one dialog and
     * the first reply hides it.
     */
    ProgressDialog progressDialog;

    public UserRequestForUpdateProfileApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Only at API level 18 (JELLY_BEAN_MR2) and below does the dialog window get a
            // transparent background.
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    public void executeAPI(final String strUID, final String strImage, final String strEmailid, final String strName,
                           final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Final so getParams in the anonymous subclass can return it. The image travels as the
            // Binarystring form field, so its whole length goes into the POST body.
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("UserId", strUID);
            paramiter.put("Binarystring", strImage);
            paramiter.put("EmailId", strEmailid);
            paramiter.put("APIUserName", strName);
            System.out.println("strUID="+strUID+",Binarystring="+strImage+",EmailId="+strEmailid+",APIUserName="+strName);
            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());
            RequestQueue queue = getRequestQueue(activity);
            final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://tripapi.example/api/EmployeeAPI/UpdateUserProfile",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            if (response != null) {
                                System.out.println("hh_response="+response);

                                try {
                                    // A non-empty array gives onSuccess, an empty [] gives
                                    // onNoResponse with the raw body, and text that isJSONValid
                                    // rejects gives onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        // A body that passes the check but is an object rather
                                        // than an array throws here and ends in onFailure via the
                                        // catch.
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                              callListioner.onSuccess(response);
                                        }
                                        else {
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
                            // Outside the null check so the dialog also clears when a null body
                            // skips every callback.
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());

                            String errorMessage = error.getMessage();
                            Log.d("ERROR", "message => " + errorMessage);
                            // getCause can be null, so the cause message is logged only when one
                            // exists.
                            if(error.getCause() !=null) {
                                String errorCause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + errorCause);
                            }
                            // Any error carrying a response body takes this branch first, whatever
                            // its type; only errors without a body reach the type checks below.
                            if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String errorJSON = new String(error.networkResponse.data);
                                try {
                                    // Example: a body {"ResponseCode":"E7"} yields
                                    // ServerError("E7"). Plain text, or an object without
                                    // ResponseCode, throws JSONException and yields the
                                    // server_error string instead.
                                    JSONObject jObj = new JSONObject(errorJSON);
                                    String errCode=jObj.getString("ResponseCode");
                                    callListioner.ServerError(errCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }
                            }
                            else if (error instanceof TimeoutError) {
                                // No body and a timeout gives the time_out_error string.
                                callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                // NetworkError or NoConnectionError without a body maps to the
                                // internet_connectivity_error string.
                                callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                // ServerError and AuthFailureError land here only when they
                                // carried no body, since the first branch takes any error with
                                // response data.
                                callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }
                            // Runs after the branch chain, so the dialog clears on every error.
                            progressDialog.cancel();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return paramiter != null ? paramiter : super.getParams();
                }
            };
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    public interface CallListioner {
        void onSuccess(String response);

        void onFailure();

        void onNoResponse(String response);
        /**
         * Receives either the server's ResponseCode text or a message from string resources, and
         * both arrive as plain Strings.
         */
        void ServerError(String errCode);
    }

    /**
     * True only for an active network that is available and connected. No active network (a null
     * NetworkInfo) or a caught NullPointerException gives false.
     */
    public boolean isInternetAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo()
                    .isAvailable()
                    && connectivityManager.getActiveNetworkInfo()
                    .isConnected()) {
                return true;
            } else {
                Log.e("", "Internet Connection Not Available");
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
}
