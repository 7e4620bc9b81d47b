/*
 * Collects a feedback message and sends it to the server. The submit button runs feedback(), which
 * refuses blank text; otherwise it builds a sorted parameter map with the content and the current
 * user id, turns it into a URL through CreateCode.getUrl and issues a GET via HttpUtil. The
 * response handler shows the progress dialog in onStart and hides it in onFinish. It closes the
 * screen only when the JSON result equals "success".
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    private EditText activity_feedback_content;
    /**
     * Assigned only in a request's onStart and reused by later submissions, so it is null until
     * some request has started.
     */
    private ProgressDialogBar mProgressBar;  //用于显示现在加载的状况


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        intiView();
    }

    /**
     * Both the back image and the submit button send their clicks to this activity's onClick,
     * which tells them apart by view id.
     */
    private void intiView() {
        inviActionBar();
        activity_feedback_content = (EditText) findViewById(R.id.activity_feedback_content);
        View button = findViewById(R.id.activity_feedback_button);
        button.setOnClickListener(this);
    }


    private void inviActionBar() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_feedback);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:  //返回
                this.finish();
                break;
            case R.id.activity_feedback_button:  //提交
                feedback();
                break;
        }
    }

    /**
     * 功能:提交反馈消息
     */
    private void feedback() {
        // Trimming first means text made only of spaces or newlines counts as empty and is refused
        // with a toast before any request is built.
        String s = activity_feedback_content.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(R.string.activity_feedback_not_null);
        } else {
            // TreeMap keeps the parameters in ascending key order, so iteration order does not
            // depend on the order of the put calls below.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("module", "account");
            map.put("q", "more_advicegive");
            map.put("method", "get");
            map.put("menu_nid", "advicegive");
            map.put("contents", activity_feedback_content.getText().toString().trim()); //反馈内容
            map.put("user_id", UserConfig.getInstance().getUserId(this));  //用户id

            // 创建地址
            String url = CreateCode.getUrl(map);
            HttpUtil.get(url, new HCKHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String response) {
                    try {
                        JSONObject jsonObjSplit = new JSONObject(response);
                        // optString gives an empty string when "result" is absent, so a missing
                        // field falls to the else branch; error_remark likewise toasts as empty
                        // text if absent.
                        if (jsonObjSplit.optString("result").equals("success")) {
                            ToastUtil.show(R.string.activity_feedback_success);
                            FeedbackActivity.this.finish();
                        } else {
                            ToastUtil.show(jsonObjSplit.optString("error_remark"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged; the screen stays open and
                        // no toast appears.
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ToastUtil.show(content);
                    super.onFailure(error, content);
                }

                @Override
                public void onStart(String url) {
                    if (mProgressBar == null)
                        mProgressBar = ProgressDialogBar.createDialog(FeedbackActivity.this);
                    mProgressBar.show();
                }

                @Override
                public void onFinish(String url) {
                    // The null check matters because mProgressBar is assigned only in onStart.
                    if (mProgressBar != null)
                        mProgressBar.dismiss();
                    super.onFinish(url);
                }
            });
        }
    }
}
