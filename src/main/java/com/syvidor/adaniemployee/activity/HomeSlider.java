/*
 * Hosts the slider menu of five text items that share one click listener. Four of them swap the
 * fragment in home_container through showSection; logout wipes the preferences and restarts at
 * LoginActivity in a new task. The drawer toggle must be synced in onPostCreate and must be handed
 * option items, so the action bar's home icon opens the drawer. Back first closes an open drawer.
 */
package com.syvidor.adaniemployee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.fragment.HomeFragment;
import com.syvidor.adaniemployee.fragment.MyRidesFragment;
import com.syvidor.adaniemployee.fragment.ProfileFragment;
import com.syvidor.adaniemployee.fragment.SupportFragment;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

/**
 * Home screen: the action bar's drawer toggle opens the slider menu, whose sections replace the
 * fragment in home_container. Booking is shown at start.
 */
public class HomeSlider extends AppCompatActivity {
    DrawerLayout drawer_layout;
    ActionBarDrawerToggle drawerToggle;
    TextView txtbookride, txtmyrides, txtprofile, txtsupport, txtlogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_slider);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        txtbookride = (TextView) findViewById(R.id.txtbookride);
        txtmyrides = (TextView) findViewById(R.id.txtmyrides);
        txtprofile = (TextView) findViewById(R.id.txtprofile);
        txtsupport = (TextView) findViewById(R.id.txtsupport);
        txtlogout = (TextView) findViewById(R.id.txtlogout);

        drawerToggle = new ActionBarDrawerToggle(this, drawer_layout, R.string.drawer_open, R.string.drawer_close);
        // Registered as a listener so the toggle icon follows the drawer as it slides.
        drawer_layout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtbookride.setOnClickListener(sliderClick);
        txtmyrides.setOnClickListener(sliderClick);
        txtprofile.setOnClickListener(sliderClick);
        txtsupport.setOnClickListener(sliderClick);
        txtlogout.setOnClickListener(sliderClick);

        // Only on first creation; after a recreation the fragment manager restores the section
        // that was shown, so booking is not forced back in.
        if (savedInstanceState == null) {
            showSection(HomeFragment.newInstance(), txtbookride);
        }
    }

    private View.OnClickListener sliderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == txtbookride) {
                showSection(HomeFragment.newInstance(), txtbookride);
            } else if (v == txtmyrides) {
                showSection(MyRidesFragment.newInstance(), txtmyrides);
            } else if (v == txtprofile) {
                showSection(ProfileFragment.newInstance(), txtprofile);
            } else if (v == txtsupport) {
                showSection(SupportFragment.newInstance(), txtsupport);
            } else if (v == txtlogout) {
                MySharedPreferences prefs = MySharedPreferences.getInstance(HomeSlider.this, "AdaniEMP");
                // clear plus commit wipes every stored key, including USERID, so LoginActivity
                // shows its form instead of skipping to home.
                prefs.clear();
                prefs.commit();
                Intent myIntent = new Intent(HomeSlider.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the whole task, so back from the login screen
                // cannot return here.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                finish();
            }
        }
    };

    /**
     * Replaces the content with the section's fragment; the action bar title takes the text of the
     * menu item.
     */
    private void showSection(Fragment fragment, TextView menuItem) {
        // replace drops whatever fragment is in home_container; commit schedules the change on the
        // main thread rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
        setTitle(menuItem.getText());
        drawer_layout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's icon with the drawer state after the view state has been restored.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-icon tap and opens or closes the drawer; other items fall
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
