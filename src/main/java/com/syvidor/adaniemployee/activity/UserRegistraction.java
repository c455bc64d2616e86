/*
 * Runs a sign-up screen that checks the entered mobile number, email, full name, password and
 * employee code on the device, confirms the mobile number with a one-time code, and then submits
 * the registration. On submit, validate, the length check, the password match and the two email
 * checks run in turn. If the number equals the one already stored under TEMPMOBILENO, registration
 * is sent at once; otherwise the verify API's otpListioner opens the OTP dialog, which stores the
 * number and then registers. The str* fields, strOtp, strResponse, countDownTimer and the dialog's
 * views are shared by the click handlers, the SMS listener and the three network listeners.
 */
package com.syvidor.adaniemployee.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.GetPortNameApi;
import com.syvidor.adaniemployee.api.UserMobileNoVerifyApi;
import com.syvidor.adaniemployee.api.UserRegistractionApi;
import com.syvidor.adaniemployee.api.been.EmpPortInfo;
import com.syvidor.adaniemployee.model.SmsListener;
import com.syvidor.adaniemployee.model.SmsReceiver;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRegistraction extends AppCompatActivity{
    LinearLayout lnportname,imgback;
    EditText edtmobileno,edtfullname,edtemailid,edtpassword,edtconfirmpassword,edtempcode,edt_otp;
    TextView btn_submit;
    /**
     * Last RESPONSECODE parsed by any of the three response listeners; each overwrites it before
     * choosing its branch.
     */
    String strResponse = "";
    /**
     * Parallel lists filled by the port listener, with "Select Port" and "0" at index 0; names and
     * IDs line up only while every server entry has both keys.
     */
    ArrayList<String> arrayPortname = new ArrayList<String>();
    ArrayList<String> arrayPortID = new ArrayList<String>();
    /**
     * Captured when submit is pressed; the dialog's submit, the resend call and registration read
     * them later, so they hold the values from the most recent press.
     */
    String strMobileNo="",strEmailID="",strFullName="",strPassword="",strConfirmPass="",strEmpCode="",strOtp="";
    Dialog dialog;
    /**
     * These belong to the OTP dialog and stay null until CustomDialogOTPVerification has run.
     */
    TextView txtResend,txttimer;
    /**
     * Single reference that is replaced when the dialog opens and on each successful resend, so
     * every cancel call stops only the most recent timer.
     */
    CountDownTimer countDownTimer;
    /**
     * Binds the views, clears the stored verified number, requests the port list, and wires the
     * SMS, back and submit handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registraction);
        imgback = (LinearLayout)findViewById(R.id.imgback);
        edtmobileno=(EditText)findViewById(R.id.edtmobileno);
        edtemailid= (EditText)findViewById(R.id.edtemailid);
        edtfullname=(EditText)findViewById(R.id.edtfullname);
        edtpassword = (EditText)findViewById(R.id.edtpassword);
        edtconfirmpassword=(EditText)findViewById(R.id.edtconfirmpassword);
        edtempcode=(EditText)findViewById(R.id.edtempcode);
        btn_submit=(TextView)findViewById(R.id.btn_submit);
        lnportname=(LinearLayout)findViewById(R.id.lnportname);

       // Clearing TEMPMOBILENO on each launch means a number verified during an earlier visit
       // needs a new OTP; within one visit it lets a repeated submit skip verification.
       MySharedPreferences prefss = MySharedPreferences.getInstance(this, "AdaniEMP");
        prefss.putString("TEMPMOBILENO", "");
        prefss.commit();
        // Asynchronous; the port listener finishes this screen on failure, on no response or on a
        // parse exception.
        new GetPortNameApi(this).executeAPI(callListioner);


        // When an SMS arrives, every digit in its text is joined and written into the OTP field,
        // and the countdown is stopped.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                try {
                    // Every digit in the message is kept, so "OTP 4821" gives "4821" but "OTP 4821
                    // valid 10 min" gives "482110".
                    String s = extractDigits(messageText);
                    System.out.println("MsgOTP received");
                    edt_otp.setText(""+s);
                    txttimer.setText("");
                    // Cancelling skips onFinish, so the resend link stays hidden after an
                    // auto-filled code.
                    countDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The trimmed values are stored in fields before any check, because the later
                    // callbacks send these fields and not the views' text.
                    strMobileNo = edtmobileno.getText().toString().trim();
                    strEmailID = edtemailid.getText().toString().trim();
                    strFullName = edtfullname.getText().toString().trim();
                    strPassword =edtpassword.getText().toString().trim();
                    strConfirmPass = edtconfirmpassword.getText().toString().trim();
                    strEmpCode = edtempcode.getText().toString().trim();
                    System.out.println("strMobileNo : "+strMobileNo+" strEmailID : "+strEmailID+" strFullName : "+strFullName+
                            " strEmpCode : "+strEmpCode);
                    // The checks run in a fixed order: empty fields, then a ten-character number,
                    // matching passwords, email format and finally the email domain. Each failure
                    // marks only the first field that fails.
                    if(validate()){
                        // This measures the untrimmed text, so spaces count toward the ten
                        // characters, while strMobileNo holds the trimmed value.
                        if (edtmobileno.getText().toString().length() == 10) {
                            if (edtpassword.getText().toString().trim().equals(edtconfirmpassword.getText().toString().trim())) {
                                if (isValidEmail(edtemailid.getText().toString().trim())) {
                                    // This runs only after the format check, so the address is
                                    // known to contain an "@" for the split in CheckEmailID.
                                    if(CheckEmailID(edtemailid.getText().toString().trim().toString())){
                                        String strsharedMobileNo= MySharedPreferences.getInstance(UserRegistraction.this, "AdaniEMP").getString("TEMPMOBILENO", "");

                                        // A number already verified by OTP skips a second verification
                                        if(strsharedMobileNo.equalsIgnoreCase(strMobileNo)){
                                            new UserRegistractionApi(UserRegistraction.this).executeAPI(strFullName, strPassword,strMobileNo,strEmailID,strEmpCode,"1",callListionerrr);
                                        }else{
                                            // A success with code 0200 from otpListioner stores
                                            // the server's code in strOtp and opens the OTP
                                            // dialog.
                                            new UserMobileNoVerifyApi(UserRegistraction.this).executeAPI(strMobileNo,strEmpCode,strEmailID,otpListioner);
                                        }

                                    }else{
                                        edtemailid.setError("Invalid Email ID");
                                        edtemailid.requestFocus();
                                    }
                                } else {
                                    edtemailid.setError("Invalid Email Format");
                                    edtemailid.requestFocus();
                                }
                            } else {
                                edtconfirmpassword.setError("Password not match");
                                edtconfirmpassword.requestFocus();
                            }
                        } else {
                            edtmobileno.setError("Invalid Mobile No");
                            edtmobileno.requestFocus();
                        }

                    }else{
                        // Reached only when validate reports an empty field; the field errors have
                        // already been set.
                        btn_submit.startAnimation(AnimationUtils.loadAnimation(UserRegistraction.this , R.anim.shake_error));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any runtime exception during the checks or the API setup ends up here as a
                    // generic toast.
                    Toast.makeText(UserRegistraction.this,"There was some problem in the server. Please try again!",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The OTP dialog's countdown touches this screen's views; it ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns true only when all six fields are non-empty after trimming. The first pass puts an
     * error on every empty field, and because each requestFocus overrides the one before, focus
     * lands on the last empty field. The else branch then moves focus back to the first empty
     * field, in the order mobile, email, name, password, confirm, employee code, and returns
     * false. Example: if email and employee code are empty, both show errors and focus ends on
     * email.
     */
    private boolean validate() {

        boolean blnReturn=false;

        if (TextUtils.isEmpty(edtmobileno.getText().toString().trim()))
        {
            edtmobileno.setError("Enter mobile No");
            edtmobileno.requestFocus();
        }
        if (TextUtils.isEmpty(edtemailid.getText().toString().trim()))
        {
            edtemailid.setError("Enter email ID");
            edtemailid.requestFocus();
        }
        if (TextUtils.isEmpty(edtfullname.getText().toString().trim()))
        {
            edtfullname.setError("Enter Full Name");
            edtfullname.requestFocus();
        }
        if (TextUtils.isEmpty(edtpassword.getText().toString().trim()))
        {
            edtpassword.setError("Enter Passwrd");
            edtpassword.requestFocus();
        }
        if (TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim()))
        {
            edtconfirmpassword.setError("Enter Password again");
            edtconfirmpassword.requestFocus();
        }
        if (TextUtils.isEmpty(edtempcode.getText().toString().trim()))
        {
            edtempcode.setError("Enter Emp Code");
            edtempcode.requestFocus();
        }
        if(!TextUtils.isEmpty(edtmobileno.getText().toString().trim())&&
                !TextUtils.isEmpty(edtemailid.getText().toString().trim())&&!TextUtils.isEmpty(edtfullname.getText().toString().trim()) &&
                !TextUtils.isEmpty(edtpassword.getText().toString().trim()) &&
                !TextUtils.isEmpty(edtempcode.getText().toString().trim()) && !TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim()))
        {
            blnReturn=true;
        }else{


            // One of these conditions always holds in this branch, so it always returns here with
            // false.
            if(TextUtils.isEmpty(edtmobileno.getText().toString().trim()))
            {
                System.out.println("MMM_MobileNo");
                edtmobileno.requestFocus();
                return blnReturn;
            }if(TextUtils.isEmpty(edtemailid.getText().toString().trim()))
            {
                System.out.println("MMM_EmailID");
                edtemailid.requestFocus();
                return blnReturn;
            }
            if(TextUtils.isEmpty(edtfullname.getText().toString().trim()))
            {
                System.out.println("MMM_FullName");
                edtfullname.requestFocus();
                return blnReturn;
            }
            if(TextUtils.isEmpty(edtpassword.getText().toString().trim()))
            {
                System.out.println("MMM_Password");
                edtpassword.requestFocus();
                return blnReturn;
            }
            if(TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim()))
            {
                System.out.println("MMM_ConfirmPassword");
                edtconfirmpassword.requestFocus();
                return blnReturn;
            }
            if(TextUtils.isEmpty(edtempcode.getText().toString().trim()))
            {
                System.out.println("MMM_EmpCode");
                edtempcode.requestFocus();
                return blnReturn;
            }
        }
        if( TextUtils.isEmpty(edtmobileno.getText().toString().trim()) &&
                TextUtils.isEmpty(edtemailid.getText().toString().trim()) &&TextUtils.isEmpty(edtfullname.getText().toString().trim()) &&
                TextUtils.isEmpty(edtpassword.getText().toString().trim())&&
                TextUtils.isEmpty(edtempcode.getText().toString().trim()) && TextUtils.isEmpty(edtconfirmpassword.getText().toString().trim()))
        {
            {
                blnReturn=false;
                edtmobileno.requestFocus();
            }
        }
        return blnReturn;
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. A NullPointerException, for example from a missing connectivity service, is
     * caught and the result stays false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isAvailable = false;
        try {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if ((cm.getActiveNetworkInfo() != null)
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                isAvailable = true;
            } else {
              Log.e("", "Internet Connection Not Available");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    public boolean isValidEmail(CharSequence target) {
        // Uses the platform's email pattern; an empty or null value gives false before any
        // matching is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    // Only addresses of the allowed domains may register
    public boolean CheckEmailID(String strEmailid){
        boolean blnReturn=false;
        try
        {
            // With no "@", index 1 does not exist and the catch returns false. For "a@b@c" only
            // "b" is compared. The domain comparison ignores case.
            String[] separated = strEmailid.split("@");

            if(separated[1].equalsIgnoreCase("corpmail.example") || separated[1].equalsIgnoreCase("devstudio.example") ||
                    separated[1].equalsIgnoreCase("partnerco.example")){
                System.out.println("Valid User");
                blnReturn=true;
            }else{
                System.out.println("InValid User");
                blnReturn=false;

            }
        }catch (Exception e){
            blnReturn=false;
            e.printStackTrace();
        }

        return blnReturn;
    }

    /**
     * Handles the registration result. The last element's RESPONSECODE decides the branch. Codes
     * 0201 to 0204 report a duplicate and keep the screen open so the user can edit. Code 0200
     * confirms and closes the screen. Any other code also closes it, with a server-problem toast.
     * A response that is not valid JSON does nothing.
     */
    private UserRegistractionApi.CallListioner callListionerrr = new UserRegistractionApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {
                    System.out.println("==response=" + strServerRes);
                    JSONArray jsonarray = new JSONArray(strServerRes);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Only the code of the final array element survives the loop.
                        strResponse = jsonobject.getString("RESPONSECODE");
                    }

                    if (strResponse.equalsIgnoreCase("0201")) {
                        Toast.makeText(UserRegistraction.this, "Username already exist."  , Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0202")) {
                        Toast.makeText(UserRegistraction.this, "Mobile No already exist.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0203")) {
                        Toast.makeText(UserRegistraction.this, "Emp code already exist.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0204")) {
                        Toast.makeText(UserRegistraction.this, "EmailID already exist.", Toast.LENGTH_SHORT).show();
                    }else if(strResponse.equalsIgnoreCase("0200")){
                        Toast.makeText(UserRegistraction.this, "User has been registered successfully." , Toast.LENGTH_SHORT).show();
                        finish();

                    }else {
                        finish();
                        Toast.makeText(UserRegistraction.this, "There was some problem in the server. Please try again!" , Toast.LENGTH_SHORT).show();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UserRegistraction.this,"There was some problem in the server. Please try again!",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onNoResponse(String message) {

        }
    };

    /**
     * Handles the first OTP request. It maps codes the same way as registration, but on 0200 it
     * opens the OTP dialog, and an unknown code closes the screen. ServerError shows the server's
     * message as given.
     */
    private UserMobileNoVerifyApi.CallListioner otpListioner = new UserMobileNoVerifyApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {
                    System.out.println("==response=" + strServerRes);

                    JSONArray jsonarray = new JSONArray(strServerRes);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");

                        // The OTP is taken from any element whose code is 0200, even if a later
                        // element then changes strResponse.
                        if (strResponse.equalsIgnoreCase("0200")){
                            strOtp = jsonobject.getString("OTP");
                        }

                    }

                    if (strResponse.equalsIgnoreCase("0201")) {
                        Toast.makeText(UserRegistraction.this, "Username already exist."  , Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0202")) {
                        Toast.makeText(UserRegistraction.this, "Mobile No already exist.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0203")) {
                        Toast.makeText(UserRegistraction.this, "Emp code already exist.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0204")) {
                        Toast.makeText(UserRegistraction.this, "EmailID already exist.", Toast.LENGTH_SHORT).show();
                    }else if(strResponse.equalsIgnoreCase("0200")) {
                        // Opens the dialog only after strOtp has been set in the loop above, so
                        // the dialog's submit compares against the new code.
                        CustomDialogOTPVerification();
                    } else {
                        finish();
                        Toast.makeText(UserRegistraction.this, "There was some problem in the server. Please try again!" , Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UserRegistraction.this,"There was some problem in the server. Please try again!",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onNoResponse(String message) {

        }

        @Override
        public void ServerError(String errorMsg) {
            Toast.makeText(UserRegistraction.this, ""+errorMsg, Toast.LENGTH_SHORT).show();

        }

    };



    /**
     * Handles a resend request with the same parsing as otpListioner. On 0200 it restarts the
     * countdown in the open dialog instead of opening a new one, and an unknown code only shows a
     * toast without closing the screen.
     */
    private UserMobileNoVerifyApi.CallListioner resendotpListioner = new UserMobileNoVerifyApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {
                    System.out.println("==response=" + strServerRes);

                    JSONArray jsonarray = new JSONArray(strServerRes);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");

                        if (strResponse.equalsIgnoreCase("0200")){
                            // Replaces strOtp, so a code typed from an earlier SMS no longer
                            // matches after a successful resend.
                            strOtp = jsonobject.getString("OTP");
                        }

                    }

                    if (strResponse.equalsIgnoreCase("0201")) {
                        Toast.makeText(UserRegistraction.this, "Username already exist."  , Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0202")) {
                        Toast.makeText(UserRegistraction.this, "Mobile No already exist.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0203")) {
                        Toast.makeText(UserRegistraction.this, "Emp code already exist.", Toast.LENGTH_SHORT).show();
                    } else if (strResponse.equalsIgnoreCase("0204")) {
                        Toast.makeText(UserRegistraction.this, "EmpID already exist.", Toast.LENGTH_SHORT).show();
                    }else if(strResponse.equalsIgnoreCase("0200")) {
                        // Same 60-second countdown with 1-second ticks as in the dialog. It
                        // overwrites countDownTimer, so the dialog's submit and cancel buttons
                        // stop this new timer.
                        countDownTimer = new CountDownTimer(60000, 1000) { // adjust the milli seconds here

                            public void onTick(long millisUntilFinished) {

                                // The seconds value is truncated by integer division: 45000 ms
                                // shows "00:45" and 7000 ms shows "00:07", where the extra "0"
                                // pads single digits.
                                if ((millisUntilFinished / 1000) < 10) {
                                    txttimer.setText("" + "00:0" + millisUntilFinished / 1000);
                                    txtResend.setVisibility(View.GONE);
                                } else {
                                    System.out.println("==============SSSS==22===");
                                    txttimer.setText("" + "00:" + millisUntilFinished / 1000);
                                    txtResend.setVisibility(View.GONE);
                                }
                            }

                            public void onFinish() {
                                txttimer.setText("");
                                // The resend link reappears only when a countdown ends by itself,
                                // not when it is cancelled.
                                txtResend.setVisibility(View.VISIBLE);
                            }
                        }.start();
                    } else {
                        Toast.makeText(UserRegistraction.this, "There was some problem in the server. Please try again!" , Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UserRegistraction.this,"There was some problem in the server. Please try again!",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onNoResponse(String message) {

        }

        @Override
        public void ServerError(String errorMsg) {
            Toast.makeText(UserRegistraction.this, ""+errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the port lists. A placeholder "Select Port" with ID "0" goes first, and each server
     * entry's PORTID and PORTNAME are then appended to their lists. Any parsing exception closes
     * the screen.
     */
    private GetPortNameApi.CallListioner callListioner = new GetPortNameApi.CallListioner() {

        @Override
        public void onSuccess(String strServerResponse) {
            try {

                boolean blnValidjson = AppUtill.isJSONValid(strServerResponse.toString());
                if (blnValidjson) {

                    JSONArray jsonarray = new JSONArray(strServerResponse);
                    if(jsonarray.length() > 0){
                        ArrayList<EmpPortInfo> arrEmpPorInfos = new ArrayList<EmpPortInfo>();
                        // One EmpPortInfo instance is created here and updated for every entry, so
                        // each element of arrEmpPorInfos refers to that same object.
                        EmpPortInfo empPortInfo =new EmpPortInfo();
                        empPortInfo.setPORTID("0");
                        empPortInfo.setPORTNAME("Select Port");
                        arrayPortname.add("Select Port");
                        arrayPortID.add("0");
                        for (int j = 0; j < jsonarray.length(); j++)
                        {
                            JSONObject jsonobject = jsonarray.getJSONObject(j);


                            if(jsonobject.has("PORTID")){
                                empPortInfo.setPORTID(jsonobject.getString("PORTID"));
                                arrayPortID.add(jsonobject.getString("PORTID"));
                            }
                            if(jsonobject.has("PORTNAME")) {
                                empPortInfo.setPORTNAME(jsonobject.getString("PORTNAME"));
                                arrayPortname.add(jsonobject.getString("PORTNAME"));
                            }


                            arrEmpPorInfos.add(empPortInfo);


                        }


                        if(arrEmpPorInfos.size() > 0){

                            ArrayAdapter<String> sorttypeadapter = new ArrayAdapter<String>(UserRegistraction.this, android.R.layout.simple_spinner_item, arrayPortname);
                            sorttypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        }
                    }



                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

        }

        @Override
        public void onFailure() {
            // With no port list the screen cannot continue, so it closes.
            finish();
        }

        @Override
        public void onNoResponse(String message) {
            finish();
        }

        @Override
        public void onServerError(String message) {

        }
    };



    /**
     * Builds and shows a full-width, centred OTP dialog that the back key cannot dismiss, over a
     * background dimmed to 0.7. Its views are stored in fields so the SMS listener and the resend
     * timer can update them. It starts a 60-second countdown that hides the resend link until the
     * countdown ends. Submit compares the typed code with strOtp from the server, and cancel stops
     * the timer and closes the dialog without registering.
     */
    public void CustomDialogOTPVerification() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_verification_popup);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount=0.7f;
        // Assigning flags replaces the window's existing flags with FLAG_DIM_BEHIND alone, which
        // is what makes dimAmount take effect.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);
        edt_otp = dialog.findViewById(R.id.edt_otp);
        txtResend = dialog.findViewById(R.id.otp_text_alertDialog);
        txttimer = dialog.findViewById(R.id.txttimer);
        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(UserRegistraction.this, "Resend", Toast.LENGTH_SHORT).show();
            }
        });
        countDownTimer = new CountDownTimer(60000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {

                if((millisUntilFinished / 1000) < 10) {
                    txttimer.setText("" + "00:0"+ millisUntilFinished / 1000);
                    txtResend.setVisibility(View.GONE);
                } else {
                    txttimer.setText("" + "00:" + millisUntilFinished / 1000);
                    txtResend.setVisibility(View.GONE);
                }
            }

            public void onFinish() {
                txttimer.setText("");
                txtResend.setVisibility(View.VISIBLE);
            }
        }.start();
        // setOnClickListener replaces the toast listener set above, so a tap on resend calls the
        // verify API again with the last submitted values.
        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UserMobileNoVerifyApi(UserRegistraction.this).executeAPI(strMobileNo,strEmpCode,strEmailID,resendotpListioner);
            }
        });
        TextView submit_button_alert_dialog = dialog.findViewById(R.id.submit_button_alert_dialog);
        submit_button_alert_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strOTPP = edt_otp.getText().toString().trim();
                // An empty entry only shows a prompt and never reaches the comparison with strOtp.
                if (strOTPP.equalsIgnoreCase("")) {
                    Toast.makeText(UserRegistraction.this, "Please enter OTP no.", Toast.LENGTH_SHORT).show();
                } else if(strOTPP.equalsIgnoreCase(strOtp)) {
                    MySharedPreferences prefs = MySharedPreferences.getInstance(UserRegistraction.this, "AdaniEMP");
                    // Storing the verified number lets the submit button skip OTP for this number
                    // while the screen stays open.
                    prefs.putString("TEMPMOBILENO", strMobileNo);
                    prefs.commit();
                    countDownTimer.cancel();
                    dialog.dismiss();
                    // Sends the registration with the field values captured at the last submit
                    // press, not with anything typed after the dialog opened.
                    new UserRegistractionApi(UserRegistraction.this).executeAPI(strFullName, strPassword,strMobileNo,strEmailID,strEmpCode,"1",callListionerrr);
                } else {
                    Toast.makeText(UserRegistraction.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView cancel_button_alert_dialogs = dialog.findViewById(R.id.cancel_button_alert_dialogs);
        cancel_button_alert_dialogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without registering; the next submit requests a new OTP and
                // builds a fresh dialog.
                countDownTimer.cancel();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Keeps each character for which Character.isDigit is true, in its original order, so "A1b2"
     * gives "12". This includes digits from non-Latin scripts. Input with no digits gives an empty
     * string, and a null source throws when its length is read.
     */
    public String extractDigits(final String src) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            final char c = src.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

}
