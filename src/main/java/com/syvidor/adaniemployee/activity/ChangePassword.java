/*
 * Lets a signed-in user change their password. The submit button runs validate, checks that the
 * new and confirm fields match after trimming, and sends the stored user id with the old and new
 * passwords through UserRequestForChangePasswordApi; the reply arrives in callListioner. Response
 * code "0200" opens a dialog whose OK clears all stored preferences and restarts at LoginActivity.
 * "0201" opens a dialog whose OK closes this screen, and "0203" shows a toast.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserRequestForChangePasswordApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    LinearLayout imgback;
    EditText edtoldpassword, edtconfirmpassword, edtpassword;
    TextView btn_submit;
    /**
     * A field, so it keeps the code from an earlier reply; a later reply holding an empty JSON
     * array reuses that old code.
     */
    String strResponse = "";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        try {
            imgback = (LinearLayout) findViewById(R.id.imgback);
            edtoldpassword = (EditText) findViewById(R.id.edtoldpassword);
            edtpassword = (EditText) findViewById(R.id.edtpassword);
            edtconfirmpassword = (EditText) findViewById(R.id.edtconfirmpassword);
            btn_submit = (TextView) findViewById(R.id.btn_submit);
            imgback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangePassword.this.finish();
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old password is sent untrimmed. The new one is sent trimmed, as it is
                    // compared with the trimmed confirm field.
                    String strOldPassWord = edtoldpassword.getText().toString();
                    String strNewPassword = edtpassword.getText().toString().trim();
                    // Read at click time; "" when no user id is stored.
                    String strUID = MySharedPreferences.getInstance(ChangePassword.this, "AdaniEMP").getString("USERID", "");
                    if (validate()) {
                        // validate has already ensured the fields are non-empty; a mismatch marks
                        // the confirm field and sends nothing.
                        if (edtpassword.getText().toString().trim().equals(edtconfirmpassword.getText().toString().trim())) {
                            new UserRequestForChangePasswordApi(ChangePassword.this).executeAPI(strUID, strOldPassWord, strNewPassword, callListioner);
                        } else {
                            edtconfirmpassword.setError("Password not match");
                            edtconfirmpassword.requestFocus();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Temporary some technical problem.", Toast.LENGTH_SHORT).show();
        }
    }

    private UserRequestForChangePasswordApi.CallListioner callListioner = new UserRequestForChangePasswordApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {
                    JSONArray jsonarray = new JSONArray(strServerRes);
                    // Only the last element's RESPONSECODE is kept.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");
                    }
                    if (strResponse.equalsIgnoreCase("0200")) {
                        showAlertDialogSuccess("Your password changed  successfully");
                    } else if (strResponse.equalsIgnoreCase("0201")) {
                        showAlertDialogWrongPassword("Your old password Wrong");
                    } else if (strResponse.equalsIgnoreCase("0203")) {
                        // Invalid JSON and any other code give no feedback at all.
                        Toast.makeText(ChangePassword.this, "Please check your detail", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public void onFailure() {
            // Network or request failures show the same message as code "0203".
            Toast.makeText(ChangePassword.this, "Please check your detail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNoResponse(String message) {

        }
    };

    /**
     * Returns true only when all three fields are non-empty after trimming. Each empty field gets
     * its own error. Focus ends on the last empty field checked: if the old and confirm fields are
     * empty, focus lands on confirm.
     */
    private boolean validate() {
        boolean blnReturn=false;

        if (TextUtils.isEmpty(edtoldpassword.getText().toString().trim())) {
            edtoldpassword.setError("Enter old password");
            edtoldpassword.requestFocus();
        }
        if (TextUtils.isEmpty(edtpassword.getText().toString().trim())) {
            edtpassword.setError("Enter password");
            edtpassword.requestFocus();
        }
        if (TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim())) {
            edtconfirmpassword.setError("Enter password again");
            edtconfirmpassword.requestFocus();
        }
         if (!TextUtils.isEmpty(edtpassword.getText().toString().trim())&& !TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim())&& !TextUtils.isEmpty(edtoldpassword.getText().toString().trim())) {
            blnReturn=true;
        }
        // When all three are empty, this moves focus back to the old-password field, the first one
        // the user must fill.
        if (TextUtils.isEmpty(edtpassword.getText().toString().trim())&& TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim())&& TextUtils.isEmpty(edtoldpassword.getText().toString().trim())) {
            blnReturn=false;
            edtoldpassword.requestFocus();
        }
        return blnReturn;
    }

    /**
     * This dialog is cancellable; OK dismisses it and closes the screen, so the user must reopen
     * it to try again.
     */
    public void showAlertDialogWrongPassword(String strValue) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View rootView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);

        final Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        final TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);
        txt_message.setText("" + strValue);

        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                ChangePassword.this.finish();
            }
        });
        alertDialog.show();
    }
    public void showAlertDialogSuccess(String strValue) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View rootView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);
        // Not cancellable, so OK is the only way out, which ensures the logout below runs.
        dialogBuilder.setCancelable(false);
        
        final Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        final TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);
        txt_message.setText("" + strValue);


        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                MySharedPreferences prefs = MySharedPreferences.getInstance(ChangePassword.this, "AdaniEMP");
                // Clears every stored preference, including USERID, so the user must log in again
                // with the new password.
                prefs.clear();
                prefs.commit();

                Intent myIntent = new Intent(ChangePassword.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes all earlier activities, so back cannot return
                // to a signed-in screen.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ChangePassword.this.startActivity(myIntent);
            }
        });
        alertDialog.show();
    }
}
