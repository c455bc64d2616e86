/*
 * Sends a cab request for a user to the transport server as a form-encoded POST and reports the
 * outcome through a CallListioner. executeAPI first checks connectivity with isInternetAvailable.
 * Without a connection it only shows a toast, and no callback runs. With a connection it packs its
 * arguments into a string map, which getParams hands to Volley when the request is sent. It then
 * queues the request and returns at once. The reply arrives later on the response or error
 * listener, which turns it into a callback; a null body or an unrecognised error type produces
 * none.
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

public class UserRequestForCabApi extends ApiParrent1 {
    /**
     * Used for the connectivity check, the request queue, the localized error strings and the
     * offline toast.
     */
    private Activity activity;

    public UserRequestForCabApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * The three int ids are sent as decimal strings, so FROMREQID 12 becomes "12". Every String
     * argument goes in unchanged under its own key, and portIdNearUser is sent under
     * PORTID_forAdmin.
     */
    public void executeAPI(int FROMREQID, int TOREQID, int PASSANGERS, String USERID, String Latitude, String PORTID, String Longitude, String FromLocation, String toLocation, String fromlat, String tolat, String fromlong, String tolong, String SchedureDate, String Distance, String EstimatedTime, String strVehicleType, String portIdNearUser, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Declared final so the anonymous StringRequest subclass below can return it from
            // getParams.
            final HashMap<String, String> paramiter;
            paramiter = new HashMap<String, String>();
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
            // RequestType is not taken from the caller; this method always sends "1".
            paramiter.put("RequestType", "1");
            paramiter.put("VehicleType", strVehicleType);
            paramiter.put("PORTID_forAdmin", portIdNearUser);

            System.out.println("FROMREQID : " + FROMREQID + " TOREQID : " + TOREQID + " PASSANGERS : " + PASSANGERS + " USERID : " + USERID + " Latitude : " + Latitude + " Longitude : " + Longitude + " PORTID :" + PORTID + " FromLocation : " + FromLocation + " toLocation : " + toLocation + " fromlat : " + fromlat + " tolat : " + tolat + " fromlong : " + fromlong + " tolong : " + tolong + " SchedureDate : " + SchedureDate + " Distance : " + Distance + " EstimatedTime :" + EstimatedTime + " VehicleType :" + strVehicleType+" portIdNearUser : " + portIdNearUser);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());
            System.out.println("paramiter.toString()==> " + paramiter.toString());
            // The queue comes from ApiParrent's static accessor, not from the ApiParrent1 parent
            // that this class extends.
            RequestQueue queue = ApiParrent.getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.transport.example/api/TransportAPI/UserVehicleRequestAndroid",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("UserRequestForCabApi : ", response);
                            // A null body produces no callback at all, so the listener hears
                            // nothing for that reply.
                            if (response != null) {
                                try {
                                    // Text that AppUtill.isJSONValid rejects goes to onFailure.
                                    // Accepted text must still parse as a JSON array; otherwise
                                    // the JSONException is caught below and also ends in
                                    // onFailure.
                                    if (AppUtill.isJSONValid(response)) {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // An empty array "[]" goes to onNoResponse with the raw
                                        // text instead of producing an empty list. As a result,
                                        // onSuccess always receives at least one item.
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                            ArrayList<UserRequestInfo> arrTripInfos = new ArrayList<>();
                                            // Each array element must be a JSON object. A bare
                                            // value makes getJSONObject throw, and the whole reply
                                            // then ends in onFailure, even if earlier elements
                                            // parsed.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                UserRequestInfo userRequestInfo = new UserRequestInfo();
                                                // RESPONSECODE and REQUESTID are set only when
                                                // present, leaving UserRequestInfo's own default
                                                // otherwise. PORTID and CONTACTNO fall back to the
                                                // empty string.
                                                if (jsonObject.has("RESPONSECODE"))
                                                    userRequestInfo.setRESPONSECODE(jsonObject.getString("RESPONSECODE"));
                                                if (jsonObject.has("REQUESTID"))
                                                    userRequestInfo.setREQUESTID(jsonObject.getString("REQUESTID"));
                                                if (jsonObject.has("PORTID"))
                                                    userRequestInfo.setPORTID(jsonObject.getString("PORTID"));
                                                else
                                                    userRequestInfo.setPORTID("");
                                                if (jsonObject.has("CONTACTNO"))
                                                    userRequestInfo.setCONTACTNO(jsonObject.getString("CONTACTNO"));
                                                else
                                                    userRequestInfo.setCONTACTNO("");

                                                arrTripInfos.add(userRequestInfo);
                                            }
                                            // Example: the reply
                                            // [{"RESPONSECODE":"1","REQUESTID":"55"}] yields one
                                            // UserRequestInfo with PORTID and CONTACTNO both set
                                            // to "".
                                            callListioner.onSuccess(arrTripInfos);
                                        } else {
                                            callListioner.onNoResponse(response);
                                        }
                                    } else {
                                        callListioner.onFailure();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("Error==> : " + e.getMessage());

                                    // The try covers the onSuccess and onNoResponse calls too. An
                                    // exception thrown by the listener itself therefore also lands
                                    // here and triggers onFailure.
                                    callListioner.onFailure();
                                }
                            }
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
                            // A response body takes precedence over the error type. The body is
                            // decoded with the platform default charset and must be a JSON object
                            // with a ResponseCode key, whose value goes to ServerError as is. Any
                            // other body sends the localized server_error text instead.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                String data = new String(error.networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String errorRes = jsonObject.getString("ResponseCode");
                                    System.out.println("MM_Responce:" + errorRes);
                                    callListioner.ServerError(errorRes);


                                } catch (JSONException je) {

                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));

                                }
                            } else if (error instanceof TimeoutError) {
                                // Without a body, the error class picks the message: timeout is
                                // checked first, then network or no-connection, then server or
                                // auth failure. Any other VolleyError subtype, such as a
                                // ParseError, produces no callback.
                                callListioner.ServerError(activity.getResources().getString(R.string.time_out_error));
                            } else if (isNetworkProblem(error)) {
                                callListioner.ServerError(activity.getResources().getString(R.string.internet_connectivity_error));
                            } else if (isServerProblem(error)) {
                                callListioner.ServerError(activity.getResources().getString(R.string.server_error));
                            }

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // paramiter is assigned before the request is built, so this returns the map
                    // filled in executeAPI. Volley URL-encodes it as the POST body.
                    if (paramiter != null) {
                        System.out.println("User request for cab : " + paramiter.toString());
                        return paramiter;
                    } else {
                        return super.getParams();
                    }
                }

            };
            // Applied before queueing so that the request runs with the parent class's timeout
            // setting.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connectivity_error), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Groups the connectivity failure types so that the error listener can map them to one
     * message.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Auth failures share the server_error message with server errors.
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }


    /**
     * onSuccess gets the parsed rows of a non-empty array, and onNoResponse gets the raw text of
     * an empty one. onFailure covers unparseable text or any exception in the response listener.
     * ServerError gets either the server's ResponseCode or a localized message.
     */
    public interface CallListioner {
        void onNoResponse(String res);

        void onSuccess(ArrayList<UserRequestInfo> arrUserRequestInfos);

        void onFailure();

        void ServerError(String errorCode);

    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. A NullPointerException, for example from a null ConnectivityManager, is swallowed
     * and gives false.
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

}
