/*
 * Shows a profile screen where the name, email and photo can be changed and sent to the server.
 * Mobile number, employee code and port are shown read-only from the "AdaniEMP" preferences. On
 * Android M and later, a gallery pick follows a storage permission request; the picked image is
 * decoded, shown in the circular view and kept as Base64 JPEG text in binaryProfileImage. Saving
 * checks both fields and passes user id, image text, email and name to
 * UserRequestForUpdateProfileApi. Its callback parses the reply, writes the returned name, email
 * and image URL back to the same preferences and shows a success dialog. The stored image URL is
 * also downloaded at start-up, and binaryProfileImage decides whether that download may replace a
 * picked photo.
 */
package com.syvidor.adaniemployee.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.UserRequestForUpdateProfileApi;
import com.syvidor.adaniemployee.fragment.ProfileFragment;
import com.syvidor.adaniemployee.utils.MySharedPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UpdateProfile  extends AppCompatActivity {

    TextView btn_save;
    LinearLayout imgback;
    TextView tvempport, tvempcode, tvmobileno;
    EditText edtemail, edtname;
    FloatingActionButton fabeditpic;

    /**
     * Request code passed to startActivityForResult for the gallery picker and matched again in
     * onActivityResult.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * Request code for the storage permission dialog, matched in onRequestPermissionsResult before
     * the picker is launched.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;

    /**
     * binaryProfileImage stays "" until a photo is picked and then holds the Base64 text; a save
     * without a pick turns it into the literal "null". strResponse holds the last RESPONSECODE
     * read from a reply.
     */
    String strUID = "", strEmailId = "", strName = "", binaryProfileImage = "", imageMimeType = "", strResponse = "";
    /**
     * Only a reply element with code 0200 sets these, so they keep earlier values otherwise; a
     * 0201 reply stores whatever an earlier save left, or "" the first time.
     */
    String strUsername = "", strEmailID = "", strImageURL = "";
    ImageLoader imageLoader;
    private DisplayImageOptions mOptions;
    private CircleImageView circleImageView;
    TextView tvchangepassword;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_profile);
        try {

            btn_save = (TextView)findViewById(R.id.btn_save);

            tvempport = (TextView)findViewById(R.id.tvempport);
            tvempcode = (TextView)findViewById(R.id.tvempcode);
            tvmobileno = (TextView)findViewById(R.id.tvmobileno);
            tvchangepassword = (TextView)findViewById(R.id.tvchangepassword);
            edtemail = (EditText)findViewById(R.id.edtemail);
            edtname = (EditText)findViewById(R.id.edtname);
            imgback = (LinearLayout) findViewById(R.id.imgback);
            circleImageView = (CircleImageView) findViewById(R.id.profile_image);
            fabeditpic = (FloatingActionButton) findViewById(R.id.fabeditpic);

            // Configures the process-wide ImageLoader singleton with the disk cache and LIFO queue
            // set up in initImageLoader below.
            initImageLoader(this);

            imgback.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    finish();
                }
            });

            // Email and name come from static fields of ProfileFragment, so they show what that
            // fragment last loaded rather than the preferences.
            edtemail.setText(ProfileFragment.strEmailld);

            // Puts the cursor after the last character of the prefilled email.
            edtemail.setSelection(edtemail.getText().length());

            edtname.setText(ProfileFragment.strNames);

            String strMobileNo = MySharedPreferences.getInstance(this, "AdaniEMP").getString("MOBILENO", "");
            String strEmpCode = MySharedPreferences.getInstance(this, "AdaniEMP").getString("EMPCODE", "");
            String strEmpPort = MySharedPreferences.getInstance(this, "AdaniEMP").getString("EMPPORT", "");

            tvmobileno.setText(strMobileNo);
            tvempcode.setText(strEmpCode);
            tvempport.setText(strEmpPort);

            btn_save.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // With no picked photo, the request carries the text "null"; the download
                        // callback below treats "null" like "", so the stored photo can still be
                        // shown.
                        if(binaryProfileImage.equalsIgnoreCase("")){
                            binaryProfileImage = "null";
                        }

                        // The user id is read from preferences at click time; an absent key gives
                        // "".
                        strUID = MySharedPreferences.getInstance(UpdateProfile.this, "AdaniEMP").getString("USERID", "");
                        strEmailId = edtemail.getText().toString().trim();
                        strName = edtname.getText().toString().trim();

                        // validate only checks for empty fields and sets their errors, and the
                        // format check runs after it, so an empty email gets "Enter email ID" and
                        // not "Invalid Email Format".
                        if (validate()) {

                            if (isValidEmail(edtemail.getText().toString().trim())) {

                                // The outcome arrives in callListioner below; nothing here waits
                                // for it.
                                new UserRequestForUpdateProfileApi(UpdateProfile.this).executeAPI(strUID, binaryProfileImage, strEmailId, strName, callListioner);


                            } else {
                                edtemail.setError("Invalid Email Format");
                                edtemail.requestFocus();
                            }
                        }

                    }catch (Exception e){
                        // Any exception while building the request shows a toast and leaves the
                        // screen open for another try.
                        e.printStackTrace();
                        Toast.makeText(UpdateProfile.this, "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            // Downloads are kept in memory and on disk, and EXIF orientation is applied so rotated
            // camera photos appear upright.
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            String imageUri = MySharedPreferences.getInstance(this, "AdaniEMP").getString("IMAGEURL", "");

            System.out.println("imageUri="+imageUri);

            // "N/A" and "" both mean no photo on record, so no download is started and the
            // layout's default image stays.
            if (!imageUri.equalsIgnoreCase("N/A") && !imageUri.equalsIgnoreCase("")) {

                // The bitmap is applied in the callback rather than by binding the view, so it
                // is kept off the screen once a newer gallery pick is shown.
                imageLoader.loadImage(imageUri, mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // A save without a pick leaves "null" here, which still lets the
                        // downloaded photo be shown.
                        if (binaryProfileImage.equalsIgnoreCase("") || binaryProfileImage.equalsIgnoreCase("null")) {
                            circleImageView.setImageBitmap(loadedImage);
                        }

                    }
                });
            }


            fabeditpic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    pickImageFromGallery();

                }
            });

            tvchangepassword.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent i = new Intent(UpdateProfile.this, ChangePassword.class);
                    startActivity(i);

                }
            });




        }catch (Exception e){
            // Any failure while wiring up the screen closes it; the toast still appears because a
            // toast is not tied to the activity's window.
            e.printStackTrace();
            finish();
            Toast.makeText(this, "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * On Android M and later neither branch opens the picker directly: both ask for
     * READ_EXTERNAL_STORAGE, and onRequestPermissionsResult opens it once the permission is
     * granted. Before M the permission comes from the manifest and the picker opens at once.
     */
    private void pickImageFromGallery(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(UpdateProfile.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // When the system says a rationale should be shown (asked before and denied),
                // the reason is shown and the permission is asked for again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(UpdateProfile.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    Toast.makeText(UpdateProfile.this, "Allow storage access to pick a photo.", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(UpdateProfile.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }else {
                // The permission is already held here, so the request returns granted to
                // onRequestPermissionsResult without showing a dialog, and that callback starts
                // the picker.
                ActivityCompat.requestPermissions(UpdateProfile.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

            }

        } else {

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {

                // grantResults is empty when the request was interrupted, and the length check
                // keeps index 0 from failing; a denial only logs, and the current photo stays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);

                } else {
                    Log.d("Permission->", "denied");

                }
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case SELECT_PHOTO:
                // A cancelled pick does not return RESULT_OK, so the shown photo and
                // binaryProfileImage stay as they were.
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = data.getData();
                        // Opening through the content resolver handles both content and file URIs;
                        // an unreadable URI throws IOException, which is caught below before any
                        // state changes.
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // decodeStream returns null for data it cannot decode.
                        if (selectedImage == null) {
                            Toast.makeText(UpdateProfile.this, "The picked file is not a picture.", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // The full decoded bitmap is shown; only the copy that is uploaded gets
                        // compressed.
                        circleImageView.setImageBitmap(selectedImage);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The image is re-encoded as JPEG at quality 40 whatever its original
                        // format, e.g. a picked PNG is sent as JPEG data.
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        long byteSizeInKB = byteArray.length / 1024;
                        // Base64 turns every 3 bytes into 4 characters, e.g. 30,000 bytes become
                        // 40,000 characters, and Base64.DEFAULT adds a line break every 76
                        // characters.
                        binaryProfileImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        // getMimeType yields a file extension such as "jpg", not a full type like
                        // "image/jpeg".
                        imageMimeType = getMimeType(UpdateProfile.this, imageUri);
                        System.out.println("mime type : " + getMimeType(UpdateProfile.this, imageUri) + " byte image : " + binaryProfileImage);
                        Log.v("byte image :", binaryProfileImage);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }



    /**
     * For content URIs, the resolver's type is mapped back to an extension, e.g. "image/png" gives
     * "png"; for other schemes, the extension is taken from the path, e.g. "/sdcard/a.jpeg" gives
     * "jpeg". The result is null when no mapping or extension exists.
     */
    public static String getMimeType(Context context, Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }

    /**
     * Receives the outcome of a save: the raw reply text on success, or one of three failure paths
     * with their own messages.
     */
    private UserRequestForUpdateProfileApi.CallListioner callListioner = new UserRequestForUpdateProfileApi.CallListioner() {

        @Override
        public void onSuccess(final String strServerRes) {

            try {

                // Text that AppUtill.isJSONValid rejects is skipped without any message to the
                // user.
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());

                if (blnValidjson) {

                    // The reply must be a JSON array of objects; text holding a single object
                    // makes this constructor throw, which ends in the catch below.
                    org.json.JSONArray jsonarray = new org.json.JSONArray(strServerRes);

                    // Each element overwrites strResponse, so the last element decides the
                    // outcome; e.g. elements with codes 0200 then 0203 end as 0203 and show the
                    // check-details toast, even though the fields of the first element were read.
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        org.json.JSONObject jsonobject = jsonarray.getJSONObject(i);

                        strResponse = jsonobject.getString("RESPONSECODE");

                        if (strResponse.equalsIgnoreCase("0200")) {

                            strUsername = jsonobject.getString("USERNAME");
                            strEmailID = jsonobject.getString("EMAILID");
                            strImageURL = jsonobject.getString("IMAGEURL");
                        }
                    }

                    // 0200 and 0201 both count as success, but only a 0200 element refreshes the
                    // three fields that are stored here.
                    if(strResponse.equalsIgnoreCase("0200") || strResponse.equalsIgnoreCase("0201")){

                        MySharedPreferences prefs = MySharedPreferences.getInstance(UpdateProfile.this,
                                "AdaniEMP");

                        prefs.putString("USERNAME", strUsername);
                        prefs.putString("EMAILID", strEmailID);

                        prefs.commit();

                        if(!strImageURL.equalsIgnoreCase("")){

                            // Every "~" is removed before the host prefix is added, e.g.
                            // "~/Images/p.jpg" becomes "/Images/p.jpg"; the next start of this
                            // screen downloads that full URL.
                            strImageURL = strImageURL.replace("~","");

                            MySharedPreferences prefss = MySharedPreferences.getInstance(UpdateProfile.this,
                                    "AdaniEMP");

                            prefss.putString("IMAGEURL", "https://profileapi.example"+strImageURL);
                            prefss.commit();
                        }


                        showAlertDialogSuccess("Profile updated successfully");

                    }else if(strResponse.equalsIgnoreCase("0203")){

                        // 0203 gets a toast, while any code other than 0200, 0201 or 0203 ends
                        // with no message.
                        Toast.makeText(UpdateProfile.this, "Please check your detail", Toast.LENGTH_SHORT).show();
                    }

                }} catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error update profiles");
                // A missing key such as USERNAME in a 0200 element throws JSONException and lands
                // here with the generic message.
                Toast.makeText(UpdateProfile.this, "There was some problem to update profile. Please try again!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure() {

            // Used when the request itself fails; the long toast is centred on screen.
            Toast toast = Toast.makeText(UpdateProfile.this, "There was some problem to update profile. Please try again!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }

        @Override
        public void onNoResponse(String message) {

            // Only written to standard output; the user sees no message.
            System.out.println("problem to get proper response code from server");

        }

        @Override
        public void ServerError(String msg) {
            try {
                // The code "0500" is replaced by the app's server_error text, and any other text
                // is shown as given.
                if(TextUtils.equals(msg, "0500")){
                    Toast toast = Toast.makeText(UpdateProfile.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    Toast toast = Toast.makeText(UpdateProfile.this, msg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Both checks run, so both fields can show errors at once. With email empty and name filled,
     * the email gets its error and focus, and the result is false. With both empty, the name takes
     * focus last, then the final block moves it back to email and returns false. Only two
     * non-empty fields return true.
     */
    private boolean validate() {

        boolean blnReturn = true;

        if (TextUtils.isEmpty(edtemail.getText().toString().trim())) {
            edtemail.setError("Enter email ID");
            edtemail.requestFocus();
        }

        if (TextUtils.isEmpty(edtname.getText().toString().trim())) {
            edtname.setError("Enter name");
            edtname.requestFocus();
        }

        if (!TextUtils.isEmpty(edtemail.getText().toString().trim()) && !TextUtils.isEmpty(edtname.getText().toString().trim())) {
            blnReturn = true;
        }else{
            blnReturn = false;
        }

        if (TextUtils.isEmpty(edtemail.getText().toString().trim()) && TextUtils.isEmpty(edtname.getText().toString().trim())) {
            blnReturn = false;
            edtemail.requestFocus();
        }

        return blnReturn;
    }


    public void showAlertDialogSuccess(String strValue) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UpdateProfile.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(dialogView);

        Button okButton = (Button) dialogView.findViewById(R.id.ok_btn_payment);
        TextView txt_message = (TextView) dialogView.findViewById(R.id.txt_message);

        // Concatenating with "" turns a null message into the text "null" instead of failing.
        txt_message.setText(""+strValue);
        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

                Intent intent = new Intent(UpdateProfile.this, HomeSlider.class);
                // If HomeSlider is already in the task, every activity above it, including this
                // one, is finished and it comes to the front; otherwise a new HomeSlider starts on
                // top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        alertDialog.show();
    }

    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();

    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY minus 2 gives loader threads priority 3, below the UI thread's 5.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Only one decoded size per image URI is kept in memory.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 of the image URI, so every URL maps to one file.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO means the most recently requested image is loaded first when several are queued.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // ImageLoader is a process-wide singleton, so this configuration applies to every caller
        // of getInstance().
        ImageLoader.getInstance().init(config.build());
    }
}
