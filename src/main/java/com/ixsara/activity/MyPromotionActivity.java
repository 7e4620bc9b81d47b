/*
 * Shows the signed-in user's promotion records in a paged pull-to-refresh list, with a header that
 * holds the invite link from the server and a button to share it. getMyPromotionData fetches the
 * page held in the shared page field and fills listBean, which the adapter reads directly.
 * Pull-down resets page to 1, and pull-up advances it up to total_page. Sharing needs the invite
 * link to be loaded first: the share button builds the social SDK content from the header text,
 * then opens a custom dialog whose platform buttons route back into onClick.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyPromotionInfo;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.ShareMengUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.utils.ViewDialogUtils;
import com.ixsara.view.CircleBitmapDisplayer;
import com.ixsara.view.ProgressDialogBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPromotionActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private TextView promotion_share_url;
    /**
     * The same list instance is handed to MyPromotionAdapter, so entries added or cleared here
     * appear in the list after notifyDataSetChanged.
     */
    private List<MyPromotionInfo> listBean = new ArrayList<MyPromotionInfo>();
    private ProgressDialogBar mProgressBar;
    /**
     * page is the 1-based page to request next, epage is the rows per page sent to the server, and
     * total_page is the page count from the last successful reply; pull-up stops once page would
     * go past it.
     */
    private int page = 1, epage = 10, total_page;
    private MyPromotionAdapter mAdapter;
    private ViewDialogUtils viewDialog;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_promotion);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new CircleBitmapDisplayer())
                .build();
        initView();
        // The first load runs with page = 1, so its reply replaces the list rather than appending
        // to it.
        getMyPromotionData();
    }

    private void getMyPromotionData() {

        // The TreeMap keeps the query parameters ordered by key when CreateCode.getUrl builds the
        // URL from them.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "spreads");
        map.put("q", "get_log_list");
        map.put("method", "get");
        map.put("spreads_userid", UserConfig.getInstance().getUserId(this));
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String responseBody) {
                ToastUtil.show(responseBody);
                page--; // the failed page is asked for again on the next pull-up
                super.onFailure(error, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    JSONObject storeJson = new JSONObject(content);
                    // A reply whose result isn't "success" leaves the list and header unchanged.
                    if (storeJson.optString("result").equals("success")) {

                        // The invite link is refreshed from every successful page, and the share
                        // button refuses to act while it is empty.
                        promotion_share_url.setText(storeJson.optString("invite_furl"));
                        total_page = storeJson.optInt("total_page");
                        // Zero pages means no records: the list is emptied and the method returns
                        // early, which also skips the two-argument onSuccess call at the end.
                        if (total_page == 0) {
                            ToastUtil.show(R.string.activity_investment_no_data);
                            listBean.clear();
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Page 1 replaces the list (first load or pull-down), and later pages
                        // append; for example, page 2 adds up to 10 more rows after the first 10.
                        if (page == 1) {
                            listBean.clear();
                        }
                        // Only username and addtime are copied from each list entry into a new
                        // MyPromotionInfo.
                        JSONArray lists = storeJson.optJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            MyPromotionInfo info = new MyPromotionInfo();
                            JSONObject listObject = (JSONObject) lists.get(i);
                            info.setUsername(listObject.optString("username"));
                            info.setAddtime(listObject.optString("addtime"));
                            listBean.add(info);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after parsing whether or not the JSON was valid, except on the
                // zero-page return above.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                // The progress dialog is created on the first request and reused by every later
                // one.
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(MyPromotionActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                mProgressBar.dismiss();
                // Ends the pull state started by either pull direction; without it the refresh
                // header would stay showing.
                mListView.onRefreshComplete();
                super.onFinish(url);
            }
        });
    }

    private void initView() {
        initActionBar();
        initListView();
    }

    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.activity_my_promotion_listView);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The header carries the invite-link text and the share button; both are wired here so
        // they exist before any reply sets the link.
        View header = View.inflate(this, R.layout.activity_my_promotion_head, null);
        promotion_share_url = (TextView) header.findViewById(R.id.activity_my_promotion_share_url_tv);
        header.findViewById(R.id.activity_my_promotion_share_btn).setOnClickListener(this);
        header.setLayoutParams(layoutParams);

        ListView lv = mListView.getRefreshableView();
        // The header is added before setAdapter, which ListView required on older Android
        // releases, and it takes the list's first position, ahead of the adapter rows.
        lv.addHeaderView(header);

        // BOTH enables pull-down (reload from page 1) and pull-up (next page), and the listener
        // below handles each.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(MyOnRefreshListener());
        mAdapter = new MyPromotionAdapter(this, listBean);
        mListView.setAdapter(mAdapter);

    }

    private PullToRefreshBase.OnRefreshListener2<ListView> MyOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The work is posted 300 ms later on the list's message queue, so it runs after
                // this refresh callback has returned.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getMyPromotionData();
                    }

                }, 300L);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is advanced before the check: with total_page 3 and page 3 it
                        // becomes 4, no request is sent, and it stays past the end until a
                        // pull-down resets it.
                        page++;

                        if (page <= total_page) {
                            getMyPromotionData();
                        } else {

                            ToastUtil.show(R.string.activity_investment_no_more_data);
                            // No request was sent, so no onFinish will come, and the pull state
                            // has to be cleared here.
                            mListView.onRefreshComplete();
                        }
                    }
                }, 300L);
            }

        };
    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);

        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_my_promotion_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.activity_my_promotion_share_btn:
                // The link only appears after a successful reply; until then a toast asks the user
                // to refresh.
                if (!TextUtils.isEmpty(promotion_share_url.getText().toString().trim())) {

                    // Content is set up before umeng() shows the dialog, so a platform button
                    // posts the current link.
                    initSocialSDK(promotion_share_url.getText().toString().trim());
                    umeng();

                } else {
                    ToastUtil.show("网络不给力，请重新刷新获取数据");
                }

                break;

            case R.id.img_back:
                finish();
                break;

            /** 微信好友 **/
            case R.id.activity_weixin_friends:
                viewDialog.dismiss();
                // Each platform button turns its items index into a platform through
                // mPlatformsMap, which umeng() filled before the dialog appeared.
                mController.postShare(MyPromotionActivity.this, mPlatformsMap.get(items[0]), mShareListener);
                break;
            /** 微信朋友圈 **/
            case R.id.activity_weixin_circle_friends:
                viewDialog.dismiss();
                mController.postShare(MyPromotionActivity.this, mPlatformsMap.get(items[1]), mShareListener);
                break;
            /** QQ空间 **/
            case R.id.activity_qzone:
                viewDialog.dismiss();
                mController.postShare(MyPromotionActivity.this, mPlatformsMap.get(items[2]), mShareListener);
                break;
            /** 新浪微博 **/
            case R.id.activity_xinlang:
                viewDialog.dismiss();
                mController.postShare(MyPromotionActivity.this, mPlatformsMap.get(items[3]), mShareListener);
                break;
            /** 取消 **/
            case R.id.activity_cancel_button:
                // Cancel only closes the dialog and posts nothing.
                viewDialog.dismiss();
                break;
        }
    }

    /**
     * The order matters: onClick reads indexes 0 to 3 as WeChat friends, Moments, QQ Zone and
     * Weibo, and each label must match a key written in initPlatformMap.
     */
    final CharSequence[] items = {"微信", "朋友圈", "QQ空间", "微博"};

    /** ***************************************************************************************umeng */

    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Keyed by the items labels, the map is refilled on every share click, and put overwrites the
     * same four keys each time.
     */
    Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();

    private void initSocialSDK(String promotion_share_url) {

        // Tencent Weibo and QQ are dropped from the SDK's platform list before the content is set.
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ);

        ShareMengUtils mengUtils = new ShareMengUtils();
        mengUtils.showShare(this, promotion_share_url);
        // After ShareMengUtils.showShare has set up the link content, the logo image is set as the
        // share media on mController.
        mController.setShareMedia(new UMImage(this, R.mipmap.logo_sinaweibo));

    }

    /**
     * 启动分享
     */
    private void showShare(String promotion_share_url) {
        // 设置分享内容
        intiChate(promotion_share_url);

        // 移除腾讯微博和QQ平台
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ);

        // Opens the SDK's own share panel; the share button goes through umeng() and its custom
        // dialog instead.
        mController.openShare(this, false);
    }

    /**
     * Passes the link to ShareMengUtils.showShare, the same content setup initSocialSDK does, but
     * without removing platforms or setting the logo image.
     */
    private void intiChate(String mUrl) {

        ShareMengUtils mengUtils = new ShareMengUtils();
        mengUtils.showShare(this, mUrl);
    }

    private void umeng() {
        initPlatformMap();
        // A new dialog is built on every share click and kept in viewDialog so that onClick can
        // dismiss it.
        viewDialog = new ViewDialogUtils(this, R.style.MyDialog);
        viewDialog.setDialog(R.layout.activity_umeng_share);

        // All five buttons are routed to this activity's onClick, which tells them apart by view
        // id.
        viewDialog.findViewById(R.id.activity_weixin_friends).setOnClickListener(this);
        viewDialog.findViewById(R.id.activity_weixin_circle_friends).setOnClickListener(this);
        viewDialog.findViewById(R.id.activity_qzone).setOnClickListener(this);
        viewDialog.findViewById(R.id.activity_xinlang).setOnClickListener(this);
        viewDialog.findViewById(R.id.activity_cancel_button).setOnClickListener(this);
        viewDialog.show();

        // A tap outside doesn't close the dialog; the cancel button does.
        viewDialog.setCanceledOnTouchOutside(false);
    }

    private void initPlatformMap() {
        mPlatformsMap.put("微信", SHARE_MEDIA.WEIXIN);
        mPlatformsMap.put("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE);
        mPlatformsMap.put("QQ空间", SHARE_MEDIA.QZONE);
        mPlatformsMap.put("微博", SHARE_MEDIA.SINA);
    }

    /**
     * The SDK's status code 200 is reported as success, and any other code is shown in the failure
     * toast.
     */
    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            if (stCode == 200) {
                Toast.makeText(MyPromotionActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyPromotionActivity.this, "分享失败 : error code : " + stCode, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 根据requestCode获取对应的SsoHandler
         */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        // Hands the result to the SSO handler registered for this requestCode, so a platform login
        // opened by the share SDK can finish; a request code with no handler is ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

}
