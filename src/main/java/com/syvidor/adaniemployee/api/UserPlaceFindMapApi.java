/*
 * Looks up a place by its identifier through the Google Places details web service and hands the
 * raw reply to CallListioner, together with the CallType given at construction. executeAPI checks
 * connectivity, shows the instance's progress dialog, and queues a Volley POST whose URL carries
 * the place id; either listener cancels the dialog. callType is fixed per instance and echoed on
 * every callback, so a caller holding one FROM instance and one TO instance can tell their replies
 * apart.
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

public class UserPlaceFindMapApi extends ApiParrent {

    private Activity activity;
    ProgressDialog progressDialog;
    /**
     * Echoed unchanged in every callback; it never affects the request itself.
     */
    private CallType callType;

    public UserPlaceFindMapApi(Activity activity, CallType callType) {
        this.activity = activity;
        this.callType = callType;
        progressDialog = new ProgressDialog(this.activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            progressDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
    }

    /**
     * strPlaceID is appended to the query string exactly as given. Offline, only a Toast is shown
     * and no callback runs, so the caller gets no outcome.
     */
    public void executeAPI(final String strPlaceID,
                           final CallListioner callListioner) {

        if (isInternetAvailable(activity)) {

            // Stays empty because the place id travels in the URL, so the form body carries no
            // fields.
            final HashMap<String, String> paramiter = new HashMap<String, String>();

            System.out.println("lat long time api : https://maps.googleapis.com/maps/api/place/details/json?placeid=" + strPlaceID);

            AppUtill.showLog("paramiter.toString()==> " + paramiter.toString());

            RequestQueue queue = getRequestQueue(activity);
            StringRequest postRequest = new StringRequest(
                    Request.Method.POST,
                    "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_MAPS_API_KEY&placeid=" + strPlaceID,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);

                            if (response != null) {

                                System.out.println("hh_response=" + response);

                                try {
                                    // Any text isJSONValid accepts goes to onSuccess, including a
                                    // reply whose own status field reports an error, so the caller
                                    // must read the body. Rejected text goes to onNoResponse.
                                    if (AppUtill.isJSONValid(response)) {

                                        callListioner.onSuccess(response, callType);

                                    } else {
                                        callListioner.onNoResponse(response, callType);
                                    }
                                } catch (Exception e) {

                                    // Reached if isJSONValid or a callback throws; the caller then
                                    // also gets onFailure.
                                    e.printStackTrace();
                                    callListioner.onFailure(callType);
                                }

                            }
                            progressDialog.cancel();

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("ERROR", "error => " + error.toString());


                            // Every Volley error, whether a timeout, a connection failure or an
                            // HTTP error, becomes onFailure with no detail. Here the dialog closes
                            // before the callback, whereas on the success path it closes after.
                            progressDialog.cancel();

                            callListioner.onFailure(callType);


                        }

                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    return paramiter != null ? paramiter : super.getParams();
                }

            };

            progressDialog.show();
            setRequestTimeOut(postRequest);
            queue.add(postRequest);

        } else {

            Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT)
                    .show();
        }

    }


    /**
     * The code only stores and returns these values; it does not act on them.
     */
    public enum CallType {
        FROM, TO
    }

    public interface CallListioner {

        public void onSuccess(String response, CallType callType);

        public void onFailure(CallType callType);

        public void onNoResponse(String response, CallType callType);

    }

    public boolean isInternetAvailable(final Context context) {

        boolean isconnected = false;
        try {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo()
                    .isAvailable()
                    && connectivityManager.getActiveNetworkInfo()
                    .isConnected()) {
                isconnected = true;
            } else {
                Log.e("", "Internet Connection Not Available");
                isconnected = false;
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        return isconnected;
    }

}
