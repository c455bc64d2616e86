/*
 * Sends a password change for a user as a form POST and reports the outcome to a CallListioner
 * while a non-cancelable "Please wait" dialog is up. executeAPI checks connectivity, builds the
 * three form fields, shows the dialog and queues the request. The response listener maps the reply
 * to onSuccess, onFailure or onNoResponse, while the error listener turns every Volley error into
 * onFailure. Both listeners cancel the dialog. When offline, only a toast is shown and no callback
 * runs.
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

public class UserRequestForChangePasswordApi extends ApiParrent
{
  private Activity activity;

  /**
   * Shared across calls on this instance; whichever listener finishes first cancels it.
   */
  ProgressDialog progressDialog;

  public UserRequestForChangePasswordApi(Activity activity) {
    this.activity = activity;
    progressDialog = new ProgressDialog(activity);
    // On API 18 and below, the dialog window gets a transparent background.
    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2)
      progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    progressDialog.setMessage("Please wait");
    progressDialog.setCancelable(false);
  }

  /**
   * strUID, strOldPass and strNewPass are sent under the keys UserId, OldPassword and NewPassword.
   */
  public void executeAPI(String strUID, String strOldPass,String strNewPass, final CallListioner callListioner) {
    if (isInternetAvailable(activity)) {
      // Declared final so the anonymous request subclass can return it from getParams.
      final HashMap<String, String> paramiter;
      paramiter = new HashMap<String, String>();
      paramiter.put("UserId", strUID);
      paramiter.put("NewPassword", strNewPass);
      paramiter.put("OldPassword", strOldPass);
      System.out.println("MMM_UserId="+strUID);

      AppUtill.showLog("UserId==> " + strUID);
      RequestQueue queue = getRequestQueue(activity);

      StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.transport.example/api/TransportAPI/UpdateUserPassowd",
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  Log.d("Response", response);
                  if (response != null) {
                    try {
                      // A non-empty array goes to onSuccess as raw text, and "[]" goes to
                      // onFailure. Text that AppUtill.isJSONValid rejects goes to onNoResponse. A
                      // null body gives no callback, though the dialog is still cancelled.
                      if (AppUtill.isJSONValid(response)) {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray != null && jsonArray.length() != 0) {
                              callListioner.onSuccess(response);
                        } else {
                          callListioner.onFailure();
                        }
                      } else {
                        callListioner.onNoResponse(response);
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                      // Also reached when the reply is JSON but not an array, or when onSuccess
                      // itself throws.
                      callListioner.onFailure();
                    }
                  }
                  // Runs after any callback.
                  progressDialog.cancel();
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  Log.d("ERROR", "error => " + error.toString());
                  // The dialog is cancelled before onFailure runs. Error details such as status or
                  // body are only logged and never reach the listener.
                  progressDialog.cancel();
                  callListioner.onFailure();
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
      // Shown only on the online path, just before the request is queued.
      progressDialog.show();
      setRequestTimeOut(postRequest);
      queue.add(postRequest);
    } else {

      Toast.makeText(activity, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
    }

  }


  /**
   * There is no ServerError method here, so network, timeout and server errors all arrive as
   * onFailure.
   */
  public interface CallListioner {
    void onNoResponse(String res);

    void onSuccess(String strResponse);

    void onFailure();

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
