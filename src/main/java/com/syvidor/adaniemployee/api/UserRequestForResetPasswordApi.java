/*
 * Sends a new password for a mobile number through a Volley POST and reports the result to a
 * CallListioner. The constructor builds one non-cancelable progress dialog. executeAPI checks
 * connectivity, builds the two form fields, shows the dialog, applies the inherited timeout and
 * queues the request. Each reply hides the dialog and maps the body or error onto one of three
 * callbacks, while offline calls only show a toast.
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.adaniemployee.Constants.AppUtill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class UserRequestForResetPasswordApi extends ApiParrent {

    /**
     * Hosts the dialog and toast and supplies the context for the connectivity check and queue, so
     * it must still be alive at call time.
     */
    private Activity activity;
    ProgressDialog progressDialog;

    public UserRequestForResetPasswordApi(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        // Non-cancelable, so the dialog stays until a listener calls cancel().
        progressDialog.setCancelable(false);
    }

    /**
     * Returns at once; the outcome arrives later through callListioner, and only if the device was
     * online when called.
     */
    public void executeAPI(final String strMobileNO,final String strNewPass, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            final HashMap<String, String> paramiter = new HashMap<String, String>();
            paramiter.put("MobileNo", strMobileNO);
            paramiter.put("APIPassword", strNewPass);
            // the new password is kept out of the logs
            System.out.println("MMM_strMobileNO="+strMobileNO);
            // Only the key names are logged, e.g. [MobileNo, APIPassword] in HashMap iteration
            // order.
            AppUtill.showLog("paramiter.toString()==> " + paramiter.keySet().toString());
            RequestQueue queue = getRequestQueue(activity);
            final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://tripapi.example/api/EmployeeAPI/UserPassChanged",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            if (response != null) {
                                try {
                                    // A non-empty array is onSuccess, [] is onFailure, and text
                                    // that AppUtill.isJSONValid rejects is passed raw to
                                    // onNoResponse.
                                    if (AppUtill.isJSONValid(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                            callListioner.onSuccess(response);
                                        }
                                        else {
                                            callListioner.onFailure();
                                        }
                                    } else {
                                        callListioner.onNoResponse(response);
                                    }
                                } catch (Exception e) {
                                    // Reached when the body passes the check but is not an array,
                                    // e.g. an object, so new JSONArray throws.
                                    e.printStackTrace();
                                    callListioner.onFailure();
                                }
                            }
                            // Cancels on every reply, including a null body for which no callback
                            // runs.
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            progressDialog.cancel();
                            // Every Volley error, whatever its kind, is reduced to onFailure
                            // without detail.
                            callListioner.onFailure();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Supplies the map as the form-encoded POST body when Volley serializes the
                    // request.
                    return paramiter != null ? paramiter : super.getParams();
                }
            };
            // The dialog and timeout are set before add, so both are in place before the queue can
            // dispatch or answer.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At most one callback per reply. Which one follows the mapping in the success listener, and
     * any transport error gives onFailure.
     */
    public interface CallListioner {
        void onSuccess(String response);

        void onFailure();

        void onNoResponse(String response);
    }

    /**
     * Queries the active network three times in one expression. Gives false for a null
     * NetworkInfo, for one that is not available or not connected, and when a NullPointerException
     * is caught.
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
