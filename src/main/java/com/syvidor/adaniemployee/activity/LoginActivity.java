/*
 * Skips straight to HomeSlider when a USERID is already stored; otherwise it shows the login form.
 * The form checks that mobile number and password are filled in, then sends them with "android"
 * and the app's version name to UserLoginApi. The callback walks the response array, stages the
 * profile keys, and commits them and opens HomeSlider only when the final code is "0200". "0201"
 * and any other code each get their own message.
 */
package com.syvidor.adaniemployee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserLoginApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;
import com.syvidor.adaniemployee.utils.PreferenceKeys;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs the user in with mobile number and password and stores the returned profile in the
 * "AdaniEMP" preferences before opening HomeSlider; a user already stored goes straight there.
 */
public class LoginActivity extends AppCompatActivity {
    EditText edtmobileno, edtpassword;
    TextView btn_login, txtregister, txtforgotpassword;
    /**
     * Kept as a field across attempts: an empty response array leaves the previous attempt's code,
     * which is "" the first time.
     */
    String strResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored user (SpashScreen found no open trip) goes on to the home screen.
        if (!TextUtils.isEmpty(MySharedPreferences.getInstance(this, "AdaniEMP").getString(PreferenceKeys.USERID, ""))) {
            startActivity(new Intent(LoginActivity.this, HomeSlider.class));
            finish();
            // Return right away, so no layout or listeners are set up on an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        try {
            edtmobileno = (EditText) findViewById(R.id.edtmobileno);
            edtpassword = (EditText) findViewById(R.id.edtpassword);
            btn_login = (TextView) findViewById(R.id.btn_login);
            txtregister = (TextView) findViewById(R.id.txtregister);
            txtforgotpassword = (TextView) findViewById(R.id.txtforgotpassword);

            txtregister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivity.this, UserRegistraction.class));
                }
            });
            txtforgotpassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivity.this, ForgetPassword.class));
                }
            });
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strMobileNo = edtmobileno.getText().toString().trim();
                    // Not trimmed: a blank password is rejected by the trimmed check, but one with
                    // spaces around it is sent with those spaces.
                    String strPassword = edtpassword.getText().toString();
                    if (TextUtils.isEmpty(strMobileNo)) {
                        edtmobileno.setError("Enter Mobile No");
                        edtmobileno.requestFocus();
                    } else if (TextUtils.isEmpty(strPassword.trim())) {
                        edtpassword.setError("Enter password");
                        edtpassword.requestFocus();
                    } else {
                        // If the package lookup fails, the version name stays "" and the login is
                        // still sent.
                        String strVersionName = "";
                        try {
                            strVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new UserLoginApi(LoginActivity.this).executeAPI(strMobileNo, strPassword, "", "android", strVersionName, callListioner);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Temporary some technical problem.", Toast.LENGTH_SHORT).show();
        }
    }

    private UserLoginApi.CallListioner callListioner = new UserLoginApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                // Text that is not valid JSON ends here with no message; an object instead of an
                // array throws in the constructor below and reaches the catch.
                if (AppUtill.isJSONValid(strServerRes)) {
                    JSONArray jsonarray = new JSONArray(strServerRes);
                    MySharedPreferences prefs = MySharedPreferences.getInstance(LoginActivity.this, "AdaniEMP");
                    // The last element's code decides; profile values are staged from "0200"
                    // elements and written only if that code is "0200".
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");
                        if (strResponse.equalsIgnoreCase("0200")) {
                            // getString throws JSONException when a key is missing, so a "0200"
                            // element without any profile field ends in the catch with the
                            // login-problem toast.
                            prefs.putString(PreferenceKeys.USERID, jsonobject.getString("USERID"));
                            prefs.putString(PreferenceKeys.USERNAME, jsonobject.getString("USERNAME"));
                            prefs.putString(PreferenceKeys.MOBILENO, jsonobject.getString("MOBILENO"));
                            prefs.putString(PreferenceKeys.EMAILID, jsonobject.getString("EMAILID"));
                            prefs.putString(PreferenceKeys.EMPCODE, jsonobject.getString("EMPCODE"));
                            prefs.putString(PreferenceKeys.EMPPORT, jsonobject.getString("PORTNAME"));
                            prefs.putString(PreferenceKeys.EMPPORTID, jsonobject.getString("PORTID"));
                            String strImageURL = jsonobject.getString("IMAGEURL");
                            // Same form as UpdateProfile stores: "~/path" becomes host + "/path".
                            prefs.putString(PreferenceKeys.IMAGEURL, strImageURL.equalsIgnoreCase("")
                                    ? "" : "https://profileapi.example" + strImageURL.replace("~", ""));
                        }
                    }
                    if (strResponse.equalsIgnoreCase("0200")) {
                        prefs.commit();
                        startActivity(new Intent(LoginActivity.this, HomeSlider.class));
                        finish();
                    } else if (strResponse.equalsIgnoreCase("0201")) {
                        showToast("Invalid mobile no or password");
                    } else {
                        showToast("Please check your detail");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("There was some problem to log in. Please try again!");
            }
        }

        @Override
        public void onFailure() {
            showToast("There was some problem to log in. Please try again!");
        }

        @Override
        public void onNoResponse(String message) {
            showToast("There was some problem to log in. Please try again!");
        }

        @Override
        public void ServerError(String msg) {
            // "0500" maps to the app's server_error string; any other message is shown as
            // received.
            showToast(TextUtils.equals(msg, "0500") ? getResources().getString(R.string.server_error) : msg);
        }
    };

    private void showToast(String strMessage) {
        Toast toast = Toast.makeText(LoginActivity.this, strMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
