/*
 * Shows fixed help pages in a ViewPager, with a CirclePageIndicator bound to the pager. The back
 * image simply finishes the screen.
 */
package com.syvidor.adaniemployee.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.widget.CirclePageIndicator;

/**
 * Help pages, one picture and caption each, swiped in a ViewPager with a dot indicator.
 */
public class HelpPagerActivity extends AppCompatActivity {

    /**
     * HELP_IMAGES and HELP_TEXTS are matched by index. getCount uses the texts' length, so the
     * images array must be at least that long or instantiateItem throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] HELP_IMAGES = {R.drawable.help_page_1, R.drawable.help_page_2, R.drawable.help_page_3};
    private static final String[] HELP_TEXTS = {
            "Pick your from and to stations and request a cab",
            "Follow your cab and call the driver from En route",
            "Rate your ride and see it in My rides"};

    LinearLayout imgback;
    ViewPager viewpager;
    CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_pager);
        imgback = (LinearLayout) findViewById(R.id.imgback);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        viewpager.setAdapter(new HelpPagerAdapter());
        indicator.setViewPager(viewpager);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpPagerActivity.this.finish();
            }
        });
    }

    /**
     * Each page view is its own key object: instantiateItem returns the view, isViewFromObject
     * compares by identity, and destroyItem removes that same view.
     */
    private class HelpPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return HELP_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false, because the pager expects the page to be added
            // explicitly by the addView below.
            View page = getLayoutInflater().inflate(R.layout.help_page_item, container, false);
            ((ImageView) page.findViewById(R.id.imghelp)).setImageResource(HELP_IMAGES[position]);
            ((TextView) page.findViewById(R.id.txthelp)).setText(HELP_TEXTS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
