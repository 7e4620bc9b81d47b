/*
 * Shows one red envelope passed in by intent and lets the user withdraw it to the account shown.
 * The bean from the "redEnvelopeBean" extra supplies the account text and decides whether the
 * withdraw button is enabled. It also supplies the id, account and tender id that withdrawal()
 * sends. The request runs through HttpUtil with a progress dialog shown from start to finish, and
 * a success toast appears only when the reply's result is "success".
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.RedEnvelopeBean;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedWithdrawalsActivity extends BaseActivity implements View.OnClickListener {

    private View title_bar;
    private RedEnvelopeBean bean;
    private ProgressDialogBar mProgressBar;
    private TextView activity_red_withdrawals_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_withdrawals);
        // The extra is required, because intiView dereferences bean directly and a missing extra
        // fails there.
        bean = getIntent().getParcelableExtra("redEnvelopeBean");
        intiView();
    }

    private void intiView() {

        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView mTitle_name = (TextView) title_bar.findViewById(R.id.title_name);
        mTitle_name.setText(R.string.activity_red_withdrawals);

        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);

        activity_red_withdrawals_account = (TextView) findViewById(R.id.activity_red_withdrawals_account);
        activity_red_withdrawals_account.setText(bean.getPaper_account());
        Button withdrawals_button = (Button) findViewById(R.id.activity_red_withdrawals_button);
        // Only status 1 leaves the button enabled; any other status disables it, and a disabled
        // button delivers no clicks even with the listener set.
        if (bean.getRedpaper_status() != 1)
            withdrawals_button.setEnabled(false);
        withdrawals_button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.img_back:
            finish();
            break;
        case R.id.activity_red_withdrawals_button:
            withdrawal();
            break;
        }
    }

    private void withdrawal() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "redpaper");
        map.put("q", "redpaper_receive");
        // The map carries method=post as a parameter, while the request itself is issued through
        // HttpUtil.get.
        map.put("method", "post");
        map.put("id", bean.getId());
        // The signed-in user id is sent alongside the envelope's own id and tender id.
        map.put("user_id", UserConfig.getInstance().getUserId(this));
        map.put("paper_account", bean.getPaper_account());
        map.put("tender_id", bean.getTender_id());
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String responseBody) {
                ToastUtil.show(responseBody);
                super.onFailure(error, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Any result other than "success", and any parse error, ends without a toast.
                    if (jsonObject.optString("result").equals("success")) {
                        ToastUtil.show("提现成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after parsing whether or not the JSON was valid.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                // The dialog is created on the first request and reused if the button is pressed
                // again.
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(MyRedWithdrawalsActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                mProgressBar.dismiss();
                super.onFinish(url);
            }
        });
    }

}
