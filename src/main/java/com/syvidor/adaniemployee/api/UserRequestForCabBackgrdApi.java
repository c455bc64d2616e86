/*
 * Asks the transport server for the cab assigned to a user, by a form POST carrying only the user
 * id, and hands the reply text to a CallListioner. executeAPI checks connectivity first; when
 * offline it only shows a toast. Otherwise it queues the request on the inherited request queue
 * and returns. A non-empty JSON array is passed on as the unparsed string, so callers must parse
 * it themselves. Volley errors are mapped to ServerError messages in the same order as in
 * UserRequestForCabApi.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestForCabBackgrdApi extends ApiParrent
{
    /**
     * Used for the connectivity check, the request queue, the localized error strings and the
     * offline toast.
     */
    private Activity activity;

    public UserRequestForCabBackgrdApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * strUID is the only field sent, under the key USERID.
     */
    public void executeAPI(String strUID, final CallListioner callListioner) {
        if (isInternetAvailable(activity)) {
            // Declared final so the anonymous StringRequest subclass can return it from getParams.
            final HashMap<String, String> paramiter;
            paramiter = new HashMap<String, String>();
            paramiter.put("USERID", strUID);
            System.out.println("strUID=" + strUID);
            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());
            // Inherited from ApiParrent, unlike the static call in UserRequestForCabApi.
            RequestQueue queue = getRequestQueue(activity);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.transport.example/api/TransportAPI/UserAssignedCab",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("", " UserRequestForCabBackgrdApi : " + response);
                            // A null body produces no callback.
                            if (response != null) {
                                Log.v("hh_response=", ""+response);
                                System.out.println("UserRequestForCabBackgrdApi = "+response);
                                try {
                                    if (AppUtill.isJSONValid(response)) {
                                        Log.v("response=", ""+response);
                                        JSONArray jsonArray = new JSONArray(response);
                                        // The array is parsed only to check that it is non-empty.
                                        // Example: "[]" goes to onNoResponse, while "[{...}]"
                                        // reaches onSuccess as the original text.
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                                callListioner.onSuccess(response);
                                        } else {
                                            callListioner.onNoResponse(response);
                                        }
                                    } else {
                                        // Text that AppUtill.isJSONValid rejects goes to
                                        // onFailure. So does JSON that is not an array, through
                                        // the JSONException caught below, and any exception thrown
                                        // by the listener's own callbacks.
                                        callListioner.onFailure();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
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
                            // A response body takes precedence over the error type. Its
                            // ResponseCode value goes to ServerError, and a body that is not a
                            // JSON object with that key sends the localized server_error text
                            // instead.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                String data = new String(error.networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String errorRes = jsonObject.getString("ResponseCode");
                                    callListioner.ServerError(errorRes);
                                } catch (JSONException je) {

                                    je.printStackTrace();
                                    System.out.println("Json Error");
                                    callListioner.ServerError(activity.getResources().getString(R.string.server_error));

                                }
                            } else if (error instanceof TimeoutError) {
                                // Without a body, the order is timeout, then network or
                                // no-connection, then server or auth failure. Any other error type
                                // produces no callback.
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
                    // paramiter is set before the request is built, so this returns the one-entry
                    // map that Volley encodes as the form body.
                    if (paramiter != null) {
                        return paramiter;
                    } else {
                        return super.getParams();
                    }
                }

            };
            // The parent's timeout setting is applied before the request enters the queue.
            setRequestTimeOut(postRequest);
            queue.add(postRequest);
        } else {

            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connectivity_error), Toast.LENGTH_SHORT).show();
        }

    }


    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }


    /**
     * onSuccess receives raw JSON text. onNoResponse receives the text of an empty array,
     * onFailure covers unparseable replies and exceptions, and ServerError covers Volley errors.
     */
    public interface CallListioner {
        void onNoResponse(String res);

        void onSuccess(String response);

        void onFailure();

        void ServerError(String errorCode);

    }

    /**
     * Returns true only when the active network exists, is available and is connected. A
     * NullPointerException from the lookup is swallowed and gives false.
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
