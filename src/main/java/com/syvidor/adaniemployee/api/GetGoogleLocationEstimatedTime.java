/*
 * Asks the Google Distance Matrix web service for the travel distance and time between two points
 * and reports them as display text to a GoolgleListioner. Like the geocoding class, it stores a
 * CallType at construction and passes it back with every callback. executeAPI checks connectivity,
 * shows a progress dialog, and queues a POST with the origins and destinations in the URL. The
 * success listener walks rows and their elements and keeps the distance.text and duration.text of
 * the last element it reads. The error listener only logs and dismisses the dialog.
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
import org.json.JSONObject;

public class GetGoogleLocationEstimatedTime extends ApiParrent {

    private Activity activity;

    ProgressDialog progressDialog;

    private  CallType callType;

    /**
     * onSuccess takes the duration text first and the distance text second.
     */
    public interface GoolgleListioner {
        void onSuccess(String strEstimateTime,String strDistance, CallType callType);

        void onFailure(CallType callType);
    }

    public GetGoogleLocationEstimatedTime(Activity activity, CallType callType) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        // Kept only to be returned unchanged in each callback.
        this.callType=callType;
    }

    /**
     * Both points are concatenated into the URL unencoded, each as lat,lng. With one origin and
     * one destination, the reply has one row holding one element.
     */
    public void executeAPI(final String strFromLatLong,String strToLatLong, final GoolgleListioner goolgleListioner) {
        if (isInternetAvailable(activity)) {
            try {
                RequestQueue queue = getRequestQueue(activity);
                StringRequest postRequest = new StringRequest(Request.Method.POST,"https://maps.googleapis.com/maps/api/distancematrix/json?origins="+strFromLatLong+"&destinations="+strToLatLong+"&key=YOUR_GOOGLE_API_KEY",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response..........", response);
                                // A null body reaches no callback; the dialog is still cancelled
                                // below.
                                if (response != null) {
                                    try {
                                        if (AppUtill.isJSONValid(response)) {
                                            // These start empty and stay empty when the status is
                                            // not OK.
                                            String strStatus="",strDistance="",strDuration="";
                                            JSONObject jsonObj = new JSONObject(response.toString());
                                            strStatus=jsonObj.getString("status");
                                            // A status other than OK skips parsing, yet still
                                            // falls through to onSuccess with two empty strings
                                            // rather than onFailure.
                                            if (strStatus.equalsIgnoreCase("OK")) {
                                                JSONArray json_data = jsonObj.getJSONArray("rows");
                                                for (int i = 0; i < json_data.length(); i++) {

                                                    JSONArray JsonArray = json_data.getJSONObject(i)
                                                            .getJSONArray("elements");

                                                    // Each element overwrites both strings, so only the
                                                    // last element's values survive; for example, one
                                                    // row with elements of 5 km and 9 km reports 9 km.
                                                    for (int j = 0; j < JsonArray.length(); j++) {
                                                        JSONObject json_text = JsonArray.getJSONObject(j);
                                                        // An element without distance or duration, as when
                                                        // no route is found, throws here and ends in
                                                        // onFailure.
                                                        JSONObject detailDistance=json_text.getJSONObject("distance");
                                                        JSONObject detailDuration=json_text.getJSONObject("duration");
                                                        strDistance = detailDistance.getString("text");
                                                        strDuration = detailDuration.getString("text");

                                                    }
                                                }
                                            }
                                            // Duration is passed first, matching the interface's
                                            // strEstimateTime parameter.
                                            goolgleListioner.onSuccess(strDuration, strDistance, callType);
                                        } else {
                                            goolgleListioner.onFailure(callType);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Also reached when the listener's own onSuccess throws,
                                        // so onFailure can follow onSuccess for one response.
                                        goolgleListioner.onFailure(callType);
                                    }
                                }
                                progressDialog.cancel();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("ERROR", "error => " + error.toString());
                                // No listener method is called on a Volley error; only the dialog
                                // is dismissed.
                                progressDialog.cancel();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // An empty map leaves the POST body empty, since both points travel in the
                        // URL.
                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                };
                progressDialog.show();
                setRequestTimeOut(postRequest);
                queue.add(postRequest);
            }catch (Exception e)
            {
                // Exceptions while building or queueing are only printed, and no callback fires.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true only for an active, available and connected network. A null ConnectivityManager
     * is caught as a NullPointerException and counts as offline.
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

    public enum CallType
    {
        FROM,TO
    }
}
