/*
 * Horizontally scrolling strip of text tabs tied to a ViewPager. setViewPager builds one clickable
 * TextView per adapter page, titled by getPageTitle, that moves the pager to that page. A page
 * change listener keeps the selected tab and the scroll position in step with the pager. The
 * pager's adapter must be set before setViewPager is called.
 */
package de.melmelia.rgbcontroller.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Only child of the scroll view; it holds the tabs in page order, so a child's index equals
     * its page index.
     */
    private final LinearLayout tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears tabs from any earlier call, so pages are not listed twice.
        tabStrip.removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // Copied into a final local so that the anonymous click listener captures this
            // iteration's index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setPadding(24, 24, 24, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // added, not set, so the listener of the activity keeps working
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the current page's tab right away, because onPageSelected only fires on later
        // changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // Skips scrolling for a position that has no tab, for example position 0 with an adapter
        // of zero pages; the loop above has then already cleared every tab.
        if (position < tabStrip.getChildCount()) {
            smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
        }
    }
}
