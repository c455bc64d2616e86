/*
 * Fetches the cab assigned to a user with a one-field form POST while a non-cancelable "Please
 * wait" dialog is shown. The dialog is built once in the constructor, shown just before the
 * request is queued, and cancelled at the end of both the response and the error listener. A
 * non-empty JSON array reaches onSuccess as raw text, an empty one reaches onFailure, and text
 * that AppUtill.isJSONValid rejects reaches onNoResponse. When offline, a toast appears and
 * onNoResponse receives "No Record Found".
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

public class UserRequestForCabbApi extends ApiParrent
{
    private Activity activity;
    private TripListType tripListType;
    /**
     * Shared by every executeAPI call on this instance. If a second call starts before the first
     * finishes, both use the same dialog, and whichever listener finishes first cancels it.
     */
    ProgressDialog progressDialog;
    public UserRequestForCabbApi(Activity activity, TripListType tripListType) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // On API 18 and below, the dialog window gets a transparent background.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        // Not cancelable, so the dialog stays up until one of the listeners cancels it.
        progressDialog.setCancelable(false);
        this.tripListType = tripListType;
    }

    public void executeAPI( String strUID, final TripListioner tripListioner) {
        if (isInternetAvailable(activity)) {
            final HashMap<String, String> paramiter;
            paramiter = new HashMap<String, String>();
            paramiter.put("USERID", strUID);
            System.out.println("strUID=" + strUID);
            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());
            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.transport.example/api/TransportAPI/UserAssignedCab",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null body gives no callback, but the dialog is still cancelled
                            // because the cancel call sits outside this check.
                            if (response != null) {
                                try {
                                    // Here, rejected text goes to onNoResponse with the raw text,
                                    // while an empty array "[]" goes to onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        Log.v("response=", " Thanks Res: "+response);
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                                tripListioner.onSuccess(response);
                                        } else {
                                            tripListioner.onFailure();
                                        }
                                    } else
                                        tripListioner.onNoResponse(response);
                                } catch (Exception e) {
                                    // Reached when the reply is JSON but not an array, or when a
                                    // listener callback throws; both cases end in onFailure.
                                    e.printStackTrace();
                                    tripListioner.onFailure();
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
                            // A response body takes precedence over the error type, and its
                            // ResponseCode value goes to ServerError. If the body is not a JSON
                            // object with that key, the raw body text itself is passed to
                            // ServerError rather than a localized message; for example, an HTML
                            // error page arrives unchanged.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String data = new String(error.networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String errorRes = jsonObject.getString("ResponseCode");
                                    System.out.println("MM_Responce cab request :"+errorRes);
                                    tripListioner.ServerError(errorRes);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    tripListioner.ServerError(data);
                                    System.out.println("Json Error");

                                }
                            } else if (error instanceof TimeoutError) {
                                // Without a body, the order is timeout, then network or
                                // no-connection, then server or auth failure. Any other error type
                                // produces no callback, but the dialog is still cancelled.
                                tripListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                tripListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                tripListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }
                            progressDialog.cancel();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    if (paramiter != null) {
                        return paramiter;
                    } else {
                        return super.getParams();
                    }
                }

            };
            // Shown only on the online path, so the offline branch has no dialog to cancel.
            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {

            // Unlike the offline branches of the other request classes here, this one also calls
            // back, with the fixed text "No Record Found".
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
            tripListioner.onNoResponse("No Record Found");
        }

    }


    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }


    /**
     * onSuccess receives raw JSON text, and onFailure covers empty arrays and exceptions.
     * onNoResponse covers rejected text and the offline case, and ServerError covers Volley
     * errors.
     */
    public interface TripListioner {
        void onNoResponse(String res);

        void onSuccess(String response);

        void onFailure();

        void ServerError(String errorCode);

    }

    /**
     * Returns true only when the active network exists, is available and is connected. A
     * NullPointerException from the lookup gives false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isInternetAvailable = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                isInternetAvailable = true;
            } else {
                Log.e("", "Internet Connection Not Available");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isInternetAvailable;
    }

    /**
     * The three kinds of list that a caller passes to the constructor.
     */
    public enum TripListType {
        CAB_LIST, SCHEDULE_LIST, AMBULANCE
    }

}
