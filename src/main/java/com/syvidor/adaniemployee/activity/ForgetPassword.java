/*
 * Starts a password reset by mobile number. The submit button checks that the field is not blank
 * and sends the number through DriverForgetPasswordApi, whose reply arrives at callListioner. On
 * code 0200 with an OTP present, the OTP and the mobile number are saved under the AdaniEMP
 * preferences and OTPActivity is opened; codes 0201 and 0202 show toasts instead. The two
 * showAlertDialogSuccess overloads build a message dialog whose OK button dismisses it and closes
 * the screen.
 */
package com.syvidor.adaniemployee.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.DriverForgetPasswordApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {
    LinearLayout imgback;
    TextView btn_submit;
    EditText edtmobilenoo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        try {
            imgback = (LinearLayout) findViewById(R.id.imgback);
            edtmobilenoo = (EditText) findViewById(R.id.edtmobilenoo);
            btn_submit = (TextView) findViewById(R.id.btn_submit);

            imgback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strmobile = edtmobilenoo.getText().toString().trim();
                    // The number is trimmed first, so input of only spaces counts as empty and
                    // marks the field with an error instead of calling the API.
                    if (!strmobile.equalsIgnoreCase("")) {
                        new DriverForgetPasswordApi(ForgetPassword.this).executeAPI(strmobile, callListioner);
                    } else {
                        edtmobilenoo.setError("Enter Mobile No");
                        edtmobilenoo.requestFocus();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ForgetPassword.this, "Temporary some technical problem.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last ResponseCode parsed by onSuccess; it keeps its value between submits.
     */
    String strResponse = "";
    private DriverForgetPasswordApi.CallListioner callListioner = new DriverForgetPasswordApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                // A reply that is not valid JSON, or whose code is none of 0200, 0201 or 0202,
                // ends here without any message.
                if (blnValidjson) {
                    JSONObject jsonObj = new JSONObject(strServerRes.toString());
                    strResponse = jsonObj.getString("ResponseCode");
                    if (strResponse.equalsIgnoreCase("0201")) {
                        Toast.makeText(ForgetPassword.this, "Invalid mobile no.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0200")) {
                        // A 0200 reply without ResponseOTP cannot go on to OTP entry, so it only
                        // shows a toast.
                        if (jsonObj.has("ResponseOTP")) {
                            String strOTP = jsonObj.getString("ResponseOTP");
                            MySharedPreferences prefs = MySharedPreferences.getInstance(ForgetPassword.this, "AdaniEMP");
                            prefs.putString("FORGOT_PASSWORD_OPT", "" + strOTP);
                            // The mobile number is read again from the field when the reply
                            // arrives, not taken from the value that was sent.
                            prefs.putString("FORGOT_PASSWORD_MOBILENO", "" + edtmobilenoo.getText().toString().trim());
                            // Both values are committed before OTPActivity is started, and this
                            // screen stays on the back stack below it.
                            prefs.commit();
                            Intent intent = new Intent(ForgetPassword.this, OTPActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ForgetPassword.this, "OTP not found.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (strResponse.equalsIgnoreCase("0202")) {
                        Toast.makeText(ForgetPassword.this, "OTP could not be sent due to some problem. Please try again or contact Adani team.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Also covers a missing ResponseCode key, since JSONObject.getString throws when
                // the key is absent.
                e.printStackTrace();
                Toast.makeText(ForgetPassword.this, "OTP could not be sent due to some problem. Please try again or contact Adani team.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure() {
            Toast.makeText(ForgetPassword.this, "Temporary some technical problem please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNoResponse(String message) {
        }
    };

    public void showAlertDialogSuccess(String strValue) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ForgetPassword.this);
        View rootView = getLayoutInflater().inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);
        final Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        final TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);

        txt_message.setText("" + strValue);
        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closing the dialog also finishes the activity, returning to the previous screen.
                finish();
            }
        });
        alertDialog.show();
    }

    public boolean isValidEmail(CharSequence target) {
        // Returns false for null or empty input before applying the platform email pattern.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void showAlertDialogSuccess(String strValue, String strCheckValue) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ForgetPassword.this);
        View rootView = getLayoutInflater().inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);
        final Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        final ImageView imgicon = (ImageView) rootView.findViewById(R.id.imgicon);
        final TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);

        txt_message.setText("" + strValue);

        // A value of 1 selects the mail icon and 2 the redo icon; any other value leaves the icon
        // set in the dialog layout.
        if (strCheckValue.equalsIgnoreCase("1")) {
            imgicon.setImageResource(R.drawable.icon_mail);
        } else if (strCheckValue.equalsIgnoreCase("2")) {
            imgicon.setImageResource(R.drawable.ic_redone);
        }


        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }
}
