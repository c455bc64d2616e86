/*
 * Posts an ambulance request to the UserVehicleRequestAmbulance endpoint and delivers the parsed
 * reply to AmbulanceListioner. executeAPI checks connectivity and builds the same form parameters
 * as the cab booking, but with RequestType 1. It then enqueues a Volley POST on the static queue
 * from ApiParrent. No progress dialog is shown, so callers own any waiting UI. The success
 * listener turns each object of the JSON array reply into a UserRequestInfo, and the error
 * listener maps Volley failures to a message for ServerError.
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
import com.syvidor.adaniemployee.api.been.UserRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request queue is fetched through ApiParrent's static method, not through this superclass.
 */
public class UserRequestForAmbulanceApi extends ApiParrent1 {

    /**
     * The only state. It is used for connectivity, the queue, the offline toast and the error
     * strings, which are read from its resources when a reply fails.
     */
    private Activity activity;

    public UserRequestForAmbulanceApi(
            Activity activity
    ) {

        this.activity = activity;

    }

    /**
     * The ids and the passenger count are sent as decimal text, so TOREQID 12 becomes "12"; the
     * strings are sent as given. When offline it shows a toast with the
     * internet_connectivity_error string, and no callback runs.
     */
    public void executeAPI(int FROMREQID, int TOREQID, int PASSANGERS, String USERID, String Latitude, String PORTID,
                           String Longitude,String FromLocation, String toLocation, String fromlat, String tolat, String fromlong,
                           String tolong, String SchedureDate, String Distance, String EstimatedTime, String strVehicleType,
                           final AmbulanceListioner ambulanceListioner) {


        if (isInternetAvailable(activity)) {


            HashMap<String, String> paramiter = new HashMap<>();


            paramiter.put("FROMREQID", "" + FROMREQID);
            paramiter.put("TOREQID", "" + TOREQID);
            paramiter.put("PASSANGERS", "" + PASSANGERS);
            paramiter.put("USERID", USERID);
            paramiter.put("Latitude", Latitude);
            paramiter.put("PORTID", PORTID);
            paramiter.put("Longitude", Longitude);
            paramiter.put("FromLocation", FromLocation);
            paramiter.put("toLocation", toLocation);
            paramiter.put("fromlat", fromlat);
            paramiter.put("tolat", tolat);
            paramiter.put("fromlong", fromlong);
            paramiter.put("tolong", tolong);
            paramiter.put("SchedureDate", SchedureDate);
            paramiter.put("Distance", Distance);
            paramiter.put("EstimatedTime", EstimatedTime);
            // "1" marks this as the ambulance request; the cab booking sends "2".
            paramiter.put("RequestType", "1");
            paramiter.put("VehicleType", strVehicleType);

            System.out.println("executeAPI FROMREQID : "+FROMREQID + " TOREQID : "+TOREQID + " PASSANGERS : "+PASSANGERS + " USERID : "+USERID + " Latitude : "+Latitude+" Longitude : "+Longitude+
                    " PORTID :"+PORTID+ " FromLocation : "+FromLocation + " toLocation : "+toLocation + " fromlat : "+fromlat + " tolat : "+tolat + " fromlong : "+
                    fromlong + " tolong : "+tolong + " SchedureDate : "+SchedureDate + " Distance : "+Distance + " EstimatedTime :"+EstimatedTime + " VehicleType :"+strVehicleType);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            // A static call, so any instance of this class shares the queue ApiParrent keeps for
            // the activity's context.
            RequestQueue queue = ApiParrent.getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/ServiceAPI/UserVehicleRequestAmbulance",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("executeAPI : ", response);

                            // A null body skips all parsing, and no listener method runs.
                            if (response != null) {

                                System.out.println("executeAPI response :"+response);

                                try {

                                    // Text that isJSONValid rejects is reported as onFailure,
                                    // unlike the empty-array case below.
                                    if(AppUtill.isJSONValid(response)){
                                        JSONArray jsonArray = new JSONArray(response);

                                        if(jsonArray != null && jsonArray.length() != 0) {

                                            // Holds one entry per array element, in reply order.
                                            ArrayList<UserRequestInfo> arrTripInfos = new ArrayList<>();

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                UserRequestInfo userRequestInfo = new UserRequestInfo();

                                                // RESPONSECODE and REQUESTID are set only when
                                                // present, so a missing key leaves whatever default
                                                // UserRequestInfo holds. PORTID and CONTACTNO fall
                                                // back to "" explicitly. For example,
                                                // [{"RESPONSECODE":"1","REQUESTID":"7"}] gives one
                                                // entry with RESPONSECODE "1", REQUESTID "7", PORTID
                                                // "" and CONTACTNO "".
                                                if (jsonObject.has("RESPONSECODE")) {
                                                    userRequestInfo.setRESPONSECODE(jsonObject.getString("RESPONSECODE"));
                                                }

                                                if (jsonObject.has("REQUESTID")) {
                                                    userRequestInfo.setREQUESTID(jsonObject.getString("REQUESTID"));
                                                }

                                                if (jsonObject.has("PORTID")) {
                                                    userRequestInfo.setPORTID(jsonObject.getString("PORTID"));
                                                } else {
                                                    userRequestInfo.setPORTID("");
                                                }

                                                if (jsonObject.has("CONTACTNO")) {
                                                    userRequestInfo.setCONTACTNO(jsonObject.getString("CONTACTNO"));
                                                } else {
                                                    userRequestInfo.setCONTACTNO("");
                                                }

                                                arrTripInfos.add(userRequestInfo);

                                            }
                                            // The list has as many entries as the array, so it is
                                            // never empty here.
                                            ambulanceListioner.onSuccess(arrTripInfos);


                                        }else{

                                            // An empty array "[]" ends here, with the raw body
                                            // passed on.
                                            ambulanceListioner.onNoResponse(response);
                                        }

                                    }else{
                                        ambulanceListioner.onFailure();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("Error==> : " + e.getMessage());
                                    // A JSON object body, an element that is not an object, or an
                                    // exception thrown from onSuccess itself all end here.
                                    ambulanceListioner.onFailure();
                                }

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("ERROR", "error => " + error.toString());

                            String err = error.getMessage();
                            Log.d("ERROR", "message => " + err);

                            if(error.getCause() != null) {
                                String cause = error.getCause().getMessage();
                                Log.d("ERROR", "cause => " + cause);
                            }

                            // A reply with a body is decoded with the platform charset and read as
                            // a JSON object whose ResponseCode becomes the message. A body that is
                            // not an object or lacks that key falls back to the server_error
                            // string.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                String jsonError = new String(error.networkResponse.data);
                                try {
                                    JSONObject object = new JSONObject(jsonError);
                                    String Responce = object.getString("ResponseCode");
                                    System.out.println("MM_Responce:" + Responce);
                                    ambulanceListioner.ServerError(Responce);

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    ambulanceListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }

                            } else if (error instanceof TimeoutError) {
                                // Checked only when there is no response body.
                                ambulanceListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                // Network and no-connection errors get the connectivity message.
                                ambulanceListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                // Server and auth errors without a body get the generic message.
                                // Other error types call no listener method.
                                ambulanceListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this while building the POST body, so the map is printed at
                    // send time.
                    if (paramiter != null) {
                        System.out.println("User request for cab : " + paramiter.toString());
                        return paramiter;
                    } else
                        return super.getParams();
                }
            };
            // The timeout policy is applied before the request enters the queue, where it may be
            // dispatched at once.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connectivity_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In Volley, NoConnectionError extends NetworkError, so the first test already matches both.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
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
     * onFailure covers text rejected as JSON and parse errors, onNoResponse covers an empty array,
     * and ServerError carries the message built from a Volley error.
     */
    public interface AmbulanceListioner {
        public void onSuccess(ArrayList<UserRequestInfo> arrTripInfos);

        public void onNoResponse(String response);

        public void onFailure();

        public void ServerError(String ErrorMessage);
    }

}
