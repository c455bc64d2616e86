/*
 * Shows the signed-in employee's profile, read from the "AdaniEMP" shared preferences, and loads
 * the profile picture into a circular view through Universal Image Loader. Tapping the
 * change-password text opens ChangePassword. Tapping the edit icon or btn_logout first copies the
 * shown email and name into public static fields and then opens UpdateProfile. initImageLoader
 * sets up the process-wide ImageLoader singleton with disk caching before any image is requested.
 */
package com.syvidor.adaniemployee.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.activity.ChangePassword;
import com.syvidor.adaniemployee.activity.UpdateProfile;
import com.syvidor.adaniemployee.utils.MySharedPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

    LinearLayout imgback;
    TextView tvmobileno, tvemail, tvname, btn_logout, tvchangepassword, tvempport, tvempcode;
    /**
     * Filled from the shown text just before UpdateProfile starts; they are static, so they
     * outlive this fragment instance.
     */
    public static String strEmailld = "", strNames = "";
    ImageView imgedit, imgeditname, imgeditemailid;
    ImageLoader imageLoader;
    private DisplayImageOptions mOptions;
    private CircleImageView circleImageView;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_fragment, container, false);
        try {

            tvmobileno = (TextView) view.findViewById(R.id.tvmobileno);
            tvemail = (TextView) view.findViewById(R.id.tvemail);
            tvname = (TextView) view.findViewById(R.id.tvname);
            tvempcode = (TextView) view.findViewById(R.id.tvempcode);
            btn_logout = (TextView) view.findViewById(R.id.btn_logout);
            tvchangepassword = (TextView) view.findViewById(R.id.tvchangepassword);
            tvempport = (TextView) view.findViewById(R.id.tvempport);
            imgback = (LinearLayout) view.findViewById(R.id.imgback);
            imgedit = (ImageView) view.findViewById(R.id.imgedit);
            imgeditname = (ImageView) view.findViewById(R.id.imgeditname);
            imgeditemailid = (ImageView) view.findViewById(R.id.imgeditemailid);
            imgback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            tvchangepassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ChangePassword.class);
                    startActivity(i);
                }
            });
            circleImageView = (CircleImageView) view.findViewById(R.id.profile_image);
            // Configures the shared loader first; the createDefault init further down targets the
            // same singleton instance.
            initImageLoader(getActivity());
            String strMobileNo = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("MOBILENO", "");
            String strEmail = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("EMAILID", "");
            String strName = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("USERNAME", "");
            String strEmpCode = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("EMPCODE", "");
            String strEmpPort = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("EMPPORT", "");
            // Missing preference values default to "", so the matching field simply shows blank.
            tvmobileno.setText(strMobileNo.toString());
            tvemail.setText(strEmail.toString());
            tvname.setText(strName.toString());
            tvempcode.setText(strEmpCode.toString());
            tvempport.setText(strEmpPort.toString());
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            // Caches the downloaded picture in memory and on disk, and applies EXIF orientation
            // when decoding.
            mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            String imageUri = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("IMAGEURL", "");
            System.out.println("imageUri=" + imageUri);
            // "N/A" and "" both mean there is no picture, so no request is made and the layout's
            // own image stays.
            if (!imageUri.equalsIgnoreCase("N/A") && !imageUri.equalsIgnoreCase("")) {
                // The load runs asynchronously and the bitmap is set only when loading completes;
                // on failure nothing changes.
                imageLoader.loadImage(imageUri, mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        circleImageView.setImageBitmap(loadedImage);
                    }
                });
            }
            // Despite its name, this button opens UpdateProfile in the same way as the edit icon
            // below.
            btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strEmailld = tvemail.getText().toString();
                    strNames = tvname.getText().toString();
                    Intent i = new Intent(getActivity(), UpdateProfile.class);
                    startActivity(i);
                }
            });
            imgedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strEmailld = tvemail.getText().toString();
                    strNames = tvname.getText().toString();
                    Intent i = new Intent(getActivity(), UpdateProfile.class);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup is reported with a short toast, and the view is still
            // returned.
            Toast.makeText(getActivity(), "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so the loader threads run at priority 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size of each image URI in memory.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO means the most recently requested image is loaded first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
