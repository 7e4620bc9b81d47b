/*
 * Shows the signed-in user's name and logs the user out after confirmation. The exit button opens
 * a CustomDialog, and its cancel button only closes the dialog. Its confirm button runs
 * clearInformation, which overwrites the stored user key and id, clears UserConfig and the "lock"
 * preferences, sets result code 2002 and closes the screen.
 */
package com.ixsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.config.AESencrypt;
import com.ixsara.config.UserConfig;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.CustomDialog;
import com.ixsara.utils.SharedPreUtils;

/**
 * 退出账号界面
 */
public class ExitAccountActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    private TextView activity_exit_current_account;
    /**
     * Kept as a field because the click listener created along with it has to reach the same
     * dialog to dismiss it.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_account);
        intiView();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_exit_account);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        activity_exit_current_account = (TextView) findViewById(R.id.activity_exit_current_account);
        activity_exit_current_account.setText(UserConfig.getInstance().getUserName(this));
        findViewById(R.id.activity_exit_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.activity_exit_button:
                exit();
                break;
            default:
                break;
        }
    }

    /**
     * 退出当前账号确定框
     */
    private void exit() {
        // The listener reads the field at click time. The constructor has returned and the field
        // is assigned before show, so it is set by the time any button is clicked.
        dialog = new CustomDialog(this, getString(R.string.more_fragment_tip), getString(R.string.more_fragment_exit), getString(R.string.more_fragment_cancel), getString(R.string.more_fragment_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.confirm_btn == v.getId()) {
                    clearInformation(dialog);
                } else if (R.id.cancel_btn == v.getId()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 清除信息
     */
    private void clearInformation(CustomDialog dialog) {
        // The user key and id entries are overwritten with the output of AESencrypt.encrypt2PHP
        // rather than removed.
        SharedPreUtils.putString("userkey", AESencrypt.encrypt2PHP("AES_KEY_PLACEHOLDER", ""), this);
        SharedPreUtils.putString("userid", AESencrypt.encrypt2PHP("AES_KEY_PLACEHOLDER", ""), this);
        UserConfig.getInstance().clear();
        // commit writes the cleared "lock" preferences synchronously before the screen closes.
        getSharedPreferences("lock", Context.MODE_PRIVATE).edit().clear().commit();
        // Set before finish so the code reaches a caller that started this screen for a result.
        setResult(2002);
        // Dismissed before finish so the dialog's window does not outlive the activity.
        dialog.dismiss();
        finish();
    }
}
