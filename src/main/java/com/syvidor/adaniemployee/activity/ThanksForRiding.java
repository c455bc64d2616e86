/*
 * Shows the stations and driver of the saved trip, takes a star rating and a comment for that
 * driver, and sends them to the rating API. onCreate fills the screen from the cached
 * "CABARRIVINGRESPONCE" JSON and wires the back and submit buttons. When SpashScreen's notify flag
 * is "1", it also asks the cab-list API for the current trip. The trip reply refreshes the cached
 * request ID and response, and for status "3" it redraws the screen. The rating reply clears the
 * saved station names and shows a dialog whose OK button returns to HomeSlider. Both listeners
 * write the shared strResponse and strDriverID fields, so the driver ID sent with a rating comes
 * from whichever parse ran last.
 */
package com.syvidor.adaniemployee.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserRequestForCabbApi;
import com.syvidor.adaniemployee.api.UserRequestForRatingApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThanksForRiding extends AppCompatActivity {
    RatingBar ratingbar1;
    TextView btn_submit;
    TextView txtfromstationname, txttostationname, txtdrivername;
    EditText edtcomments;
    LinearLayout imgback;
    /**
     * Last RESPONSECODE read by either API listener. Each reply overwrites it before it is tested,
     * but an empty reply array leaves the previous value in place.
     */
    String strResponse ="";
    /**
     * Trip details parsed from a "0200" element; they stay empty until a parse fills them.
     * strDriverID is what the submit button sends, and strStatus is only set by the cab-list
     * reply.
     */
    String strFromSName ="", stToSname ="", strDriverName ="", strDriverID ="", strStatus="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thnksforriding);

        // Any exception here skips every later step, including the submit listener and the trip
        // refresh, and shows the generic toast. An example is a JSONException from getString when
        // a key is missing from the cached reply.
        try{
            txtfromstationname = (TextView) findViewById(R.id.txtfromstationname);
            txttostationname   = (TextView) findViewById(R.id.txttostationname);
            btn_submit  = (TextView) findViewById(R.id.btn_submit);
            txtdrivername   = (TextView) findViewById(R.id.txtdrivername);
            ratingbar1   = (RatingBar) findViewById(R.id.ratingBar);
            imgback   = (LinearLayout) findViewById(R.id.imgback);

            edtcomments = (EditText) findViewById(R.id.edtcomments);

            // Returns to HomeSlider. FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeSlider
            // and clears activities above it, and finish() closes this screen.
            imgback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(ThanksForRiding.this, HomeSlider.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            // Cached trip reply written by the cab-list listener below. The empty default fails
            // the JSON check, so the labels keep their layout text.
            String strCABARRIVINGRESPONCE = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP").getString("CABARRIVINGRESPONCE", "");
            boolean blnValidjson = AppUtill.isJSONValid(strCABARRIVINGRESPONCE.toString());
            if (blnValidjson) {
                JSONArray jsonarray = new JSONArray(strCABARRIVINGRESPONCE);
                // Every element with code "0200" overwrites the four fields, so with two such
                // elements the second one's stations and driver are shown.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);


                    String strrResponse = jsonobject.getString("RESPONSECODE");
                    System.out.println("strrResponse=" + strCABARRIVINGRESPONCE);
                    Log.v("strrResponse=", "" + strCABARRIVINGRESPONCE);
                    if (strrResponse.equalsIgnoreCase("0200")) {
                        strFromSName   = AppUtill.checkResponce(jsonobject.getString("FROMSTATION"));
                        stToSname      = AppUtill.checkResponce(jsonobject.getString("TOSTATION"));
                        strDriverName  = AppUtill.checkResponce(jsonobject.getString("DRIVERNAME"));
                        strDriverID     = AppUtill.checkResponce(jsonobject.getString("DRIVERID"));
                    }
                }

                // The labels are set once after the loop, so they show the last match, or empty
                // text when no element had code "0200".
                txtfromstationname.setText("" + strFromSName.toString().trim());
                txttostationname.setText("" + stToSname.toString().trim());
                txtdrivername.setText("" +strDriverName.toString().trim());
            }
            btn_submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String strUID = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP").getString("USERID", "");
                    String strRequestID = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP").getString("REQUESTTIMEID", "");
                    String strComment = edtcomments.getText().toString().trim();
                    // getRating() returns a float and the cast truncates: 3.5 stars sends "3", and
                    // 0.5 becomes 0, which is refused below.
                    int intReting = (int) ratingbar1.getRating();
                    String strRating = "" + intReting;

                    // A blank comment is sent as "N/A" rather than an empty string.
                    if (strComment.equalsIgnoreCase("")) {
                        strComment = "N/A";
                    }
                   if (intReting== 0) {
                        Toast.makeText(ThanksForRiding.this, "Please rate the driver.", Toast.LENGTH_SHORT).show();
                    }else {
                        System.out.println("strUID=" + strUID + ",strRequestID=" + strRequestID + ",strRating=" + strRating + ",strDriverID=" + strDriverID + ",strComment=" + strComment);

                        // Sends user, request, rating, driver and comment; the reply arrives in
                        // callListioner, not here.
                        new UserRequestForRatingApi(ThanksForRiding.this).executeAPI(strUID, strRequestID, strRating, strDriverID, strComment, callListioner);
                    }
                }
            });
            // strCheckNotify is reset to "0" before the call, so the cab-list refresh runs once
            // each time the flag is set to "1".
            if (SpashScreen.strCheckNotify.equalsIgnoreCase("1")) {
                String strUID = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP").getString("USERID", "");
                SpashScreen.strCheckNotify = "0";
                new UserRequestForCabbApi(ThanksForRiding.this, UserRequestForCabbApi.TripListType.CAB_LIST).executeAPI(strUID, tripListionerrs);
            }

        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles the rating reply, where only the RESPONSECODE of the last array element decides the
     * outcome. "0200" and "0201" are handled alike: they clear the saved station names and show
     * the success dialog. "0203" only shows a toast and leaves the user on this screen to try
     * again.
     */
    private UserRequestForRatingApi.CallListioner callListioner = new UserRequestForRatingApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try{
                boolean blnValidjson  = AppUtill.isJSONValid(strServerRes.toString());
                if(blnValidjson){
                    JSONArray jsonarray = new JSONArray(strServerRes);
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            strResponse = jsonobject.getString("RESPONSECODE");
                        }

                        if(strResponse.equalsIgnoreCase("0200")) {
                            MySharedPreferences prefs;
                            prefs = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP");
                            prefs.putString("FROMSTATIONNAME","");
                            prefs.putString("TOSTATIONNAME","");
                           prefs.commit();
                            showAlertDialogSuccess("Your feedback has been sent.");
                        }else if(strResponse.equalsIgnoreCase("0201")) {
                            MySharedPreferences prefs;
                            prefs = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP");
                            prefs.putString("FROMSTATIONNAME","");
                            prefs.putString("TOSTATIONNAME","");
                            prefs.commit();
                            showAlertDialogSuccess("Your feedback has been sent.");
                        }
                        else if(strResponse.equalsIgnoreCase("0203")){
                            Toast.makeText(ThanksForRiding.this, "Please check your detail", Toast.LENGTH_SHORT).show();
                        }
                    // Notifications are cleared for any reply that is valid JSON, whatever its
                    // code. A reply that is not valid JSON skips this and everything above it.
                    try{
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        /* Remove All Notifications */
                        notificationManager.cancelAll();

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // A missing reply is ignored without a message, and the screen stays open, so submit can
        // be tapped again.
        @Override
        public void onNoResponse(String message) {

        }

        // Shows the same toast as code "0203" and keeps the screen open.
        @Override
        public void onFailure() {
            Toast.makeText(ThanksForRiding.this, "Please check your detail", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a dialog from a custom layout and puts strValue in its message view. Its OK button
     * dismisses the dialog and returns to HomeSlider the same way the back button does. The
     * builder leaves the dialog cancelable, so closing it another way keeps this screen open.
     */
    public void showAlertDialogSuccess(String strValue) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);

        Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        TextView txt_message = (TextView)rootView.findViewById(R.id.txt_message);
        txt_message.setText("" + strValue);
        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent;
                intent = new Intent(ThanksForRiding.this, HomeSlider.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Handles the cab-list reply started from onCreate. A final code of "0201" sends the user
     * home. A final "0200" stores the last matching element's request ID and the whole reply under
     * REQUESTTIMEID and CABARRIVINGRESPONCE for statuses "1" to "4", the keys that onCreate and
     * the submit button read. Any other code or status changes nothing.
     */
    private UserRequestForCabbApi.TripListioner tripListionerrs = new UserRequestForCabbApi.TripListioner() {
        @Override
        public void onSuccess(String strServerResponse) {
            try {
                String strRequestID ="";
                boolean blnValidjson = AppUtill.isJSONValid(strServerResponse.toString());
                if (blnValidjson) {
                    System.out.println("=Thnks=response=" + strServerResponse);
                    JSONArray jsonarray = new JSONArray(strServerResponse);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // As in the rating reply, the code left after the loop is the last
                        // element's. The request ID, status and driver ID come from the last
                        // "0200" element.
                        strResponse = jsonobject.getString("RESPONSECODE");
                        if (strResponse.equalsIgnoreCase("0200")) {
                            strRequestID     = AppUtill.checkResponce(jsonobject.getString("REQUESTID"));
                            strStatus        = AppUtill.checkResponce(jsonobject.getString("STATUS"));
                            strDriverID     = AppUtill.checkResponce(jsonobject.getString("DRIVERID"));
                        }
                    }

                    // Unlike the rating reply, "0201" here means no current trip, so the screen is
                    // closed.
                    if(strResponse.equalsIgnoreCase("0201")){
                        Intent intent;
                        intent = new Intent(ThanksForRiding.this, HomeSlider.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    else if(strResponse.equalsIgnoreCase("0200")){
                        // Statuses "1", "2" and "4" only store the reply; "3" also redraws the
                        // labels from it.
                        if(strStatus.equalsIgnoreCase("1")||strStatus.equalsIgnoreCase("2")){
                            MySharedPreferences prefs;
                            prefs = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP");
                            prefs.putString("REQUESTTIMEID",strRequestID);
                            prefs.putString("CABARRIVINGRESPONCE",strServerResponse);
                            prefs.commit();
                        }else if(strStatus.equalsIgnoreCase("3")){
                            MySharedPreferences prefs;
                            prefs = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP");
                            prefs.putString("REQUESTTIMEID", strRequestID);
                            prefs.putString("CABARRIVINGRESPONCE", strServerResponse);
                            prefs.commit();
                            // This reads back the reply just committed, so it equals
                            // strServerResponse. The parse then repeats onCreate's, overwriting
                            // the station, driver and driver ID fields from the last "0200"
                            // element.
                            String strCABARRIVINGRESPONCE = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP").getString("CABARRIVINGRESPONCE", "");
                            boolean blnValidjsons = AppUtill.isJSONValid(strCABARRIVINGRESPONCE.toString());
                            if (blnValidjsons) {
                                JSONArray jsonarrayy = new JSONArray(strCABARRIVINGRESPONCE);
                                for (int i = 0; i < jsonarrayy.length(); i++) {
                                    JSONObject jsonobject = jsonarrayy.getJSONObject(i);


                                    String strrResponse = jsonobject.getString("RESPONSECODE");

                                    if (strrResponse.equalsIgnoreCase("0200")) {
                                        strFromSName   = AppUtill.checkResponce(jsonobject.getString("FROMSTATION"));
                                        stToSname      = AppUtill.checkResponce(jsonobject.getString("TOSTATION"));
                                        strDriverName  = AppUtill.checkResponce(jsonobject.getString("DRIVERNAME"));
                                        strDriverID     = AppUtill.checkResponce(jsonobject.getString("DRIVERID"));
                                    }
                                }

                                txtfromstationname.setText("" + strFromSName.toString().trim());
                                txttostationname.setText("" + stToSname.toString().trim());
                                txtdrivername.setText("" +strDriverName.toString().trim());
                            }
                        }else if(strStatus.equalsIgnoreCase("4")){
                            MySharedPreferences prefs;
                            prefs = MySharedPreferences.getInstance(ThanksForRiding.this, "AdaniEMP");
                            prefs.putString("REQUESTTIMEID",strRequestID);
                            prefs.putString("CABARRIVINGRESPONCE",strServerResponse);
                            prefs.commit();

                        }
                    }
                }
            }catch (Exception e){
                // Any error while parsing, such as a missing key, shows the vehicle_not_assigned
                // text with "..." appended and returns home. A malformed trip reply therefore
                // closes this screen before a rating is sent.
                e.printStackTrace();
                Toast toast = Toast.makeText(ThanksForRiding.this, ""+getResources().getString(R.string.vehicle_not_assigned)+"...", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Intent intent;
                intent = new Intent(ThanksForRiding.this, HomeSlider.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

        // A failed call shows the same text without the "..." suffix and returns home;
        // onNoResponse below does the same.
        @Override
        public void onFailure() {
            Toast toast = Toast.makeText(ThanksForRiding.this, ""+getResources().getString(R.string.vehicle_not_assigned), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Intent intent;
            intent = new Intent(ThanksForRiding.this, HomeSlider.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }

        @Override
        public void onNoResponse(String message) {
            Toast toast = Toast.makeText(ThanksForRiding.this, ""+getResources().getString(R.string.vehicle_not_assigned), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Intent intent;
            intent = new Intent(ThanksForRiding.this, HomeSlider.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Unlike the other failure paths, a server error keeps this screen open. Code "0500" gets
        // a fixed message, and anything else is shown as given.
        @Override
        public void ServerError(String errorMsg) {
            try {
                if (TextUtils.equals(errorMsg, "0500")) {
                    Toast toast = Toast.makeText(ThanksForRiding.this, "There was some problem in receiving a response.Please contact Admin!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(ThanksForRiding.this, errorMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Runs on every return to the foreground and clears all of this app's notifications, as a
     * valid rating reply also does.
     */
    protected void onResume() {
        super.onResume();
        try{
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            /* Remove All Notifications */
            notificationManager.cancelAll();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
