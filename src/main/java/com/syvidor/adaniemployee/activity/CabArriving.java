/*
 * Shows the details of an assigned cab trip and polls the server to keep them current. onCreate
 * fills the text views from the last server response cached in shared preferences under
 * "CABARRIVINGRESPONCE", and loads the driver photo. onResume starts a timer whose ticks post a
 * message to messageHandler, which calls GetCabLocationBackground with the stored user id. The
 * reply reaches callListionerr, which caches it and refreshes the views, or moves to HomeSlider or
 * ThanksForRiding depending on the response code and status. onPause, onBackPressed and the back
 * button cancel the timer, so polling runs only while this screen is in front.
 */
package com.syvidor.adaniemployee.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserRequestForCabBackgrdApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CabArriving extends AppCompatActivity {

    TextView txtfromstationname, txttostationname, txtdriver, txtvehicletype, txtvehicleno, txtkm, txttime, txtotp;
    CircleImageView imgpic;
    ImageView imgcall;
    LinearLayout imgback;
    /**
     * All start as "" so the display code and the image-path check work when there is no cached
     * response or a key is never filled.
     */
    String strFormStationname = "", strToStationName = "", strVehicleNo = "", strLastLocName = "", strDriverName = "", strMobileNo = "", strLocTime = "", strVehicleType = "", strDriverRating = "", strKM = "", strTime = "", strImagePath = "", strOTP = "";
    /**
     * Set here so the cancel calls in onPause and on back never hit null; loadtime replaces it on
     * each onResume, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    Timer _Request_Trip_Timer = new Timer();
    boolean blnChkPopupDialog = false;
    ImageLoader imageLoader;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cavarriving);
        try {
            txtfromstationname = (TextView) findViewById(R.id.txtfromstationname);
            txttostationname = (TextView) findViewById(R.id.txttostationname);
            txtdriver = (TextView) findViewById(R.id.txtdriver);
            txtvehicletype = (TextView) findViewById(R.id.txtvehicletype);
            txtvehicleno = (TextView) findViewById(R.id.txtvehicleno);
            txtkm = (TextView) findViewById(R.id.txtkm);
            txttime = (TextView) findViewById(R.id.txttime);
            txtotp = (TextView) findViewById(R.id.txtotp);
            imgpic = (CircleImageView) findViewById(R.id.imgpic);

            // An empty string means nothing is cached, and then the views keep their layout text.
            String strLastResponce = MySharedPreferences.getInstance(this, "AdaniEMP").getString("CABARRIVINGRESPONCE", "");
            if (!strLastResponce.equalsIgnoreCase("")) {
                boolean blnValidjson = AppUtill.isJSONValid(strLastResponce.toString());
                if (blnValidjson) {
                    JSONArray jsonarray = new JSONArray(strLastResponce);
                    // Each element overwrites the same fields, so the last element wins: for a
                    // two-element array the screen shows the second element's values.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        // getString throws when a key is missing, and the outer catch then skips
                        // the listener setup below, so the back and call buttons stay inert.
                        strFormStationname = AppUtill.checkResponce(jsonobject.getString("FROMSTATION"));
                        strToStationName = AppUtill.checkResponce(jsonobject.getString("TOSTATION"));
                        strVehicleNo = AppUtill.checkResponce(jsonobject.getString("VEHICLEREGNO"));
                        strLastLocName = AppUtill.checkResponce(jsonobject.getString("LASTLOCATIONNAME"));
                        strDriverName = AppUtill.checkResponce(jsonobject.getString("DRIVERNAME"));
                        strMobileNo = AppUtill.checkResponce(jsonobject.getString("MOBILENO"));
                        strLocTime = AppUtill.checkResponce(jsonobject.getString("LASTLOCATIONTIME"));
                        strVehicleType = AppUtill.checkResponce(jsonobject.getString("VEHICLETYPE"));
                        strDriverRating = AppUtill.checkResponce(jsonobject.getString("AVDRIVERRATING"));
                        strKM = AppUtill.checkResponce(jsonobject.getString("ESTIMATED_DISTANCE"));
                        strTime = AppUtill.checkResponce(jsonobject.getString("ESTIMATEDTIME"));
                        strImagePath = AppUtill.checkResponce(jsonobject.getString("IMAGEPATH"));

                    }
                }

                // Runs whenever the cache is non-empty, even if it was not valid JSON; in that
                // case the fields are still "" and the views are blanked.
                txtfromstationname.setText(strFormStationname.toString().trim());
                txttostationname.setText(strToStationName.toString().trim());
                txtdriver.setText(strDriverName.toString().trim());
                txtvehicletype.setText(strVehicleType.toString().trim());
                txtvehicleno.setText(strVehicleNo.toString().trim());
                txtkm.setText(strKM.toString().trim());
                txttime.setText(strTime.toString().trim());

            }
            imgcall = (ImageView) findViewById(R.id.imgcall);
            imgback = (LinearLayout) findViewById(R.id.imgback);

            initImageLoader(this);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            // Caches the photo in memory and on disk and honours its EXIF orientation.
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // Skips the fetch for an empty path or the "N/A" placeholder, which leaves the
            // layout's default image.
            if (!strImagePath.equalsIgnoreCase("N/A") && !strImagePath.equalsIgnoreCase("")) {
                // loadImage is not bound to a view, so the listener below must put the bitmap into
                // imgpic itself.
                imageLoader.loadImage(strImagePath,
                        mOptions,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                imgpic.setImageBitmap(loadedImage);
                            }

                        });
            }
            imgback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CabArriving.this.finish();
                    // onPause would also cancel it once finish takes effect; cancelling here stops
                    // polling at once.
                    _Request_Trip_Timer.cancel();
                }
            });

            imgcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only a number of exactly 10 characters is dialled, so "+91" followed by
                        // 10 digits (13 characters) gets the toast.
                        if (strMobileNo.length() == 10) {
                            if (strMobileNo.equalsIgnoreCase("N/A") && strMobileNo.equalsIgnoreCase("")) {
                                Toast.makeText(CabArriving.this, "Driver number is not available", Toast.LENGTH_SHORT).show();
                            } else {
                                // ACTION_DIAL opens the dialer with the number filled in, and the
                                // user still has to place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + strMobileNo));
                                // ACTION_DIAL only opens the dialer, which needs no permission.
                                startActivity(intent);

                            }
                        } else {
                            Toast.makeText(CabArriving.this, "Driver number is not available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(CabArriving.this, "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();
                    }


                }
            });


        } catch (Exception ex) {
            // Any failure above leaves the rest of the setup undone, including the click
            // listeners.
            ex.printStackTrace();
            Toast.makeText(this, "Temporary some technical problem.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from onResume. The first poll comes 10,000 ms after resume, then one every 10,000 ms
     * at a fixed rate.
     */
    public void loadtime() {
        _Request_Trip_Timer = new Timer();
        _Request_Trip_Timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread and must not touch views, so it only
                // hands an empty message to messageHandler.
                Message message = new Message();
                messageHandler.sendMessage(message);
            }
        }, 10000, 10000);


    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage and the API call it starts run there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Read on every tick, so a changed stored id takes effect at the next poll; the value
            // is "" when nothing is stored.
            String strUID = MySharedPreferences.getInstance(CabArriving.this, "AdaniEMP").getString("USERID", "");
            GetCabLocationBackground(strUID);
            super.handleMessage(msg);
        }

    };


    private void GetCabLocationBackground(String strUserID) {
        try {
            // While offline, this toast repeats on every 10-second tick.
            if (isInternetAvailable(CabArriving.this)) {
                new UserRequestForCabBackgrdApi(this).executeAPI(strUserID, callListionerr);
            } else {

                Toast.makeText(CabArriving.this, "Please check your internet connectivity", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the polling reply and decides whether this screen stays, updates or hands over to
     * another activity.
     */
    private UserRequestForCabBackgrdApi.CallListioner callListionerr = new UserRequestForCabBackgrdApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {
            try {

                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                // These stay empty when the array is empty, so no branch below fires.
                String strResponse = "", strStatus = "", strRequestID = "";
                if (blnValidjson) {
                    JSONArray jsonarray = new JSONArray(strServerRes);
                    // strResponse ends up as the last element's code, while the trip fields are
                    // copied only from elements whose code is "0200".
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");
                        if (strResponse.equalsIgnoreCase("0200")) {
                            strStatus = jsonobject.getString("STATUS");
                            strRequestID = jsonobject.getString("REQUESTID");
                            strFormStationname = AppUtill.checkResponce(jsonobject.getString("FROMSTATION"));
                            strToStationName = AppUtill.checkResponce(jsonobject.getString("TOSTATION"));
                            strVehicleNo = AppUtill.checkResponce(jsonobject.getString("VEHICLEREGNO"));
                            strLastLocName = AppUtill.checkResponce(jsonobject.getString("LASTLOCATIONNAME"));
                            strDriverName = AppUtill.checkResponce(jsonobject.getString("DRIVERNAME"));
                            strMobileNo = AppUtill.checkResponce(jsonobject.getString("MOBILENO"));
                            strLocTime = AppUtill.checkResponce(jsonobject.getString("LASTLOCATIONTIME"));
                            strVehicleType = AppUtill.checkResponce(jsonobject.getString("VEHICLETYPE"));
                            strDriverRating = AppUtill.checkResponce(jsonobject.getString("AVDRIVERRATING"));
                        }


                    }


                    // "0201" returns to HomeSlider; CLEAR_TOP removes activities above an existing
                    // HomeSlider instance, and finish drops this screen too.
                    if (strResponse.equalsIgnoreCase("0201")) {
                        Intent i = new Intent(CabArriving.this, HomeSlider.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else if (strResponse.equalsIgnoreCase("0200")) {
                        // For status "1" or "2" the whole reply becomes the new cache, so a fresh
                        // onCreate shows it. Only five text views change here; distance, time and
                        // photo keep their values from onCreate.
                        if (strStatus.equalsIgnoreCase("1") || strStatus.equalsIgnoreCase("2")) {
                            MySharedPreferences prefs = MySharedPreferences.getInstance(CabArriving.this, "AdaniEMP");
                            prefs.putString("REQUESTTIMEID", "" + strRequestID);
                            prefs.putString("CABARRIVINGRESPONCE", "" + strServerRes);
                            prefs.commit();
                            txtfromstationname.setText(strFormStationname.toString().trim());
                            txttostationname.setText(strToStationName.toString().trim());
                            txtdriver.setText(strDriverName.toString().trim());
                            txtvehicletype.setText(strVehicleType.toString().trim());
                            txtvehicleno.setText(strVehicleNo.toString().trim());
                        } else if (strStatus.equalsIgnoreCase("3")) {

                            MySharedPreferences prefs = MySharedPreferences.getInstance(CabArriving.this, "AdaniEMP");
                            prefs.putString("REQUESTTIMEID", "" + strRequestID);
                            prefs.putString("CABARRIVINGRESPONCE", "" + strServerRes);
                            prefs.commit();
                            Intent intent = new Intent(CabArriving.this, ThanksForRiding.class);
                            startActivity(intent);
                            CabArriving.this.finish();

                        } else if (strStatus.equalsIgnoreCase("4")) {


                        }
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Shown centred for any parse or view error while handling a reply.
                Toast toast = Toast.makeText(CabArriving.this, "There was some problem to get cab location. Please try again!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void onFailure() {

            Toast toast = Toast.makeText(CabArriving.this, "There was some problem to get cab location. Please try again!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();


        }

        @Override
        public void onNoResponse(String message) {

            Toast toast = Toast.makeText(CabArriving.this, "Cab location not found.Please try after sometime or contact admin!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();


        }

        @Override
        public void ServerError(String serverErrorCode) {
            try {
                // Expects a JSON object with a "ResponseCode" key. Only "0500" shows a message;
                // other codes and unparsable input are only logged or ignored.
                JSONObject j = new JSONObject(serverErrorCode);
                String code = j.getString("ResponseCode");
                if (TextUtils.equals(code, "0500")) {
                    Toast toast = Toast.makeText(CabArriving.this, "There was some problem in receiving a response.Please contact Admin!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new timer on every resume; it pairs with the cancel in onPause, so only one
        // timer polls at a time.
        loadtime();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll clears every notification this app has posted once the screen is visible.
            notificationManager.cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the timer is stopped as well.
        _Request_Trip_Timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _Request_Trip_Timer.cancel();
    }

    /**
     * Returns true only when an active network exists and reports both available and connected. A
     * null ConnectivityManager raises a NullPointerException, which is caught, and the method
     * returns false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean blnInternetAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                blnInternetAvailable = true;
            } else {
                Log.e("", "Internet Connection Not Available");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return blnInternetAvailable;
    }


    /**
     * Configures the process-wide ImageLoader singleton. Thread priority is NORM_PRIORITY - 2 = 3,
     * below normal, and disk files are named by MD5 hash. The disk cache holds 50 * 1024 * 1024 =
     * 52,428,800 bytes, and LIFO order loads the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        ImageLoader.getInstance().init(config.build());
    }
}
