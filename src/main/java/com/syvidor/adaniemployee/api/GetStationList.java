/*
 * Posts a search keyword and a port id to the geofence endpoint, turns the returned JSON array
 * into StationInfo objects and hands them to a StationListListioner. executeAPI first checks
 * connectivity, then queues a Volley POST whose getParams supplies the form fields. The response
 * and error listeners run later, and each reports its outcome through the listener. The CallType
 * fixed at construction is passed back unchanged with every success or failure, so one listener
 * can tell which of two lookups answered. Without a connection only a toast is shown and no
 * listener method runs.
 */
package com.syvidor.adaniemployee.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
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
import com.syvidor.adaniemployee.api.been.StationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStationList extends ApiParrent {

    /**
     * Used for the connectivity check, the request queue, resource strings and the offline toast.
     */
    private Activity activity;
    /**
     * Echoed back to the listener on success and failure; the class never branches on it.
     */
    private CallType callType;

    public GetStationList(Activity activity, CallType callType) {
        this.activity = activity;
        this.callType = callType;
    }

    /**
     * Returns at once, and the result arrives later on stationListListioner; keyWord is sent as
     * SearchParam and strPortID as PortId in the form body.
     */
    public void executeAPI(final String keyWord, final String strPortID, final StationListListioner stationListListioner) {

        if (isInternetAvailable(activity)) {

            System.out.println("keyWord : " + keyWord + " strPortID : " + strPortID);
            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://transport-api.example/api/CompanyAPI/GetAllGeofencesByPort",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.d("Response..........", response);
                            Log.v("Response..........", response);
                            // A null response reaches no listener method.
                            if (response != null) {
                                try {

                                    // Text rejected by AppUtill.isJSONValid is reported as
                                    // onFailure; text that passes but is a JSON object rather than
                                    // an array makes the JSONArray constructor throw, and the
                                    // catch below also turns that into onFailure.
                                    if (AppUtill.isJSONValid(response)) {

                                        JSONArray jsonArray = new JSONArray(response);

                                        // An empty array such as "[]" counts as failure, so
                                        // onSuccess never receives an empty list.
                                        if (jsonArray != null && jsonArray.length() != 0) {

                                            ArrayList<StationInfo> stationInfos = new ArrayList<StationInfo>();

                                            // Each element must be a JSON object; a bare number or
                                            // string in the array throws, and the whole response
                                            // becomes onFailure, discarding entries already built.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                StationInfo stationInfo = new StationInfo();

                                                // A missing key leaves that StationInfo field unset,
                                                // but the entry is still added.
                                                if (jsonObject.has("ID")) {
                                                    // getInt accepts a number or numeric text; any other
                                                    // value throws and fails the whole response.
                                                    stationInfo.setStationId(jsonObject.getInt("ID"));
                                                }

                                                // The polygon name fills both the station name and
                                                // the city name.
                                                if (jsonObject.has("POLYGONNAME")) {
                                                    stationInfo.setStationName(jsonObject.getString("POLYGONNAME"));
                                                    stationInfo.setCityName(jsonObject.getString("POLYGONNAME"));
                                                }

                                                // Fall back to default coordinates when the server sends "null"
                                                if (jsonObject.has("LATITUDE")) {
                                                    // The comparison ignores case, so "NULL" also takes
                                                    // the default; coordinates are kept as text and
                                                    // never parsed here.
                                                    if(jsonObject.getString("LATITUDE").toString().equalsIgnoreCase("null")) {
                                                        stationInfo.setLatitide("23.029187");
                                                    } else {
                                                        stationInfo.setLatitide(jsonObject.getString("LATITUDE"));
                                                    }
                                                }

                                                if (jsonObject.has("LONGITUDE")) {
                                                    if(jsonObject.getString("LONGITUDE").toString().equalsIgnoreCase("null")){
                                                        stationInfo.setLongitude("72.575684");
                                                    } else {
                                                        stationInfo.setLongitude(jsonObject.getString("LONGITUDE"));
                                                    }
                                                }
                                                stationInfos.add(stationInfo);
                                            }
                                            // One StationInfo per array element, in the order the
                                            // server sent them.
                                            stationListListioner.onSuccess(stationInfos, callType);

                                        } else {
                                            stationListListioner.onFailure(callType);
                                        }

                                    } else {
                                        stationListListioner.onFailure(callType);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    stationListListioner.onFailure(callType);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Volley calls this for transport failures and for non-success HTTP statuses;
                    // message is only logged.
                    Log.d("ERROR", "error normal => " + error.toString());
                    String message = error.getMessage();

                    Log.d("ERROR", "message => " + message);
                    if (error.getCause() != null) {
                        message = error.getCause().getMessage();
                        Log.d("ERROR", "cause => " + message);
                    }

                    // A response body takes priority over the error type, and its ResponseCode
                    // field is passed to ServerError as is. For example, a failed status with body
                    // {"ResponseCode":"E1"} gives ServerError("E1"), while a body that is not JSON
                    // or lacks ResponseCode gives the localized server-error string.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError er = new VolleyError(new String(error.networkResponse.data));
                        String errMsg = new String(error.networkResponse.data);
                        try {
                            JSONObject errJason = new JSONObject(errMsg);
                            String errCode = errJason.getString("ResponseCode");
                            stationListListioner.ServerError(errCode);
                        } catch (JSONException je) {
                            je.printStackTrace();
                            System.out.println("Json Error");
                            stationListListioner.ServerError(activity.getResources().getString(R.string.server_error));

                        }

                    } else if (error instanceof TimeoutError) {
                        // A timeout with no response body gets its own localized message.
                        stationListListioner.ServerError(activity.getResources().getString(R.string.time_out_error));

                    } else if (isNetworkProblem(error)) {
                        stationListListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));

                    } else if (isServerProblem(error)) {
                        stationListListioner.ServerError(activity.getResources().getString(R.string.server_error));

                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("SearchParam", keyWord);
                    params.put("PortId", strPortID);
                    return params;
                }
            };
            // The inherited timeout setting is applied before queue.add, because once the request
            // is added Volley may start sending it.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            // Offline calls show only this toast, and the listener is never told.
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connectivity_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups Volley's connection-level failures so they get the connectivity message.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * AuthFailureError is grouped with server errors; this test is reached only when the error
     * carries no response body.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * onSuccess always receives a non-empty list, and onFailure covers unusable success bodies.
     * ServerError receives either a server ResponseCode or a localized message string, so callers
     * cannot tell the two apart by type.
     */
    public interface StationListListioner {

        public void onSuccess(ArrayList<StationInfo> stationInfos, CallType callType);

        public void onFailure(CallType callType);

        public void ServerError(String StatusCode);
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. A NullPointerException, for example from a null ConnectivityManager, is swallowed
     * and yields false.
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
     * Two-value tag stored at construction and returned with each callback.
     */
    public enum CallType {
        FROM, TO
    }
}
