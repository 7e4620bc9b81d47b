/*
 * Shows three red-envelope lists as fragment pages in a ViewPager, with a tab strip above them and
 * a back button in the title bar. Fragment i in mFragmentList is paired with title i in
 * mIndicatorTitle, and the adapter reports the title count as the page count, so both must keep
 * the same length and order. The page-change callbacks are registered but do nothing.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.fragment.RedEnvelopeBeenExtractedFragment;
import com.ixsara.fragment.RedEnvelopeExpiredFragment;
import com.ixsara.fragment.RedEnvelopeNotExpiredFragment;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.view.PagerSlidingTabStrip;
import com.ixsara.view.ZoomOutPageTransformer;

import java.util.ArrayList;

public class MyRedEnvelopeActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPage;
    private TextView mTitle_name;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Tab title string resources, indexed in step with mFragmentList.
     */
    public int[] mIndicatorTitle = new int[] { R.string.activity_my_red_envelope_been_extracted, R.string.activity_my_red_envelope_expired, R.string.activity_my_red_envelope_not_extracted };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_envelope);
        initView();
    }

    private void initView() {
        initActionBar();
        // The order of these adds fixes the tab order: indexes 0, 1 and 2 match the three titles.
        mFragmentList.add(new RedEnvelopeBeenExtractedFragment());
        mFragmentList.add(new RedEnvelopeExpiredFragment());
        mFragmentList.add(new RedEnvelopeNotExpiredFragment());
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.activity_my_red_envelope_indicator);
        mViewPage = (ViewPager) findViewById(R.id.activity_my_red_envelope_viewPage);
        mIndicator.setOnPageChangeListener(this);
        mViewPage.setPageTransformer(true, new ZoomOutPageTransformer());
        // A limit of length - 1 (2 for three tabs) keeps every page alive, so switching tabs never
        // rebuilds a fragment.
        mViewPage.setOffscreenPageLimit(mIndicatorTitle.length - 1);
        mViewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // The pager already has its adapter when it is bound, so the strip can read the page count
        // and titles from it.
        mIndicator.setViewPager(mViewPage);
        mIndicator.setDividerColorResource(R.color.gray);
    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);

        mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_my_red_envelope_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;
        }
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment instance for that position rather than creating a new
            // one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the titles array, so a fourth title without a fourth fragment
            // would make getItem fail with an index error.
            return mIndicatorTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mIndicatorTitle[position]);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
