/*
 * On launch, sends this build's versionName under the tag "EMPLOYEE" to a version API. When the
 * reply code is 0200 and STATUS is "true", it uses the stored USERID to ask the cab API for the
 * user's trip. tripListionerrs then routes on the trip's STATUS: straight to EnRoute or
 * ThanksForRiding, or to LoginActivity after SPLASH_TIME_OUT. A non-"true" STATUS opens a forced
 * update dialog instead. Failures of the version call fall through to the trip lookup or the
 * delayed login. Every delayed move is posted on splashHandler so onDestroy can drop it.
 */
package com.syvidor.adaniemployee.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.CheckVersionNameApi;
import com.syvidor.adaniemployee.api.UserRequestForCabbApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpashScreen extends Activity {
    /**
     * Delay in milliseconds (5 seconds) before each move to LoginActivity. The moves to EnRoute
     * and ThanksForRiding do not wait.
     */
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * Static, so one value is shared by all instances and outlives the activity. onCreate sets it
     * back to "0" on every launch.
     */
    public static String strCheckNotify = "0";
    /**
     * Filled by tripListionerrs. strRequestID and strStatus change only when an object carries
     * code 0200, while strResponse takes every object's code.
     */
    String strResponse = "", strStatus = "", strRequestID = "";
    /** Runs the delayed moves to LoginActivity; what it still holds is dropped when the splash is destroyed. */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework refuses window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        setTaskBarColored(SpashScreen.this);
        strCheckNotify = "0";

        try {
            // If this lookup throws, the catch only logs, so no API call is made and no navigation
            // follows.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            CheckVersionNameApi checkVersionNameApi = new CheckVersionNameApi(this);
            checkVersionNameApi.executeAPI("EMPLOYEE", "" + versionName, chkVersionListions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setTaskBarColored(Activity context) {
        // SDK above KITKAT means API 21 or later, the first level that has setStatusBarColor,
        // which matches the @TargetApi annotation.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Window window = context.getWindow();
            window.setStatusBarColor(context.getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so a queued move cannot start LoginActivity
        // after the splash is gone.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every resume and clears all notifications this app has posted.
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private CheckVersionNameApi.CallListioner chkVersionListions = new CheckVersionNameApi.CallListioner() {

        @Override
        public void onSuccess(String strResponse) {
            try {
                String strResponseCode = "";
                String strSTATUS = "";

                // This parameter shadows the strResponse field. A reply that is not a JSON array
                // throws here and takes the catch path, which acts like onFailure.
                JSONArray jsonArray = new JSONArray(strResponse);
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // RESPONSECODE is read after RESPONSE, so it wins when one object has
                        // both. Across objects, the last one holding either key wins. For example,
                        // [{"RESPONSE":"0200"},{"STATUS":"true"}] gives code 0200 and status
                        // "true".
                        if (jsonObject.has("RESPONSE")) {
                            strResponseCode = jsonObject.getString("RESPONSE").toString();
                        }
                        if (jsonObject.has("RESPONSECODE")) {
                            strResponseCode = jsonObject.getString("RESPONSECODE").toString();
                        }
                        if (jsonObject.has("VERSIONNAME")) {
                            String strVERSIONNAME = jsonObject.getString("VERSIONNAME").toString();
                        }
                        if (jsonObject.has("VERSIONCODE")) {
                            String strVERSIONCODE = jsonObject.getString("VERSIONCODE").toString();
                        }
                        if (jsonObject.has("STATUS")) {
                            strSTATUS = jsonObject.getString("STATUS").toString();
                        }
                    }
                    // Any other code, including "" when no object had a code key, ends this
                    // callback with no navigation and no dialog.
                    if (strResponseCode.equalsIgnoreCase("0200")) {
                        // The compare ignores case, so "TRUE" also passes. Any other value,
                        // including a missing STATUS (""), brings up the update dialog.
                        if (strSTATUS.equalsIgnoreCase("true")) {
                            String strID = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP")
                                    .getString("USERID", "");
                            System.out.println("UserID:" + strID);
                            // With no stored USERID the trip lookup is skipped and LoginActivity
                            // opens after SPLASH_TIME_OUT.
                            if (!strID.equalsIgnoreCase("")) {
                                UserRequestForCabbApi mAPi = new UserRequestForCabbApi(SpashScreen.this, UserRequestForCabbApi.TripListType.CAB_LIST);
                                mAPi.executeAPI(strID, tripListionerrs);
                            } else {
                                splashHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }, SPLASH_TIME_OUT);
                            }
                        } else {
                            CustomDialogUpdateApp();
                        }
                    }
                } else {
                    // Reached for an empty reply array. Unlike the other paths, the stored id is
                    // passed on without checking it for "".
                    String strUID = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP")
                            .getString("USERID", "");
                    UserRequestForCabbApi mAPi = new UserRequestForCabbApi(SpashScreen.this, UserRequestForCabbApi.TripListType.CAB_LIST);
                    mAPi.executeAPI(strUID, tripListionerrs);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Mirrors onFailure: with a stored id the trip lookup runs, otherwise login opens
                // after the delay.
                String strUID = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP")
                        .getString("USERID", "");
                if (!strUID.equalsIgnoreCase("")) {
                    UserRequestForCabbApi mAPi = new UserRequestForCabbApi(SpashScreen.this, UserRequestForCabbApi.TripListType.CAB_LIST);
                    mAPi.executeAPI(strUID, tripListionerrs);
                } else {
                    splashHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);
                }
            }
        }

        @Override
        public void onFailure() {
            String strUID = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP")
                    .getString("USERID", "");
            if (!strUID.equalsIgnoreCase("")) {
                UserRequestForCabbApi mAPi = new UserRequestForCabbApi(SpashScreen.this, UserRequestForCabbApi.TripListType.CAB_LIST);
                mAPi.executeAPI(strUID, tripListionerrs);
            } else {
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }

        @Override
        public void onNoResponse(String message) {
            String strUID = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP")
                    .getString("USERID", "");
            if (!strUID.equalsIgnoreCase("")) {
                UserRequestForCabbApi mAPi = new UserRequestForCabbApi(SpashScreen.this, UserRequestForCabbApi.TripListType.CAB_LIST);
                mAPi.executeAPI(strUID, tripListionerrs);
            } else {
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }
    };


    private UserRequestForCabbApi.TripListioner tripListionerrs = new UserRequestForCabbApi.TripListioner() {
        @Override
        public void onSuccess(String strServerRes) {

            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {
                    {
                        System.out.println("==response=" + strServerRes);
                        JSONArray jsonarray = new JSONArray(strServerRes);
                        // The final branch uses the last object's code, but REQUESTID and STATUS
                        // come from the last object whose code was 0200. For example,
                        // [{"RESPONSECODE":"0200","REQUESTID":"a","STATUS":"1"},{"RESPONSECODE":"0201"}]
                        // ends as 0201 and goes to login.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            strResponse = jsonobject.getString("RESPONSECODE");
                            if (strResponse.equalsIgnoreCase("0200")) {
                                // A 0200 object without REQUESTID or STATUS makes getString throw,
                                // leading to the catch's toast and delayed login.
                                strRequestID = AppUtill.checkResponce(jsonobject.getString("REQUESTID"));
                                strStatus = AppUtill.checkResponce(jsonobject.getString("STATUS"));
                            }
                        }

                        // 0201 (no trip) and any code other than 0200 go on to LoginActivity.
                        if (!strResponse.equalsIgnoreCase("0200")) {
                            splashHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }, SPLASH_TIME_OUT);

                        } else if (strResponse.equalsIgnoreCase("0200")) {

                            // Statuses "1" and "2" save the request id, the whole raw reply and
                            // CHECKREQPAGE "1", commit them, then open EnRoute at once and finish
                            // the splash.
                            if (strStatus.equalsIgnoreCase("1") || strStatus.equalsIgnoreCase("2")) {
                                MySharedPreferences prefs = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP");
                                prefs.putString("REQUESTTIMEID", strRequestID);
                                prefs.putString("CABARRIVINGRESPONCE", strServerRes);
                                prefs.putString("CHECKREQPAGE", "1");
                                prefs.commit();

                                Intent intent = new Intent(SpashScreen.this, EnRoute.class);
                                startActivity(intent);
                                finish();
                            } else if (strStatus.equalsIgnoreCase("3")) {
                                MySharedPreferences prefs = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP");
                                prefs.putString("REQUESTTIMEID", strRequestID);
                                prefs.putString("CABARRIVINGRESPONCE", strServerRes);
                                prefs.commit();

                                Intent intent = new Intent(SpashScreen.this, ThanksForRiding.class);
                                startActivity(intent);
                                finish();
                            } else if (strStatus.equalsIgnoreCase("4")) {
                                splashHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }, SPLASH_TIME_OUT);
                            } else {
                                splashHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }, SPLASH_TIME_OUT);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Parse errors and missing keys show vehicle_not_assigned with "..." appended and
                // then go to login after the delay. Note that a reply failing isJSONValid does not
                // throw and so does nothing.
                e.printStackTrace();
                Log.v("MM", "==onSuccess()===");
                Toast toast = Toast.makeText(SpashScreen.this, getResources().getString(R.string.vehicle_not_assigned) + "...", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }

        @Override
        public void onFailure() {
            // Same message without the "...", and the same delayed move to login as the catch
            // above.
            Toast toast = Toast.makeText(SpashScreen.this, getResources().getString(R.string.vehicle_not_assigned), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

        @Override
        public void onNoResponse(String message) {
            Toast toast = Toast.makeText(SpashScreen.this, getResources().getString(R.string.vehicle_not_assigned), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SpashScreen.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

        @Override
        public void ServerError(String errorMsg) {
            // Shows only a toast and posts no navigation, so after a server error the splash stays
            // on screen. The code "0500" maps to the server_error string, and any other text is
            // shown as it came.
            Toast toast = null;
            try {
                if (TextUtils.equals(errorMsg, "0500")) {
                    toast = Toast.makeText(SpashScreen.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    toast = Toast.makeText(SpashScreen.this, errorMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public void CustomDialogUpdateApp() {
        // Builds a non-cancelable, full-width dialog, so back cannot dismiss it and one of its two
        // buttons must be tapped.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_app_popup);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        // Assigning the field replaces any existing window flags with FLAG_DIM_BEHIND alone, which
        // dimAmount needs to take effect.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);

        final TextView btnupdate = (TextView) dialog.findViewById(R.id.btnupdate);
        TextView btnclose = (TextView) dialog.findViewById(R.id.btnclose);

        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Clears the whole preference store, so the next launch finds no stored USERID and
                // takes the login path.
                MySharedPreferences prefs = MySharedPreferences.getInstance(SpashScreen.this, "AdaniEMP");
                prefs.clear();
                prefs.commit();

                final String appPackageName = getPackageName();
                try {
                    // The market: URI is tried first, and finish runs only if startActivity
                    // returns without throwing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed, fall back to the web page
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    finish();
                }
            }
        });

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and the splash without starting any other screen.
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }
}
