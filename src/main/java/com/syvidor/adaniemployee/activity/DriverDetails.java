/*
 * Shows the driver and trip assigned to the current request and lets the user dial the driver.
 * onCreate binds the views and sets up the shared image loader. When a request id is stored in the
 * AdaniEMP preferences, it asks GetAssignedDriverDetailApi for details, which reports back through
 * callListionerrs. onSuccess copies the reply into the str* fields, writes them to the text views
 * and loads the driver photo. The call button reads strMobileNo from those same fields. The timer
 * field is only ever cancelled, on back press and in onDestroy.
 */
package com.syvidor.adaniemployee.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.GetAssignedDriverDetailApi;
import com.syvidor.adaniemployee.utils.MySharedPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverDetails extends AppCompatActivity {

    LinearLayout imgBackBtn;
    TextView txtfromstationname, txttostationname, txtdriver, txtvehicletype, txtvehicleno, txtkm, txttime;
    ImageView imgcall;
    CircleImageView imgpic;
    /**
     * Trip values filled by onSuccess; each starts as an empty string, so the text views and the
     * call button see "" rather than null until a 0200 reply arrives.
     */
    String strFormStationname = "";
    String strToStationName = "";
    String strVehicleNo = "";
    String strDriverName = "";
    String strMobileNo = "";
    String strVehicleType = "";
    String strDriverRating = "";
    String strEstimatedTime="";
    String strDistance="";
    String strDriverImage="";
    ImageLoader imageLoader;
    Timer _Request_Trip_Timer = new Timer();
    /**
     * Display options passed to every photo load: memory and disk caching on, and EXIF orientation
     * applied to the decoded bitmap.
     */
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverdetails);
        try {
            txtfromstationname = (TextView) findViewById(R.id.txtfromstationname);
            txttostationname = (TextView) findViewById(R.id.txttostationname);
            imgpic = (CircleImageView) findViewById(R.id.imgpic);
            txtdriver = (TextView) findViewById(R.id.txtdriver);
            txtvehicletype = (TextView) findViewById(R.id.txtvehicletype);
            txtvehicleno = (TextView) findViewById(R.id.txtvehicleno);
            txtkm = (TextView) findViewById(R.id.txtkm);
            txttime = (TextView) findViewById(R.id.txttime);

            // Configures the ImageLoader singleton with the settings from initImageLoader; the
            // next line then passes a second, default configuration to the same instance.
            DriverDetails.initImageLoader(this);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // The request id comes from shared preferences; with no stored id no request is made
            // and the screen keeps its empty layout values.
            String strRID = MySharedPreferences.getInstance(DriverDetails.this, "AdaniEMP").getString("REQUESTTIMEID", "");
            if (!strRID.equalsIgnoreCase("")) {
                new GetAssignedDriverDetailApi(DriverDetails.this).executeAPI(strRID, callListionerrs);
            }
            imgcall = (ImageView) findViewById(R.id.imgcall);

            imgBackBtn = (LinearLayout) findViewById(R.id.imgBackBtn);
            imgBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Cancelling the timer here and again in onDestroy is harmless, because
                    // Timer.cancel has no effect after the first call.
                    _Request_Trip_Timer.cancel();
                }
            });

            imgcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        System.out.println("MMM_MobileNo:" + strMobileNo);
                        // A failed or empty lookup leaves strMobileNo as "", so the user gets a
                        // toast instead of a dialer with no number.
                        if (strMobileNo == null || strMobileNo.equalsIgnoreCase("")) {
                            Toast.makeText(DriverDetails.this, "Driver no is not available", Toast.LENGTH_SHORT).show();
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in and waits for
                            // the user to press call; it does not place the call itself.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + strMobileNo));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DriverDetails.this, "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _Request_Trip_Timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app is showing, each time the screen comes to the
            // front.
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GetAssignedDriverDetailApi.CallListioner callListionerrs = new GetAssignedDriverDetailApi.CallListioner() {
        @Override
        public void onSuccess(String strRes) {
            try {
                String strResponse = "";
                boolean blnValidjson = AppUtill.isJSONValid(strRes.toString());
                if (blnValidjson) {

                    // The reply is an array; each object whose RESPONSECODE is 0200 overwrites the
                    // fields, so with several such objects the last one wins.
                    JSONArray jsonarray = new JSONArray(strRes);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        strResponse = jsonobject.getString("RESPONSECODE");
                        if (strResponse.equalsIgnoreCase("0200")) {
                            strFormStationname = AppUtill.checkResponce(jsonobject.getString("FROMSTATION"));
                            strToStationName = AppUtill.checkResponce(jsonobject.getString("TOSTATION"));
                            strVehicleNo = AppUtill.checkResponce(jsonobject.getString("VEHICLEREGNO"));
                            strDriverName = AppUtill.checkResponce(jsonobject.getString("DRIVERNAME"));
                            strMobileNo = AppUtill.checkResponce(jsonobject.getString("MOBILENO"));
                            strVehicleType = AppUtill.checkResponce(jsonobject.getString("VEHICLETYPE"));
                            strDriverRating = AppUtill.checkResponce(jsonobject.getString("AVDRIVERRATING"));
                            strEstimatedTime = AppUtill.checkResponce(jsonobject.getString("ESTIMATEDTIME"));
                            strDistance = AppUtill.checkResponce(jsonobject.getString("DISTANCE"));
                            strDriverImage = AppUtill.checkResponce(jsonobject.getString("IMAGEPATH"));
                        }
                    }
                }
                // strResponse holds the code of the last array element, or "" for invalid JSON or
                // an empty array; for example [{"RESPONSECODE":"0200",...}] skips the toast while
                // [] shows it.
                if (!strResponse.equalsIgnoreCase("0200")) {
                    Toast toast = Toast.makeText(DriverDetails.this, "There was some problem in getting driver details. Please try again!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // The views are filled even after the error toast, so without a 0200 object they
                // show whatever the fields already hold, which is empty strings on a first load.
                txtfromstationname.setText(strFormStationname.toString().trim());
                txttostationname.setText(strToStationName.toString().trim());
                txtdriver.setText(strDriverName.toString().trim());
                txtvehicletype.setText(strVehicleType.toString().trim());
                txtvehicleno.setText(strVehicleNo.toString().trim());
                txtkm.setText( strDistance.toString().trim());
                txttime.setText( strEstimatedTime.toString().trim());

                // Both "N/A" and "" mean no photo, and the image view then keeps its layout
                // drawable.
                if (!strDriverImage.equalsIgnoreCase("N/A") && !strDriverImage.equalsIgnoreCase("")) {
                    // loadImage decodes without a target view, so the bitmap is set on imgpic by
                    // hand once loading completes.
                    imageLoader.loadImage(strDriverImage, mOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imgpic.setImageBitmap(loadedImage);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(DriverDetails.this, "There was some problem in getting driver details. Please try again!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void onFailure() {
            Toast toast = Toast.makeText(DriverDetails.this, "There was some problem in getting driver details. Please try again!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void onNoResponse() {
            Toast toast = Toast.makeText(DriverDetails.this, "Driver details not found.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void ServerError(String errorCode) {
            try {
                // Code 0500 maps to the server_error string; any other code is shown to the user
                // verbatim as the toast text.
                if (TextUtils.equals(errorCode, "0500")) {
                    Toast toast = Toast.makeText(DriverDetails.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(DriverDetails.this, errorCode, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Download threads run at priority 3 (5 minus 2), below normal so image work yields to the
        // UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // Cached files are named by the MD5 hash of the image URI, and the disk cache is capped at
        // 52,428,800 bytes.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
