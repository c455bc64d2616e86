/*
 * Takes a new password typed twice, checks after trimming that both fields are filled and equal,
 * and sends it with the mobile number stored under FORGOT_PASSWORD_MOBILENO to the reset API. The
 * reply comes back in callListioner, which reads a RESPONSECODE from a JSON array and picks a
 * dialog or a toast. From the success dialog the whole preference store is cleared and
 * LoginActivity opens in a new task, while the wrong-password dialog only closes this screen.
 */
package com.syvidor.adaniemployee.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserRequestForResetPasswordApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity {

    TextView btn_submit;
    ImageView imgback;
    /**
     * Holds the RESPONSECODE last read by callListioner and keeps it between replies, so an empty
     * reply array leaves the previous code (or "" before any reply) and no branch runs.
     */
    String strResponse = "";
    EditText edtpassword, edtconfirmpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        // Only view lookup and listener setup sit in this try, so if any of it throws, the toast
        // shows and the screen stays up without click handlers.
        try {

            imgback = (ImageView) findViewById(R.id.img_back);
            edtpassword = (EditText) findViewById(R.id.edtpassword);
            edtconfirmpassword = (EditText) findViewById(R.id.edtconfirmpassword);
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

                    String strNewPassword = edtpassword.getText().toString().trim();
                    String strConfirmPassword = edtconfirmpassword.getText().toString().trim();
                    // The number is read at click time and falls back to "" when absent. It is
                    // sent as it is, with no check here.
                    String strMobileNO = MySharedPreferences.getInstance(ResetPassword.this, "AdaniEMP").getString("FORGOT_PASSWORD_MOBILENO", "");

                    // The empty checks and the match check use the trimmed text, so a field of
                    // only spaces is refused here.
                    if (strNewPassword.equalsIgnoreCase("")) {
                        Toast.makeText(ResetPassword.this, "Please enter password.", Toast.LENGTH_SHORT).show();
                    } else if (strConfirmPassword.equalsIgnoreCase("")) {
                        Toast.makeText(ResetPassword.this, "Please enter confirm password.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The trimmed password that was matched is what gets sent.
                        if (edtpassword.getText().toString().trim().equals(edtconfirmpassword.getText().toString().trim())) {

                            // A new API object is built on each valid tap, and its reply is
                            // handled by callListioner.
                            UserRequestForResetPasswordApi userRequestForResetPasswordApi = new UserRequestForResetPasswordApi(ResetPassword.this);
                            userRequestForResetPasswordApi.executeAPI(strMobileNO, strNewPassword, callListioner);

                        } else {
                            // Shows an inline error on the confirm field and moves focus there,
                            // leaving the text of both fields as typed.
                            edtconfirmpassword.setError("Password not match");
                            edtconfirmpassword.requestFocus();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Temporary some technical problem.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Built with the activity instance, so it already exists when the submit click hands it to the
     * API.
     */
    private UserRequestForResetPasswordApi.CallListioner callListioner = new UserRequestForResetPasswordApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                // A reply that is not valid JSON skips everything below and shows nothing.
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {

                    JSONArray jsonarray = new JSONArray(strServerRes);
                    // Each object overwrites strResponse, so the last one decides. For example,
                    // [{"RESPONSECODE":"0201"},{"RESPONSECODE":"0200"}] ends as 0200 and shows the
                    // success dialog. An object without the key makes getString throw, which lands
                    // in the catch toast.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");
                    }

                    // Codes other than these three leave the screen as it is, with no message.
                    if (strResponse.equalsIgnoreCase("0200")) {
                        showAlertDialogSuccess("Your password changed  successfully");
                    } else if (strResponse.equalsIgnoreCase("0201")) {
                        showAlertDialogWrongPassword("Invalid Password");
                    } else if (strResponse.equalsIgnoreCase("0203")) {
                        Toast.makeText(ResetPassword.this, "Please check your detail", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ResetPassword.this, "Temporary some technical problem please try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure() {
            // The screen stays open with the typed text, so the user can tap submit again.
            Toast.makeText(ResetPassword.this, "Temporary some technical problem please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNoResponse(String message) {

        }
    };

    private boolean validate() {

        if (TextUtils.isEmpty(edtpassword.getText().toString().trim())) {
            edtpassword.setError("Enter password");
            edtpassword.requestFocus();
        }

        if (TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim())) {
            edtconfirmpassword.setError("Enter password again");
            edtconfirmpassword.requestFocus();
        }
        boolean blnReturn = false;
        {
            if (TextUtils.isEmpty(edtpassword.getText().toString().trim())
                    || TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim())) {
                blnReturn = false;

            } else {
                blnReturn = true;
            }
        }
        if (TextUtils.isEmpty(edtpassword.getText().toString().trim())
                && TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim())) {
            blnReturn = false;
            edtpassword.requestFocus();
        }

        return blnReturn;
    }


    /**
     * Uses the same layout as the success dialog. It is left cancelable, so back dismisses it
     * without finishing, while OK dismisses it and then closes this activity.
     */
    public void showAlertDialogWrongPassword(String strValue) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);

        final Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);
        // Prefixing "" turns a null argument into the text "null" instead of throwing.
        txt_message.setText("" + strValue);
        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Built non-cancelable, so OK is the only way out of it. OK wipes the entire preference store,
     * not only the mobile number, and commits it. It then starts LoginActivity with NEW_TASK |
     * CLEAR_TASK, which removes this activity and every earlier one from the back stack.
     */
    public void showAlertDialogSuccess(String strValue) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);
        dialogBuilder.setCancelable(false);

        final Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);
        txt_message.setText("" + strValue);
        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
                MySharedPreferences prefs = MySharedPreferences.getInstance(ResetPassword.this, "AdaniEMP");
                prefs.clear();
                prefs.commit();
                Intent myIntent = new Intent(ResetPassword.this, LoginActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        });
        alertDialog.show();
    }

}
