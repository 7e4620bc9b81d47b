/*
 * Shows the currently bound phone number passed in under the "phone" extra. On Next, it opens
 * MobilePhoneBindingActivity with that number under the same key and closes itself, so Back skips
 * it.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.php_lejinsuo.R;

/**
 * 手机重新绑定
 */
public class MobilePhoneRebindActivity extends BaseActivity implements View.OnClickListener {
    private TextView mPhone_number;
    /**
     * Built once and reused by each Next click; setClass and putExtra overwrite the previous
     * target and value.
     */
    private Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_phone_rebind);
        initView();
    }

    private void initView() {
        initActionBar();
        mPhone_number = (TextView) findViewById(R.id.activity_mobile_phone_rebind_phone_number_tv);
        // Shows empty text if the starting intent carries no "phone" extra.
        mPhone_number.setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.activity_mobile_phone_rebind_phone_number_btn_next).setOnClickListener(this);
    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_mobile_phone_rebind_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.activity_mobile_phone_rebind_phone_number_btn_next://下一步
                intent.setClass(MobilePhoneRebindActivity.this, MobilePhoneBindingActivity.class);
                intent.putExtra("phone", mPhone_number.getText().toString().trim());
                startActivity(intent);
                // Closing right after starting the next screen removes this one from the back
                // stack.
                finish();
                break;
        }
    }
}
