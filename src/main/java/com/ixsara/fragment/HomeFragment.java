/*
 * Shows the home screen: a banner ViewPager with dot indicators that turns by itself, plus one
 * featured investment project whose button opens its details. onCreateView builds the views and
 * starts two HTTP GETs. The banner reply rebuilds the dots, pages and click targets from the
 * parsed list. The featured reply fills the text fields, the progress ring and the button state.
 * Turning is driven by a Timer whose BannerTimerTask sends message 0 to mPageHandler on the main
 * thread, which steps the pager back and forth; the page listener sets touch flags that the timer
 * thread reads to hold turning while the user drags, and pull-down repeats both requests.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.activity.AdvertisingActivity;
import com.ixsara.activity.InvestmentDetailsActivity;
import com.ixsara.adapter.MyPagerAdapter;
import com.ixsara.bean.HomeBannerUrlBean;
import com.ixsara.config.CreateCode;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.ImageUtil;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.ixsara.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页Fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Banner pager; each banner reply sets its adapter again, and mPageHandler steps from its
     * current item.
     */
    private ViewPager mPager;
    /**RadioGroup的对象,用于banner*/
    private RadioGroup mGroup;
    /** 存放每一个要显示的View */
    private ArrayList<View> mImgs = new ArrayList<View>();
    /** 显示下面按钮的小圆点 */
    private ArrayList<Integer> mPoints = new ArrayList<Integer>();
    /**
     * Built once per view over mImgs, so it shows whatever pages mImgs holds when
     * notifyDataSetChanged is called.
     */
    private MyPagerAdapter mPagerAdapter;
    /**
     * Created on the main thread in initViewPager(List), so messages sent from the timer thread
     * are handled there; it stays null until the first banner reply.
     */
    private Handler mPageHandler;
    /**
     * Reused for every button click; each click sets its class and borrow_nid again.
     */
    private Intent intent = new Intent();
    /** 判断向左拖动还是向右拖动(0:右 - > 左 ,-1: 左 - > 右) */
    private int mDircretion = 0;
    /**
     * Parsed banner entries; entry k matches dot id k and page k, and the click handlers read Url
     * and name by that index.
     */
    private List<HomeBannerUrlBean> ImageUrlList = new ArrayList<HomeBannerUrlBean>();

    private TextView home_fragment_interest_rate;
    private TextView home_fragment_loan_term;
    private RoundProgressBar home_fragment_progress;
    private TextView home_fragment_investment_number;
    private TextView home_fragment_starting_price;
    private TextView home_fragment_appName;
    /**
     * The same view as home_fragment_progress, found by the same id.
     */
    private RoundProgressBar roundProgressBar;
    private Button immediate_investment;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by the featured-project reply and sent with the button click; null until that reply
     * arrives.
     */
    private String borrow_nid;
    private View title_bar;
    private PullToRefreshScrollView mScrollView;
    private ProgressDialogBar mProgressBar;
    /**
     * The currently scheduled task, kept so that a restart or a stop can cancel it first.
     */
    private BannerTimerTask bannerTimerTask;
    private Timer bannerTimer;
    /**为true代表轮播因banner被触摸而停止,下次翻页后重新启动轮播*/
    private boolean isBannerStop = false;
    /**为true代表刚初始化完成,首次onPageScrolled不视为触摸*/
    private boolean isInitView = true;
    /**banner是否被触摸过,触摸:true,未触摸:false*/
    private boolean isBannerTouch = false;
    /**
     * Inflates the layout, wires the views, then starts both requests; their replies later fill
     * the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_home_fragment, null);
        // The Timer must exist before the banner request returns, because bannerStartPlay does
        // nothing while it is null. onDestroyView ends it with the view; a view made again gets a
        // new one, and its banner request starts the turns again.
        bannerTimer = new Timer();
        intiView(rootView);
        getImageUrlFromServer();
        getAppExclusive();
        return rootView;
    }

    /**
     * Cancelling the Timer ends its thread and any task on it; the null lets bannerStartPlay
     * schedule nothing until a new view makes a new Timer.
     */
    @Override
    public void onDestroyView() {
        bannerTimer.cancel();
        bannerTimer = null;
        super.onDestroyView();
    }

    /**
     * Finds the title, scroll view, banner widgets and featured-project widgets, which must be set
     * before either reply writes to them.
     */
    private void intiView(ViewGroup container) {
        title_bar = container.findViewById(R.id.activity_title_bar);
        ((TextView) title_bar.findViewById(R.id.title_name))
                .setText(R.string.mian_activity_home);
        mScrollView = (PullToRefreshScrollView) container
                .findViewById(R.id.home_fragment_scrollView);
        mScrollView.setOnRefreshListener(MyOnRefreshListener());

        initViewPager(container);
        roundProgressBar = (RoundProgressBar) container
                .findViewById(R.id.home_fragment_progress);
        // Only a starting value; the featured reply sets this same view to 100 minus the funded
        // scale.
        roundProgressBar.setProgress(31);
        immediate_investment = (Button) container
                .findViewById(R.id.home_fragment_immediate_investment);
        // Stays disabled until the featured reply reports a scale below 100, so no click is
        // handled before borrow_nid is set.
        immediate_investment.setEnabled(false);
        immediate_investment.setOnClickListener(this);
        intiAppExclusive(container);
    }

    /** 初始化appExclusive推荐项目 */
    private void intiAppExclusive(ViewGroup container) {
        home_fragment_appName = (TextView) container
                .findViewById(R.id.home_fragment_appName);
        home_fragment_loan_term = (TextView) container
                .findViewById(R.id.home_fragment_loan_term);
        home_fragment_progress = (RoundProgressBar) container
                .findViewById(R.id.home_fragment_progress);
        home_fragment_investment_number = (TextView) container
                .findViewById(R.id.home_fragment_investment_number);
        home_fragment_starting_price = (TextView) container
                .findViewById(R.id.home_fragment_starting_price);
        home_fragment_interest_rate = (TextView) container
                .findViewById(R.id.home_fragment_interest_rate);
    }

    /**
     * Pull-down waits 300 ms, then reissues both requests; each reply's onFinish ends the refresh
     * indicator. Pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ScrollView> MyOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新轮播图
                        getImageUrlFromServer();
                        // 获取appExclusive推荐项目
                        getAppExclusive();
                    }
                }, 300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        };
    }

    /** 初始化幻灯片 */
    private void initViewPager(ViewGroup container) {
        mPager = (ViewPager) container.findViewById(R.id.home_fragment_viewpager);
        mGroup = (RadioGroup) container.findViewById(R.id.home_fragment_radioGroup);
        // The adapter is not attached to the pager here; initViewPager(List) attaches it once
        // pages exist.
        mPagerAdapter = new MyPagerAdapter(mImgs);
    }

    /** 获取轮播图url */
    public void getImageUrlFromServer() {
        // TreeMap holds the parameters sorted by key; CreateCode.getUrl turns this map into the
        // request URL.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "scrollpic");
        map.put("q", "mobile_get_list");
        map.put("method", "get");
        map.put("limit", "all");
        map.put("status", "1");
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onFinish(String url) {
                // Both requests end the pull-to-refresh here, so whichever finishes first stops
                // the indicator.
                if (mScrollView != null) {
                    mScrollView.onRefreshComplete();
                }
                super.onFinish(url);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject Json = new JSONObject(content);
                    if (Json.optString("result").equals("success")) {
                        // Old dots, pages and point indices are dropped before rebuilding, so a
                        // refresh, or a view made again, does not append a second set.
                        if (mGroup != null && !mImgs.isEmpty()) {
                            clearBannerState();
                        }
                        JSONArray lists = Json.optJSONArray("list");
                        // An empty list keeps the previous ImageUrlList, so the rebuild below uses
                        // the old entries again.
                        if (lists.length() != 0) {
                            ImageUrlList.clear();
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject list = (JSONObject) lists.get(i);
                                HomeBannerUrlBean homeBannerUrlBean = new HomeBannerUrlBean();
                                homeBannerUrlBean.ImageUrl = list.optString("full_pic_url");
                                homeBannerUrlBean.Url = list.optString("url");
                                homeBannerUrlBean.name = list.optString("name");
                                ImageUrlList.add(homeBannerUrlBean);
                            }
                        }
                        // After the user has left, the fragment has no activity to build the
                        // banners with.
                        if (isAdded()) {
                            initViewPager(ImageUrlList);
                        }
                    } else {
                        // A non-success reply leaves the current banner as it is and shows the
                        // server's error_remark.
                        ToastUtil.show(Json.optString("error_remark"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }
        });
    }

    /**
     * Empties the dots, pages and point indices together, because initViewPager(List) appends to
     * all three and reads them by the same index.
     */
    private void clearBannerState() {
        mGroup.removeAllViews();
        mImgs.clear();
        mPoints.clear();

    }

    /** 初始化幻灯片 */
    private void initViewPager(final List<HomeBannerUrlBean> ImageUrlList) {
        // 添加幻灯片的点
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
        params.setMargins(3, 3, 3, 3);
        for (int i = 0; i < ImageUrlList.size(); i++) {
            // Each dot is a 30 by 30 pixel RadioButton whose id is its index, and mPoints holds
            // the same numbers, so mGroup.check(mPoints.get(k)) selects dot k.
            RadioButton item = new RadioButton(getActivity());
            item.setButtonDrawable(R.drawable.btn_radio_holo_light);
            item.setId(i);
            item.setPadding(3, 3, 3, 3);
            if (i == 0) {
                item.setChecked(true);
            }
            mPoints.add(i);
            mGroup.addView(item, params);
        }
        for (int i = 0; i < ImageUrlList.size(); i++) {
            // Page k shows the image of ImageUrlList entry k, which keeps pages, dots and entries
            // in step.
            mImgs.add(initViewPageItem(ImageUrlList.get(i).ImageUrl));
        }
        // Message 0 moves one page in the direction of mDircretion and reverses at the ends. E.g.
        // with 3 pages at item 2 moving right, it turns left to item 1; at item 0 moving left, it
        // turns right to item 1.
        mPageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int count = mImgs.size();
                    int currentItem = mPager.getCurrentItem();
                    if (mDircretion == 0) {
                        // 向右滑动
                        if (currentItem == count - 1) {
                            // 到达最右侧
                            mDircretion = -1;
                            currentItem--;
                        } else {
                            currentItem++;
                        }
                    } else {
                        // 向左滑动
                        if (currentItem == 0) {
                            mDircretion = 0;
                            currentItem++;
                        } else {
                            currentItem--;
                        }
                    }
                    mPager.setCurrentItem(currentItem);
                    // A task that stopped itself because of a touch sets isBannerStop; turning
                    // restarts here with a fresh task only after a page has moved.
                    if (isBannerStop) {
                        bannerStartPlay();
                        isBannerStop = false;
                    }
                }
            }
        };
        // Setting the adapter again makes the pager read the rebuilt mImgs.
        mPager.setAdapter(mPagerAdapter);
        // The next onPageScrolled comes from the jump below, not from a finger, so it is marked to
        // be ignored.
        isInitView = true;
        int imageSize = mImgs.size();
        if (imageSize > 0) {
            // One or two images start on item 0; more images start far along, so there is room to
            // move either way.
            if (imageSize <= 2) {
                // 默认item为图片轮播的第一组
                mPager.setCurrentItem(0);
                // 这个主要是设置放在点上的
                mGroup.check(mPoints.get(0));
            } else {
                // 默认item为图片轮播的中间组(实现无限轮播的关键)
                int curItem = mImgs.size() * 10000;
                // E.g. 3 images start at item 30000, and 30000 % 3 = 0 selects the first dot.
                mPager.setCurrentItem(curItem);
                int index = curItem % (mImgs.size());
                mGroup.check(mPoints.get(index));
            }
        }
        // 添加点击事件强调当只有一张图的时候
        if (imageSize == 1) {
            ImageView img = (ImageView) mImgs.get(mPoints.get(0)).findViewById(
                    R.id.viewpage_item_img);
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(ImageUrlList.get(0).Url)) {
                        Intent intent = new Intent(getActivity(),
                                AdvertisingActivity.class);
                        intent.putExtra("url", ImageUrlList.get(0).Url);
                        intent.putExtra("name", ImageUrlList.get(0).name);
                        startActivity(intent);
                    }
                }
            });
        }
        // Cancels any earlier task and schedules a new one; does nothing once onDestroyView has
        // ended the Timer.
        bannerStartPlay();
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // index % size maps a pager position to its image; e.g. position 30001 with 3
                // images gives image 1, whose dot is checked and whose page gets the click
                // handler.
                if (null != mImgs && mImgs.size() > 0) {
                    int pointIndex = index % mImgs.size();
                    mGroup.check(mPoints.get(pointIndex));
                    // 给当前图片添加点击事件
                    ImageView img = (ImageView) mImgs.get(mPoints.get(pointIndex)).findViewById(
                            R.id.viewpage_item_img);
                    // Copied to a final local, so the click handler opens the entry of the page
                    // selected at that time.
                    final int i = pointIndex;
                    img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!StringUtils.isEmpty(ImageUrlList.get(i).Url)) {
                                Intent intent = new Intent(getActivity(),
                                        AdvertisingActivity.class);
                                intent.putExtra("url", ImageUrlList.get(i).Url);
                                intent.putExtra("name", ImageUrlList.get(i).name);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll after the initial jump is taken as a user touch, which
                // BannerTimerTask reads to hold turning.
                if(isInitView) {
                    isInitView = false;
                    isBannerTouch = false;
                } else {
                    isBannerTouch = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each scroll-state change clears the touch flag, so a waiting timer task sends
                // its next message at its next check.
                isBannerTouch = false;
            }
        });
        // Tells the adapter that mImgs has changed, so the pager draws the rebuilt pages.
        mPagerAdapter.notifyDataSetChanged();
    }

    /** 初始化viewpage的item项 */
    public View initViewPageItem(String imgUrl) {
        // Uses the activity's inflater, so it needs the fragment to be attached; the caller checks
        // isAdded first. The image is loaded into the page by the shared ImageLoader.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.homepage_fragment_viewpage_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.viewpage_item_img);
        imageLoader.displayImage(imgUrl, imageView, ImageUtil.getImageOptions());
        return view;
    }

    /**
     * banner轮播定时器Timer任务
     */
    class BannerTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread. It waits 4 s; then, while the banner is touched, it flags
         * isBannerStop, cancels its own schedule and waits 4 s more; at last it asks mPageHandler
         * to turn one page. The sleep blocks the Timer's single thread, so the first turn comes
         * about 8 s after start and later ones about every 4 s.
         */
        @Override
        public void run() {
            if (null != mPager) {
                try {
                    //轮播会停止,睡眠后再轮播
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //等待界面被触摸用户在看
                while(isBannerTouch) {
                    try {
                        // Cancelling stops later runs of this task; this run still sends the
                        // message below, and the handler then restarts turning.
                        isBannerStop = true;
                        bannerStopPlay();
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mPageHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * banner轮播启动
     */
    public void bannerStartPlay() {
        // Cancelling the old task first keeps one schedule live, so calls made on every banner
        // reply do not stack turns.
        if(null != bannerTimer ) {
            if(null != bannerTimerTask) {
                bannerTimerTask.cancel();
            }
            // 设置幻灯片每隔4秒播放一次
            bannerTimerTask = new BannerTimerTask();
            bannerTimer.schedule(bannerTimerTask, 4000, 4000);
        }
    }
    /**
     * banner轮播停止
     */
    public void bannerStopPlay() {
        // Only cancels the task; the Timer stays usable for the next bannerStartPlay.
        if(null != bannerTimerTask) {
            bannerTimerTask.cancel();
        }
    }
    /** 获取appExclusive推荐项目 (get_special_borrow_one)*/
    private void getAppExclusive() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "borrow");
        map.put("q", "get_special_borrow_one");
        map.put("method", "get");
        map.put("product_type", "lyojh");
        map.put("status_nid", "invest");
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onStart(String url) {
                // The dialog is made once and reused by later requests, including pull-down
                // refreshes.
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(getActivity());
                }
                mProgressBar.show();
            }

            @Override
            public void onFinish(String url) {
                if (mScrollView != null) {
                    mScrollView.onRefreshComplete();
                }
                if (mProgressBar != null) {
                    mProgressBar.dismiss();
                }
                super.onFinish(url);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject responseAppExclusiveJson = new JSONObject(content);
                    if (responseAppExclusiveJson.optString("result").equals("success")) {
                        /** 先获取list数据再获取除了result外的其他数据 */
                        JSONArray listarr = responseAppExclusiveJson.optJSONArray("list");
                        // Only the first entry of list is shown.
                        JSONObject AppExclusiveJson = (JSONObject) listarr.get(0);
                        borrow_nid = AppExclusiveJson.optString("borrow_nid");
                        home_fragment_appName
                                .setText(AppExclusiveJson.optString("name"));
                        home_fragment_interest_rate
                                .setText(AppExclusiveJson.optString("borrow_apr"));
                        home_fragment_loan_term.setText("借款期限:"
                                + AppExclusiveJson.optString("borrow_period_name"));
                        // A funded scale below 100 enables investing, and 100 or more disables it.
                        // E.g. a scale of 40 enables the button, and the ring below shows 100 - 40
                        // = 60.
                        if(AppExclusiveJson.optDouble("borrow_account_scale")<100){
                            immediate_investment.setEnabled(true);
                        }else{
                            immediate_investment.setEnabled(false);
                        }

                        home_fragment_progress.setProgress(100 - AppExclusiveJson
                                .optDouble("borrow_account_scale"));
                        home_fragment_investment_number.setText(AppExclusiveJson
                                .optString("tender_counts"));
                        home_fragment_starting_price.setText(AppExclusiveJson
                                .optString("lowest_account"));
                    } else {
                        ToastUtil.show(responseAppExclusiveJson.optString("error_remark"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }
        });

    }
    /**
     * Opens the details screen with the borrow_nid of the featured project shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_fragment_immediate_investment:
                intent.setClass(getActivity(), InvestmentDetailsActivity.class);
                intent.putExtra("borrow_nid", borrow_nid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
