/*
 * Shows a requested trip's from and to stations, with buttons that open driver details, cab
 * tracking or a cancel dialog. The station names come from one of two places. When CHECKREQPAGE is
 * "1" they are read from the cached cab-arriving response. Otherwise they come from the stored
 * station-name keys. Cancelling takes two server calls in order: UserRequestedCabCancelApi first,
 * then, only on code "0200", UserRequestCancelledApi. Every outcome of the second call ends in
 * rideCancelled, which blanks the stored trip keys and returns to HomeSlider.
 */
package com.syvidor.adaniemployee.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserRequestCancelledApi;
import com.syvidor.adaniemployee.api.UserRequestedCabCancelApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A requested trip: from and to stations, with links to the driver, the cab's progress and
 * cancelling. CHECKREQPAGE tells where it was opened from: "1" the splash (back goes home), "2" the
 * upcoming-trips list (back returns there).
 */
public class EnRoute extends AppCompatActivity {

    LinearLayout imgback;
    TextView txtfromstationname, txttostationname, btn_driverdetails, btn_trackcab, btn_cancelride;
    /**
     * strReqPage is read once in onCreate and used again by goBack; an unset key gives "", which
     * is handled the same as "2".
     */
    String strReqPage = "", strFormStationname = "", strToStationName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_route);
        try {
            imgback = (LinearLayout) findViewById(R.id.imgback);
            txtfromstationname = (TextView) findViewById(R.id.txtfromstationname);
            txttostationname = (TextView) findViewById(R.id.txttostationname);
            btn_driverdetails = (TextView) findViewById(R.id.btn_driverdetails);
            btn_trackcab = (TextView) findViewById(R.id.btn_trackcab);
            btn_cancelride = (TextView) findViewById(R.id.btn_cancelride);

            MySharedPreferences prefs = MySharedPreferences.getInstance(this, "AdaniEMP");
            strReqPage = prefs.getString("CHECKREQPAGE", "");
            // Only "1" reads the cached JSON; any other value, including "", uses FROMSTATIONNAME
            // and TOSTATIONNAME.
            if (strReqPage.equalsIgnoreCase("1")) {
                String strLastResponce = prefs.getString("CABARRIVINGRESPONCE", "");
                if (AppUtill.isJSONValid(strLastResponce)) {
                    // isJSONValid also accepts an object, and a JSONArray built from an object's
                    // text throws into the catch below.
                    JSONArray jsonarray = new JSONArray(strLastResponce);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Each "0200" element overwrites the names, so the last one wins; with no
                        // such element both stay "", and checkResponce turns an empty or "null"
                        // field into "N/A".
                        if (jsonobject.optString("RESPONSECODE").equalsIgnoreCase("0200")) {
                            strFormStationname = AppUtill.checkResponce(jsonobject.optString("FROMSTATION"));
                            strToStationName = AppUtill.checkResponce(jsonobject.optString("TOSTATION"));
                        }
                    }
                }
            } else {
                strFormStationname = prefs.getString("FROMSTATIONNAME", "");
                strToStationName = prefs.getString("TOSTATIONNAME", "");
            }
            txtfromstationname.setText(strFormStationname.trim());
            txttostationname.setText(strToStationName.trim());

            imgback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            btn_driverdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(EnRoute.this, DriverDetails.class));
                }
            });
            btn_trackcab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(EnRoute.this, CabArriving.class));
                }
            });
            btn_cancelride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog();
                }
            });
        } catch (Exception ex) {
            // Anything thrown above lands here, and listeners not yet attached at that point stay
            // unattached.
            ex.printStackTrace();
            Toast.makeText(this, "Temporary some technical problem.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the back image.
        goBack();
    }

    /**
     * For "1", HomeSlider is started with CLEAR_TOP, which reuses an existing instance and drops
     * the activities above it; in both cases finish then closes this screen.
     */
    private void goBack() {
        if (strReqPage.equalsIgnoreCase("1")) {
            Intent intent = new Intent(EnRoute.this, HomeSlider.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void showToast(String strMessage) {
        Toast toast = Toast.makeText(EnRoute.this, strMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Builds the custom cancel dialog; the request is only sent with a non-blank reason, together
     * with the stored USERID and REQUESTTIMEID.
     */
    public void showCancelDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View rootView = getLayoutInflater().inflate(R.layout.dialog_cancel_ride, null);
        dialogBuilder.setView(rootView);

        final EditText edtcomments = (EditText) rootView.findViewById(R.id.edtcomments);
        TextView btnclose = (TextView) rootView.findViewById(R.id.btnclose);
        TextView btn_submit = (TextView) rootView.findViewById(R.id.btn_submit);

        final AlertDialog alertDialog = dialogBuilder.create();
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strComment = edtcomments.getText().toString().trim();
                // The reason is trimmed first, so whitespace alone is rejected and the dialog
                // stays open.
                if (TextUtils.isEmpty(strComment)) {
                    showToast("Please enter a reason");
                } else {
                    // Dismissed before the call, so a slow server answer cannot be submitted twice
                    // from the same dialog.
                    alertDialog.dismiss();
                    MySharedPreferences prefs = MySharedPreferences.getInstance(EnRoute.this, "AdaniEMP");
                    new UserRequestedCabCancelApi(EnRoute.this).executeAPI(prefs.getString("USERID", ""),
                            prefs.getString("REQUESTTIMEID", ""), strComment, cancelListioner);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * The loop keeps the RESPONSECODE of the last array element; getString throws if that key is
     * missing, and the catch then shows nothing.
     */
    private UserRequestedCabCancelApi.CallListioner cancelListioner = new UserRequestedCabCancelApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                String strResponse = "";
                JSONArray jsonarray = new JSONArray(strServerRes);
                for (int i = 0; i < jsonarray.length(); i++) {
                    strResponse = jsonarray.getJSONObject(i).getString("RESPONSECODE");
                }
                // Any code other than "0200", "0201" or "0202" shows no message.
                if (strResponse.equalsIgnoreCase("0200")) {
                    MySharedPreferences prefs = MySharedPreferences.getInstance(EnRoute.this, "AdaniEMP");
                    new UserRequestCancelledApi(EnRoute.this).executeAPI(prefs.getString("USERID", ""),
                            prefs.getString("REQUESTTIMEID", ""), notifyListioner);
                } else if (strResponse.equalsIgnoreCase("0201")) {
                    showToast("Request not found.");
                } else if (strResponse.equalsIgnoreCase("0202")) {
                    showToast("The cab has already picked you up; the ride can't be cancelled.");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onNoResponse(String response) {
            showToast("There was some problem to cancel the ride. Please try again!");
        }

        @Override
        public void onFailure() {
            showToast("There was some problem to cancel the ride. Please try again!");
        }

        @Override
        public void ServerError(String errorMsg) {
            // "0500" maps to the app's server_error string; any other text is shown as it arrived.
            if (TextUtils.equals(errorMsg, "0500")) {
                showToast(getResources().getString(R.string.server_error));
            } else {
                showToast(errorMsg);
            }
        }
    };

    /**
     * The ride is already cancelled on the server, so any answer from the driver notification ends
     * in the same way.
     */
    private UserRequestCancelledApi.CallListioner notifyListioner = new UserRequestCancelledApi.CallListioner() {
        @Override
        public void onSuccess(String strGetJSON) {
            rideCancelled();
        }

        @Override
        public void onNoResponse(String strGetJSON) {
            rideCancelled();
        }

        @Override
        public void onFailure() {
            rideCancelled();
        }
    };

    /**
     * The four trip keys are set to "" rather than removed, so later readers get the empty value;
     * CHECKREQPAGE is left as it was.
     */
    private void rideCancelled() {
        MySharedPreferences prefs = MySharedPreferences.getInstance(EnRoute.this, "AdaniEMP");
        prefs.putString("REQUESTTIMEID", "");
        prefs.putString("CABARRIVINGRESPONCE", "");
        prefs.putString("FROMSTATIONNAME", "");
        prefs.putString("TOSTATIONNAME", "");
        // Committed before navigating, so HomeSlider and EnRoute read the cleared values.
        prefs.commit();
        showToast("Your ride has been cancelled.");
        Intent intent = new Intent(EnRoute.this, HomeSlider.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
