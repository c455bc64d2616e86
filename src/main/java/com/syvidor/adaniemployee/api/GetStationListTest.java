/*
 * Looks up place suggestions for a typed keyword from the Google Places autocomplete service and
 * reports them as StationInfo objects through its own StationListListioner. executeAPI builds the
 * whole query into the URL and queues a Volley request with an empty parameter map. The response
 * listener then maps each prediction to a StationInfo that carries a place id and a description.
 * Every failure, whether from parsing, transport or an HTTP status, arrives as the single onFail
 * callback, tagged with the CallType given at construction.
 */
package com.syvidor.adaniemployee.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStationListTest extends ApiParrent {

    private Activity activity;
    private CallType callType;

    public GetStationListTest(Activity activity, CallType callType) {
        this.activity = activity;
        this.callType = callType;
    }

    /**
     * strLocation is only printed and does not affect the query. The keyword is URL-encoded, so
     * "Gate 2" is sent as input=Gate+2.
     */
    public void executeAPI(final String keyWord, final String strLocation, final StationListListioner stationListListioner) {

        String url = "";
        if (isInternetAvailable(activity)) {
            // Catches failures while building the URL or the request, such as URLEncoder.encode
            // throwing on a null keyWord; no request is then queued and no listener method runs.
            try {
                System.out.println("MM_keyWord:" + keyWord + ",Location:" + strLocation);
                String key = "YOUR_GOOGLE_PLACES_API_KEY";
                // components=country:IN limits suggestions to a single country.
                url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?"
                        + "key=" + key
                        + "&components=country:IN"
                        + "&input=" + URLEncoder.encode(keyWord, "utf8");
                RequestQueue queue = getRequestQueue(activity);

                // All input travels in the query string; getParams below returns an empty map, so
                // the POST body carries no fields.
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                Log.d("", "Response.......... from google : " + response);
                                if (response != null) {
                                    try {

                                        // Text rejected by AppUtill.isJSONValid is reported as
                                        // onFail.
                                        if (AppUtill.isJSONValid(response)) {

                                            ArrayList<StationInfo> stationInfos = new ArrayList<StationInfo>();
                                            // A body that is not a JSON object, or that lacks a
                                            // predictions array, throws JSONException and becomes
                                            // onFail.
                                            JSONArray predsJsonArray = new JSONObject(
                                                    response.toString()).getJSONArray("predictions");

                                            // An empty predictions array still calls onSuccess,
                                            // with an empty list, unlike the geofence lookup,
                                            // which treats emptiness as failure.
                                            for (int i = 0; i < predsJsonArray.length(); i++) {

                                                StationInfo si = new StationInfo();

                                                // Every suggestion gets station id 0 and is told
                                                // apart by its place id; an element missing place_id
                                                // or description throws and fails the whole
                                                // response.
                                                si.setStationId(0);
                                                si.setPlaceID(predsJsonArray.getJSONObject(i).getString("place_id"));
                                                si.setStationName(predsJsonArray.getJSONObject(i).getString("description"));
                                                stationInfos.add(si);

                                            }
                                            stationListListioner.onSuccess(stationInfos, callType);

                                        } else {

                                            stationListListioner.onFail(callType);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        stationListListioner.onFail(callType);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Every error is reported the same way, with no check of the error type or
                        // the response body.
                        Log.d("ERROR", "error google => " + error.toString());
                        stationListListioner.onFail(callType);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                };


                setRequestTimeOut(postRequest);
                queue.add(postRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline calls show only this toast, and the listener is never told.
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Has no server-error callback; onFail stands for every kind of failure.
     */
    public interface StationListListioner {

        public void onSuccess(ArrayList<StationInfo> stationInfos, CallType callType);

        public void onFail(CallType callType);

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
     * A distinct type from GetStationList.CallType despite having the same constants, so a value
     * of one cannot be passed where the other is expected.
     */
    public enum CallType {
        FROM, TO
    }
}
