/*
 * Shows four guide images in a ViewPager on first launch, with a row of dots, a sliding marker for
 * the current page, and a button on the last page that leads to MainActivity. onCreate reads the
 * first-launch flag from the "dysp" preferences, and when it is already false it starts
 * MainActivity and finishes. intiData builds one ImageView and one dot per image. A one-shot
 * layout listener measures the spacing between dots, which onPageScrolled uses to move the marker.
 * Pressing the button saves the flag as false through SharedPreUtils and opens MainActivity.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.DensityUtil;
import com.ixsara.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Pixel distance between the left edges of two neighbouring dots; it stays 0 until the first
     * layout pass, so the marker sits at the start until then.
     */
    private int basiWidth;
    /**
     * Must be laid out with RelativeLayout params, because onPageScrolled casts its layout params
     * to that type.
     */
    private View selectPointView;
    private Button button;
    private List<ImageView> images;
    private LinearLayout linearLayout;
    private SharedPreferences sp;
    /**
     * Defaults to true when the preference has never been written.
     */
    private boolean firstStartApp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);
        sp = getSharedPreferences("dysp", MODE_PRIVATE);
        // 首次启动
        firstStartApp = sp.getBoolean("firstStartApp", true);
        if (!firstStartApp) {
            firstStartApp = false;
            SharedPreUtils.putBoolean("firstStartApp", false, this);
            // 非首次启动，直接进入主界面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }
        intiView();
        intiData();
    }

    private void intiView() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        button = (Button) findViewById(R.id.activity_guide_button);
        linearLayout = (LinearLayout) findViewById(R.id.activity_guide_linearLayout);
        selectPointView = findViewById(R.id.activity_guide_view);
        button.setOnClickListener(this);
    }

    private void intiData() {
        int[] imageid = new int[]{R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three, R.mipmap.guide_four};
        images = new ArrayList<>();
        for (int i = 0; i < imageid.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(imageid[i]);
            images.add(imageView);
            View view = new View(GuideActivity.this);
            view.setBackgroundResource(R.drawable.point_mormal);
            // Each dot is a square of this size, and every dot after the first gets the same size
            // as its left margin, so the left edges of neighbouring dots are twice the size apart.
            int size = DensityUtil.dip2px(GuideActivity.this, 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i != 0) {
                params.leftMargin = size;
            }
            view.setLayoutParams(params);
            linearLayout.addView(view);
        }
        GuideAdapter adapter = new GuideAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // 布局完毕之后，再去计算,添加监听
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除该方法
                linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Needs at least two dots; if the size converts to 20 px, dot 1 starts 40 px after
                // dot 0, giving basiWidth 40.
                basiWidth = linearLayout.getChildAt(1).getLeft() - linearLayout.getChildAt(0).getLeft();
            }
        };
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The marker offset grows linearly with the scroll: with basiWidth 40, page 1 halfway to
        // page 2 (offset 0.5) gives 40 × 1.5 = 60 px.
        int leftMargin = (int) (basiWidth * (position + positionOffset));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectPointView.getLayoutParams();
        params.leftMargin = leftMargin;
        selectPointView.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // The enter button shows only on the last page (index 3 with four images) and hides again
        // when the user swipes back.
        if (position == images.size() - 1) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        firstStartApp = false;
        SharedPreUtils.putBoolean("firstStartApp", false, this);
        // 首次登录程序跳转
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    // ViewPager设置的适配器
    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages reuse the ImageViews prebuilt in images, so the object returned is the view
            // itself; that is why isViewFromObject compares by identity and destroyItem simply
            // removes it.
            ImageView iv = images.get(position);
            container.addView(iv);
            return iv;
        }
    }
}
