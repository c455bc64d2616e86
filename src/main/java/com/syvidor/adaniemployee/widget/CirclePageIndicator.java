/*
 * Draws one circle per page of a bound ViewPager and fills the one at currentPage. setViewPager
 * registers this view as the pager's page-change listener. onPageSelected then updates currentPage
 * and redraws. All three pager callbacks are passed on to the optional listener from
 * setOnPageChangeListener. setViewPager must come before setCurrentItem, which uses the pager
 * directly.
 */
package com.syvidor.adaniemployee.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.syvidor.adaniemployee.R;

/**
 * One dot per page of the bound ViewPager, centred in the view; the current page's dot is filled,
 * the others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Converts 4 dp to pixels: at density 2.0 the radius is 8 px and the stroke set below is 2
        // px.
        radius = 4 * density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(getResources().getColor(R.color.colorPrimary));
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(density);
        paintStroke.setColor(getResources().getColor(R.color.button_grey));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is bound.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float spacing = radius * 3;
        // Centres the row of circle centres. With count 3 and radius 8 px, spacing is 24 px, so on
        // a 200 px wide view the centres fall at 76, 100 and 124. Three radii of spacing leave one
        // radius of gap between dots.
        float x = (getWidth() - spacing * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, i == currentPage ? paintFill : paintStroke);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from any previously bound pager so its page changes no longer reach this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Reads the pager's existing position, since no selection callback reports it.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Set here as well as in onPageSelected, so the filled dot follows the request even if no
        // selection callback fires.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws: the dot count is read from the adapter on every draw.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling does not change the dots; the call is only forwarded.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
