/*
 * Displays a borrower's basic details from an InvestmentBasicInformation parcel passed in the
 * intent under basicInformation. The details are the username, real name, age, household
 * registration, marital status and education. onCreate reads the parcel before intiView copies its
 * fields into text views. The launching screen must therefore supply this extra, because intiView
 * reads it without a null check.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.InvestmentBasicInformation;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.StringUtils;

public class BasicInformationActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    private TextView activity_basic_information_borrower;
    private TextView activity_basic_information_relaname;
    private TextView activity_basic_information_age;
    private TextView activity_basic_information_huji;
    private TextView activity_basic_information_marital;
    private TextView activity_basic_information_educationl;
    /**
     * Read once in onCreate and used only to fill the text views; nothing updates it afterwards.
     */
    private InvestmentBasicInformation basicInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);
        // Must come before intiView, which reads every field from this object.
        basicInformation = getIntent().getParcelableExtra("basicInformation");
        intiView();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        // The back button and title are looked up inside the included title bar rather than the
        // whole layout.
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView mTitle_name = (TextView) title_bar.findViewById(R.id.title_name);
        mTitle_name.setText(R.string.activity_basic_information);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);

        activity_basic_information_borrower = (TextView) findViewById(R.id.activity_basic_information_borrower);
        activity_basic_information_relaname = (TextView) findViewById(R.id.activity_basic_information_relaname);
        activity_basic_information_age = (TextView) findViewById(R.id.activity_basic_information_age);
        activity_basic_information_huji = (TextView) findViewById(R.id.activity_basic_information_huji);
        activity_basic_information_marital = (TextView) findViewById(R.id.activity_basic_information_marital);
        activity_basic_information_educationl = (TextView) findViewById(R.id.activity_basic_information_educationl);
        activity_basic_information_borrower.setText(basicInformation.getBorrowusername());//借款人
        activity_basic_information_relaname.setText(basicInformation.getBorrowrealname());//实名
        // Age is shown only when non-empty and gets the 岁 suffix, so 35 becomes 35岁; otherwise the
        // view keeps its layout text.
        if (!StringUtils.isEmpty(basicInformation.getBorrowage())) {
            activity_basic_information_age.setText(basicInformation.getBorrowage() + "岁");//年龄
        }
        activity_basic_information_huji.setText(basicInformation.getHouse_hold());//户籍
        activity_basic_information_marital.setText(basicInformation.getMarital());//婚姻状况
        activity_basic_information_educationl.setText(basicInformation.getSchool_record());//教育水平
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Falls through to default, which only breaks, so back just finishes the screen.
                finish();
            default:
                break;
        }
    }
}
