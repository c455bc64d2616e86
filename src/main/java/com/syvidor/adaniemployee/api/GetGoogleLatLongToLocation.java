/*
 * Reverse-geocodes a latitude,longitude pair through the Google Geocoding web service and reports
 * the first matching address and coordinates to a GoolgleListioner. The CallType given to the
 * constructor is stored and echoed back in every callback, so one listener can serve both the FROM
 * and the TO point. executeAPI checks connectivity, shows the progress dialog and queues a POST on
 * the ApiParrent request queue. The success listener reads status, then results,
 * formatted_address, place_id and geometry.location, building a list of at most one StationInfo.
 * The error listener only logs and dismisses the dialog.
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
import com.syvidor.adaniemployee.api.been.StationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGoogleLatLongToLocation extends ApiParrent {

    private Activity activity;

    ProgressDialog progressDialog;

    /**
     * Set once by the constructor and never changed, so an instance built with FROM always reports
     * FROM.
     */
    private  CallType callType;

    /**
     * onSuccess gets the list plus the same first result's name, lat and lng as separate strings.
     * onFailure covers a non-OK status, invalid JSON and parse errors.
     */
    public interface GoolgleListioner {
        void onSuccess(ArrayList<StationInfo> stationList,String strLocatioName, String strlat, String strLog, CallType callType);

        void onFailure(CallType callType);
    }

    /**
     * Builds the non-cancelable dialog and records which point this instance resolves.
     */
    public GetGoogleLatLongToLocation(Activity activity, CallType callType) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        this.callType=callType;
    }

    /**
     * strSourceLatLong is concatenated into the query string without encoding, so it must already
     * be in the service's lat,lng form, for example 23.0225,72.5714.
     */
    public void executeAPI(final String strSourceLatLong, final GoolgleListioner goolgleListioner) {
        if (isInternetAvailable(activity)) {
            try {
                RequestQueue queue = getRequestQueue(activity);
                StringRequest postRequest = new StringRequest(Request.Method.POST, "https://maps.googleapis.com/maps/api/geocode/json?latlng="+strSourceLatLong+"&sensor=true&key=YOUR_GOOGLE_API_KEY",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response..........", response);
                                Log.v("Response..........", response);
                                // A null body reaches no callback; the dialog is still cancelled
                                // below.
                                if (response != null) {
                                    try {
                                        if (AppUtill.isJSONValid(response)) {
                                            // These stay empty unless the first result is parsed,
                                            // so an OK reply with an empty results array gives
                                            // onSuccess an empty list and empty strings.
                                            String strStatus="",strLocatioName="",strlat="",strlongi="";
                                            JSONObject jsonObj = new JSONObject(response.toString());
                                            strStatus=jsonObj.getString("status");
                                            System.out.println("strStatus:"+strStatus);
                                            // Any status other than OK, compared
                                            // case-insensitively, goes to onFailure.
                                            if (strStatus.equalsIgnoreCase("OK")) {
                                                ArrayList<StationInfo> statioinList = new ArrayList<StationInfo>();
                                                JSONArray json_data = jsonObj.getJSONArray("results");
                                                for (int i = 0; i < json_data.length(); i++) {
                                                    // Only index 0 is read, so the list holds at most
                                                    // one StationInfo even when the service returns
                                                    // several results; later iterations do nothing.
                                                    if(i==0)
                                                    {
                                                        JSONObject json_text = json_data.getJSONObject(i);
                                                        strLocatioName=json_text.getString("formatted_address");

                                                        String strPlaceID=json_text.getString("place_id");
                                                        JSONObject jsonbresult = json_text.getJSONObject("geometry")
                                                                .getJSONObject("location");
                                                        // getString turns the numeric lat and lng into text;
                                                        // for example, the number 23.0225 becomes the string
                                                        // 23.0225, which the setters below take.
                                                        strlat = jsonbresult.getString("lat");
                                                        strlongi = jsonbresult.getString("lng");
                                                        System.out.println("strLocatioName:"+strLocatioName+",strlat:"+strlat+",strlongi:"+strlongi);
                                                        StationInfo stationInfo = new StationInfo();
                                                        // The geocode reply carries no station ID, so a
                                                        // fixed ID of 0 is set and the place_id is stored
                                                        // separately.
                                                        stationInfo.setStationId(0);
                                                        stationInfo.setPlaceID(strPlaceID);
                                                        stationInfo.setStationName(strLocatioName);
                                                        stationInfo.setLatitide(strlat);
                                                        stationInfo.setLongitude(strlongi);
                                                        statioinList.add(stationInfo);
                                                    }
                                                }
                                                goolgleListioner.onSuccess(statioinList,strLocatioName, strlat, strlongi,callType);
                                            } else {
                                                goolgleListioner.onFailure(callType);
                                            }
                                        } else {
                                            goolgleListioner.onFailure(callType);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Reached on missing keys, such as a result without
                                        // geometry, and on exceptions thrown inside the listener's
                                        // own onSuccess; in that last case onFailure follows
                                        // onSuccess.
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

                        // An empty map leaves the POST body empty, since every input travels in
                        // the URL.
                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                };
                // The dialog is shown before queueing, so it is up by the time either listener
                // cancels it.
                progressDialog.show();
                setRequestTimeOut(postRequest);
                queue.add(postRequest);
            }catch (Exception e)
            {
                // Exceptions while building or queueing are only printed. No callback fires, and
                // the dialog stays hidden if the failure comes before show.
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

    /**
     * Only passed back to the listener to tell two requests apart; no logic in this class branches
     * on it.
     */
    public enum CallType
    {
        FROM,TO
    }
}
