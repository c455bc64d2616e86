/*
 * Sends a cab cancellation for one request id to the DriverCabCancelNofi endpoint and reports the
 * reply through CallListioner. executeAPI checks connectivity, builds a one-entry form map, shows
 * the instance's progress dialog and enqueues a Volley POST. The success listener sorts the body
 * into three cases: a non-empty JSON array, an empty array, or text that is not valid JSON. The
 * error listener reports any Volley failure as onFailure, and both listeners close the dialog.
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

public class UserRequestCancelledApi extends ApiParrent {

    /**
     * Supplies the context for connectivity, the request queue, the dialog and the offline toast.
     */
    private Activity activity;
    /**
     * Shared by every call on this instance; it is shown before queuing and cancelled in both
     * listeners.
     */
    ProgressDialog progressDialog;

    public UserRequestCancelledApi(
            Activity activity
    ) {

        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        // Only the listeners can dismiss it, never the user.
        progressDialog.setCancelable(false);
    }

    /**
     * Only strRequestID is placed in the body. Without connectivity a toast is shown and no
     * callback runs.
     */
    public void executeAPI(String strUserID, String strRequestID,
                           final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {

            HashMap<String, String> paramiter = new HashMap<>();


            paramiter.put("REQUESTID", strRequestID);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/ServiceAPI/DriverCabCancelNofi",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("Response", response);

                            if (response != null) {
                                System.out.println("hh_response=" + response);

                                try {

                                    // Text that AppUtill.isJSONValid rejects goes to onNoResponse
                                    // with the raw body.
                                    if(AppUtill.isJSONValid(response)){
                                        JSONArray jsonArray = new JSONArray(response);

                                        if(jsonArray != null && jsonArray.length() != 0) {

                                            // The raw body is passed on unparsed, so callers read
                                            // its contents themselves.
                                            callListioner.onSuccess(response);

                                        }else{

                                            // An empty array "[]" ends here.
                                            callListioner.onFailure();
                                        }

                                    }else{
                                        callListioner.onNoResponse(response);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Also reached when the body is valid JSON but an object,
                                    // because the JSONArray constructor throws for it.
                                    callListioner.onFailure();
                                }

                            }
                            // Runs for every non-error reply, so the dialog closes even when the
                            // body was null.
                            progressDialog.cancel();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());
                            // Every Volley error is reported the same way, with or without a
                            // server body, and no detail reaches the listener.
                            progressDialog.cancel();
                            callListioner.onFailure();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    if (paramiter != null)
                        return paramiter;
                    else
                        return super.getParams();
                }
            };
            progressDialog.show();
            // The timeout policy is applied before the request enters the queue, where it may be
            // dispatched at once.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only for an active network that is both available and connected. A NullPointerException
     * in the check is caught and yields false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isitAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                isitAvailable = true;
            } else {
                Log.e("", "Internet Connection Not Available");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isitAvailable;
    }


    /**
     * onSuccess carries the raw JSON text, and onNoResponse carries the body that failed
     * validation.
     */
    public interface CallListioner {
        public void onSuccess(String strGetJSON);
        public void onNoResponse(String strGetJSON);
        public void onFailure();
    }
}
