/*
 * Compares the OTP the user types, trimmed, with the FORGOT_PASSWORD_OPT value in preferences. A
 * match opens ResetPassword and closes this screen, so back does not return to it.
 */
package com.syvidor.adaniemployee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

/**
 * Checks the OTP typed by the user against the one ForgetPassword stored, then opens
 * ResetPassword.
 */
public class OTPActivity extends AppCompatActivity {
    LinearLayout imgback;
    EditText edtotp;
    TextView btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        imgback = (LinearLayout) findViewById(R.id.imgback);
        edtotp = (EditText) findViewById(R.id.edtotp);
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
                String strOTP = edtotp.getText().toString().trim();
                String strStoredOTP = MySharedPreferences.getInstance(OTPActivity.this, "AdaniEMP").getString("FORGOT_PASSWORD_OPT", "");
                // Checked before the comparison, so an empty entry gets its own message whatever
                // is stored.
                if (strOTP.equalsIgnoreCase("")) {
                    Toast.makeText(OTPActivity.this, "Please enter OTP no.", Toast.LENGTH_SHORT).show();
                } else if (strOTP.equals(strStoredOTP)) {
                    startActivity(new Intent(OTPActivity.this, ResetPassword.class));
                    finish();
                } else {
                    Toast.makeText(OTPActivity.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
