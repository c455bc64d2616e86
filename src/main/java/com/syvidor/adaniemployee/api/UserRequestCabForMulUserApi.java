/*
 * Posts a multi-passenger cab booking to the UserVehicleRequestAndroid endpoint and reports the
 * outcome through CabRequestListioner. executeCabRequestList first checks connectivity, then packs
 * its arguments into a form-parameter map tagged with RequestType 2. It shows a blocking progress
 * dialog and enqueues a Volley POST on the queue obtained from ApiParrent. The success listener
 * parses the body as a JSON array and folds it into four strings, and the error listener turns
 * Volley failures into a message for ServerError. Both listeners close the same dialog, which the
 * constructor creates once per instance.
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

public class UserRequestCabForMulUserApi extends ApiParrent {

    /**
     * Supplies the context for the connectivity check, the request queue, the dialog and the
     * offline toast. The error strings are read from its resources when a reply fails.
     */
    private Activity activity;
    /**
     * There is one dialog per instance. It is shown just before the request is queued and
     * cancelled in both listeners, so overlapping calls on one instance share it and the first
     * reply closes it.
     */
    ProgressDialog progressDialog;

    public UserRequestCabForMulUserApi(
            Activity activity
    ) {

        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // On API 18 and lower the dialog window gets a transparent background; newer versions keep
        // the default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.setMessage("Please wait");
        // Back press and outside touches cannot dismiss it, so only the listeners close it.
        progressDialog.setCancelable(false);
    }

    /**
     * The two ids and the passenger count are sent as decimal text, so PASSANGERS 3 becomes "3";
     * the String arguments are sent as given. Without connectivity it only shows a toast, and no
     * listener method is called.
     */
    public void executeCabRequestList(int FROMREQID, int TOREQID, int PASSANGERS, String USERID, String Latitude, String PORTID,
                                      String Longitude,String FromLocation, String toLocation, String fromlat, String tolat, String fromlong,
                                      String tolong, String SchedureDate, String Distance, String EstimatedTime, String strVehicleType,
                                      final CabRequestListioner cabRequestListioner) {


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
            // Fixed at "2" for this call; the ambulance request in UserRequestForAmbulanceApi
            // sends "1" to its own endpoint.
            paramiter.put("RequestType", "2");
            paramiter.put("VehicleType", strVehicleType);



            System.out.println("FROMREQID : "+FROMREQID + " TOREQID : "+TOREQID + " PASSANGERS : "+PASSANGERS + " USERID : "+USERID + " Latitude : "+Latitude+" Longitude : "+
                    " PORTID "+PORTID+ Longitude+ " FromLocation : "+FromLocation + " toLocation : "+toLocation + " fromlat : "+fromlat + " tolat : "+tolat + " fromlong : "+
                    fromlong + " tolong : "+tolong + " SchedureDate : "+SchedureDate + " Distance : "+Distance + " EstimatedTime "+EstimatedTime + " VehicleType "+strVehicleType);

            // The queue comes from ApiParrent; this class only adds to it.
            RequestQueue queue = getRequestQueue(activity);
            // Volley form-encodes the map returned by getParams into the POST body.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/ServiceAPI/UserVehicleRequestAndroid",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("","UserRequestCabForMulUserApi response : 1"+response);

                            // A null body skips parsing and no listener method runs, but the
                            // dialog below is still closed.
                            if (response != null) {


                                Log.v("","UserRequestCabForMulUserApi response 2: "+response);

                                System.out.println("UserRequestCabForMulUserApi response 3: "+response);

                                try {

                                    // Only text that AppUtill.isJSONValid accepts is parsed;
                                    // anything else goes to onLoadCabRequestFail.
                                    if(AppUtill.isJSONValid(response)){

                                        Log.v("","UserRequestCabForMulUserApi response 4: "+response);

                                        // A valid JSON object rather than an array makes this
                                        // constructor throw, and the catch turns that into
                                        // onLoadCabRequestFail.
                                        JSONArray jsonArray = new JSONArray(response);

                                        if (jsonArray != null && jsonArray.length() != 0) {

                                            // These start empty, so a key missing from every
                                            // element reaches the listener as "".
                                            String RESPONSECODE = "";
                                            String REQUESTID = "";
                                            String VEHICELID = "";
                                            String STAFFID= "";

                                            // Each key keeps the value from the last element that
                                            // has it. For example,
                                            // [{"RESPONSECODE":"1","REQUESTID":"5"},{"RESPONSECODE":"2"}]
                                            // yields RESPONSECODE "2", REQUESTID "5", VEHICELID ""
                                            // and STAFFID "".
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                if(jsonObject.has("RESPONSECODE")){
                                                    RESPONSECODE = jsonObject.getString("RESPONSECODE");
                                                }

                                                if(jsonObject.has("REQUESTID")){
                                                    REQUESTID = jsonObject.getString("REQUESTID");
                                                }

                                                if(jsonObject.has("VEHICELID")){
                                                    VEHICELID = jsonObject.getString("VEHICELID");
                                                }

                                                if(jsonObject.has("STAFFID")){
                                                    STAFFID = jsonObject.getString("STAFFID");
                                                }
                                            }

                                            cabRequestListioner.onLoadCabRequest(RESPONSECODE, REQUESTID, VEHICELID, STAFFID);

                                        } else {
                                            // An empty array "[]" ends here, with the raw body
                                            // passed on.
                                            cabRequestListioner.onCabRequestNotFound(response);
                                        }
                                    }else{
                                        cabRequestListioner.onLoadCabRequestFail();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse failure, such as an element that is not an object,
                                    // lands here. So does an exception thrown from
                                    // onLoadCabRequest itself.
                                    cabRequestListioner.onLoadCabRequestFail();
                                }


                            }
                            // Runs for every non-error reply, whatever the parse outcome, so the
                            // dialog does not stay up after a reply.
                            progressDialog.cancel();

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

                            // A reply that carries a body, such as an HTTP error response, is
                            // decoded with the platform charset and read as a JSON object. Its
                            // ResponseCode becomes the message, and a body that is not an object
                            // or lacks that key falls back to the server_error string.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError er = new VolleyError(new String(error.networkResponse.data));

                                String jsonError = new String(error.networkResponse.data);
                                try {
                                    JSONObject object = new JSONObject(jsonError);
                                    String Responce = object.getString("ResponseCode");
                                    cabRequestListioner.ServerError(Responce);

                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    cabRequestListioner.ServerError(activity.getResources().getString(R.string.server_error));
                                }

                            } else if (error instanceof TimeoutError) {
                                // Checked only when there is no response body, so a timeout with a
                                // body takes the branch above.
                                cabRequestListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                // Network and no-connection errors get the connectivity message.
                                cabRequestListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                // Server and auth errors without a body get the generic server
                                // message. Any other error type reaches no listener method.
                                cabRequestListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }
                            // Closed on every error path, including the one that calls no
                            // listener.
                            progressDialog.cancel();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // paramiter is always the fresh map built above, so this branch returns it.
                    if (paramiter != null)
                        return paramiter;
                    else
                        return super.getParams();
                }
            };
            // Shown before queuing, so the dialog is already up when even a fast reply's listener
            // cancels it.
            progressDialog.show();
            // The timeout policy from ApiParrent is applied before the request enters the queue,
            // where it may be dispatched at once.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In Volley, NoConnectionError extends NetworkError, so the first test already matches both.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Reached only after the body, timeout and network checks have failed.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }


    /**
     * Returns true only when there is an active network that is both available and connected. A
     * NullPointerException inside the check, such as from a null ConnectivityManager, is caught
     * and leaves the result false.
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
     * onLoadCabRequestFail covers text rejected as JSON and parse errors, onCabRequestNotFound
     * covers an empty array, and ServerError carries the message built from a Volley error.
     */
    public interface CabRequestListioner {
        public void onLoadCabRequest(String RESPONSECODE, String REQUESTID, String VEHICELID, String STAFFID);

        public void onLoadCabRequestFail();

        public void onCabRequestNotFound(String response);

        public void ServerError(String ErrorMessage);
    }

}
