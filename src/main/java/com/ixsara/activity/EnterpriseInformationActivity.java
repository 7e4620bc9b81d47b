/*
 * A read-only screen showing six registration details of a borrowing company, taken from the
 * InvestmentBasicInformation parcel passed under "basicInformation". onCreate reads the extra,
 * then intiView sets the title, wires the back button and copies each getter's value into its text
 * view. The back button only finishes the activity. Nothing is fetched or changed here.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.InvestmentBasicInformation;
import com.ixsara.php_lejinsuo.R;

/**
 * 企业基本信息
 */
public class EnterpriseInformationActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    private TextView activity_basic_information_borrower, activity_basic_information_corporate_representative, activity_basic_information_business_license, activity_basic_information_registration_number, activity_basic_information_institutional_framework, activity_basic_information_registered_capital;
    private InvestmentBasicInformation basicInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_information);
        // Must be present in the Intent: intiView calls its getters with no null check, so a
        // missing extra ends the screen with a NullPointerException.
        basicInformation = getIntent().getParcelableExtra("basicInformation");
        intiView();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_basic_information);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        activity_basic_information_borrower = (TextView) findViewById(R.id.activity_basic_information_borrower);
        activity_basic_information_corporate_representative = (TextView) findViewById(R.id.activity_basic_information_corporate_representative);
        activity_basic_information_business_license = (TextView) findViewById(R.id.activity_basic_information_business_license);
        activity_basic_information_registration_number = (TextView) findViewById(R.id.activity_basic_information_registration_number);
        activity_basic_information_institutional_framework = (TextView) findViewById(R.id.activity_basic_information_institutional_framework);
        activity_basic_information_registered_capital = (TextView) findViewById(R.id.activity_basic_information_registered_capital);
        // The code decides which getter fills which view, whatever the names suggest. The
        // registration number view shows getTaxcode, the institutional framework view shows
        // getOrgcode, and the business license view shows getBorrowbusicode.
        activity_basic_information_borrower.setText(basicInformation.getBorrowusername());
        activity_basic_information_corporate_representative.setText(basicInformation.getBorrowowner());
        activity_basic_information_business_license.setText(basicInformation.getBorrowbusicode());
        activity_basic_information_registration_number.setText(basicInformation.getTaxcode());
        activity_basic_information_institutional_framework.setText(basicInformation.getOrgcode());
        activity_basic_information_registered_capital.setText(basicInformation.getRegmoney());
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view wired to this listener, so every handled click ends the
        // screen.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }
}
