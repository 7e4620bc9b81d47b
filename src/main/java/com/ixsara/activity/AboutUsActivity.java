/*
 * Shows an about-us screen with the app version in a header line and HTML content fetched from the
 * server below it. onCreate builds the views and starts the first request. A pull-to-refresh
 * gesture on the scroll view repeats the same request. The request's handler shows a progress
 * dialog on start. On success it renders the returned HTML or toasts the server's error remark. On
 * finish it ends the refresh animation and hides the dialog.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.TextViewHtmlUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView activity_about_us_version;
    private TextView activity_about_us_content;
    private PullToRefreshScrollView about_us_scrollView;
    /**
     * Created on the first request start and reused for every refresh; it is null until then,
     * which is why onFinish checks it.
     */
    private ProgressDialogBar mProgressBar;//网络加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        getAboutUsData();
    }

    private void initView() {
        initActionBar();
        activity_about_us_version = (TextView) findViewById(R.id.activity_about_us_version);
        activity_about_us_version.setText("版本号：V"+ getVersion());
        activity_about_us_content= (TextView) findViewById(R.id.activity_about_us_content);

        about_us_scrollView= (PullToRefreshScrollView) findViewById(R.id.about_us_scrollView);
        // Each pull runs the full request again, and the handler's onFinish calls
        // onRefreshComplete to stop the indicator.
        about_us_scrollView.setOnRefreshListener(MyOnRefreshListener());
    }
    /**
     * Returns a fresh anonymous listener on each call; initView calls it once.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> MyOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getAboutUsData();
            }
        };
    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_about_us_title));//关于我们
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;

        }
    }
    /**
     * 获取关于我们内容信息
     */
    private void getAboutUsData() {
        // TreeMap iterates keys in sorted order, so CreateCode.getUrl receives them as menu_nid,
        // method, module, q whatever order they are put in.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "account");
        map.put("method", "get");
        map.put("q", "more_aboutus");
        map.put("menu_nid", "aboutus");
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObjSplit = new JSONObject(content);
                    // optString yields an empty string for a missing key, so a response without
                    // result goes to the error-remark branch.
                    if (jsonObjSplit.optString("result").equals("success")) {
                        // No image getter is passed; TextViewHtmlUtils is given as the tag handler
                        // for tags Html does not handle itself.
                        activity_about_us_content.setText(Html.fromHtml(jsonObjSplit.optString("menucontent"), null,new TextViewHtmlUtils(AboutUsActivity.this)));
                    }else{
                        ToastUtil.show(jsonObjSplit.optString("error_remark"));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, so the previous text stays and
                    // super.onSuccess still runs.
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onStart(String url) {
                // Lazily create the dialog once; later requests just show the same instance again.
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(AboutUsActivity.this);
                }
                mProgressBar.show();
            }

            @Override
            public void onFinish(String url) {
                // Guarded so that a finish callback arriving without these views does not
                // dereference null.
                if(about_us_scrollView!=null)
                    about_us_scrollView.onRefreshComplete();
                if (mProgressBar!=null)
                    mProgressBar.dismiss();
                super.onFinish(url);
            }

        });

    }

    /**
     * Returns null when the application lookup throws, because the exception is only logged.
     */
    private String getVersion() {
        String version=null;
        try {
            version=MyApplication.getInstance().getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
