/*
 * Hosts four tabs, home, product, person center and more, in a NoScrollViewPager driven by a
 * RadioGroup. On creation it registers with MyApplication and starts the update check. It marks
 * the user logged in when UserConfig holds a user id, and opens LockActivity when a lock pattern
 * is stored. Tab clicks set the pager and record now_select, and page changes check the matching
 * radio button, which keeps the two in step. Result codes from the activities it starts lead back
 * to the home tab or into lock setup, and a double back press ends the process.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.UserConfig;
import com.ixsara.fragment.HomeFragment;
import com.ixsara.fragment.MoreFragment;
import com.ixsara.fragment.PersonCenterFragment;
import com.ixsara.fragment.ProductFragment;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.utils.UpdateAPK;
import com.ixsara.view.NoScrollViewPager;
import com.ixsara.view.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Preferences file name and key under which a lock pattern string is looked up; any non-null
     * value there counts as a lock.
     */
    public static final String LOCK = "lock";
    public static final String LOCK_KEY = "lock_key";

    public NoScrollViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabs = new ArrayList<>();
    private RadioGroup mIndicator_sum;
    private HomeFragment mHomeFragment;
    private ProductFragment productFragment;
    private MoreFragment moreFragment;
    private PersonCenterFragment personCenterFragment;
    /**
     * Index of the last tab actually shown, used to restore the radio button when the person
     * center tab is refused.
     */
    private int now_select = 0;
    /**
     * True when started with otherLogin, which opens LoginActivity for a result once the pager is
     * ready.
     */
    private boolean mOtherLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setMainActivity(this);
        setContentView(R.layout.activity_main);
        UpdateAPK.getInstance(this,false).updataVersion();
        mOtherLogin = getIntent().getBooleanExtra("otherLogin", false);

       if(!StringUtils.isEmpty(UserConfig.getInstance().getUserId(this))){
           MyApplication.isLogin = true;
       }

        SharedPreferences prefs = getSharedPreferences(LOCK, MODE_PRIVATE);
        String lockPattenString = prefs.getString(LOCK_KEY, null);
        if (lockPattenString != null) {
            Intent intent = new Intent(this, LockActivity.class);
            startActivity(intent);
        }

        intiView();

    }

    private void intiView() {

        intiFragment();
        mIndicator_sum = (RadioGroup) findViewById(R.id.indicator_group);

        findViewById(R.id.indicator_one).setOnClickListener(this);
        findViewById(R.id.indicator_two).setOnClickListener(this);
        findViewById(R.id.indicator_three).setOnClickListener(this);
        findViewById(R.id.indicator_four).setOnClickListener(this);

        RadioButton radioButton = (RadioButton) mIndicator_sum.getChildAt(0);
        radioButton.setChecked(true);

        mViewPager = (NoScrollViewPager) findViewById(R.id.main_activity_viewpager);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // A limit of 3 with four tabs keeps every fragment attached while another is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(this);
        // Serves fragments from mTabs in the order intiFragment added them, so pager index 2 is
        // the person center tab.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        if (mOtherLogin) {
            startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 0);
        }
    }

    //初始化Fragment
    private void intiFragment() {
        mHomeFragment = new HomeFragment();
        productFragment = new ProductFragment();
        personCenterFragment = new PersonCenterFragment();
        moreFragment = new MoreFragment();

        mTabs.add(mHomeFragment);
        mTabs.add(productFragment);
        mTabs.add(personCenterFragment);
        mTabs.add(moreFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode alone, so both login requests, codes 0 and 1, are handled alike.
        // 2002 returns to the home tab, and 3002, sent by LoginActivity's confirm button, opens
        // lock setup.
        switch (resultCode) {
            //设置当前页为首页
            case 2002:
                now_select = 0;
                ((RadioButton) mIndicator_sum.getChildAt(now_select)).setChecked(true);
                mViewPager.setCurrentItem(0);
                break;
            case 3002:
                Intent intent = new Intent(this, LockSetupActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indicator_one:
                mViewPager.setCurrentItem(0, false);
                now_select = 0;
                break;
            case R.id.indicator_two:
                mViewPager.setCurrentItem(1, false);
                now_select = 1;
                break;
            case R.id.indicator_three:
                // Clicking a radio button checks it at once, so when the user is not logged in the
                // previous tab's button is checked again to match the pager.
                if (CheckIsLogin()){
                    mViewPager.setCurrentItem(2, false);
                    now_select = 2;
                }else{
                    ((RadioButton) mIndicator_sum.getChildAt(now_select)).setChecked(true);
                }
                break;
            case R.id.indicator_four:
                mViewPager.setCurrentItem(3, false);
                now_select = 3;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio group in step when the page changes by other means, such as
        // setCurrentItem from onActivityResult.
        if (mTabs != null && mTabs.size() > 0) {
            ((RadioButton) mIndicator_sum.getChildAt(position)).setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * 退出应用程序
     */
    private void exitApp() {
        // The first press arms a 2000 ms reset. A second press before the reset fires finishes the
        // activity and kills the process, while a later press counts as a first one again.
        mClicks++;
        if (mClicks == 1) {
            mIndicator_sum.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClicks = 0;
                }
            }, 2000);
        } else if (mClicks == 2) {
            finish();
            int nPid = android.os.Process.myPid();
            android.os.Process.killProcess(nPid);
        }
    }

    private int mClicks;

    /*
     * 检查是否已经登录，如果未登录则提示用户
     */
    private boolean CheckIsLogin() {
        // A missing user id shows a toast and opens LoginActivity with request code 1; the caller
        // still gets false and stays on its tab.
        String str = UserConfig.getInstance().getUserId(this);
        if (StringUtils.isEmpty(str)) {
            ToastUtil.show("还未登录，请先登录！");
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }
        return !StringUtils.isEmpty(str);
    }
}
