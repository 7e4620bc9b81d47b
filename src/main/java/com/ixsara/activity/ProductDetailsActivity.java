/*
 * Shows one investment product's terms in read-only text fields. The product arrives as a
 * parcelable intent extra in onCreate, and intiView copies its getters into the views. Amounts get
 * a "元" suffix and the rate gets "%". A maximum of "0" is shown as the no-limit string. The back
 * arrow is the only interactive element.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.InvestmentProduct;
import com.ixsara.php_lejinsuo.R;

/**
 * 项目详情Activity
 */
public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {

	private View title_bar;
	private TextView product_details_limit;
	private TextView activity_product_details_amount;
	private TextView activity_product_details_orientation;
	private TextView activity_product_details_annual_income;
	private TextView activity_product_details_redeem_style;
	private TextView activity_product_details_highest_amount;
	private TextView activity_product_details_related_expenses;
	private TextView activity_product_details_creditor_transfe;

	/**
	 * Read once in onCreate; every text view below is filled from it.
	 */
	private InvestmentProduct investmentProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);

		// The caller must put an InvestmentProduct under the key "investmentProduct"; intiView
		// reads its getters with no null check.
		investmentProduct = getIntent().getParcelableExtra("investmentProduct");

		// Must run after the extra is read, because it fills the views straight from
		// investmentProduct.
		intiView();
	}

	private void intiView() {
		title_bar = findViewById(R.id.activity_title_bar);
		// The back arrow and title are looked up inside the title bar view rather than the whole
		// layout.
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView tv_title = (TextView) title_bar.findViewById(R.id.title_name);
		tv_title.setText(R.string.activity_product_details);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);

		product_details_limit = (TextView) findViewById(R.id.product_details_limit);
		activity_product_details_amount = (TextView) findViewById(R.id.activity_product_details_amount);
		activity_product_details_orientation = (TextView) findViewById(R.id.activity_product_details_orientation);
		activity_product_details_annual_income = (TextView) findViewById(R.id.activity_product_details_annual_income);
		activity_product_details_redeem_style = (TextView) findViewById(R.id.activity_product_details_redeem_style);
		activity_product_details_highest_amount = (TextView) findViewById(R.id.activity_product_details_highest_amount);
		activity_product_details_related_expenses = (TextView) findViewById(R.id.activity_product_details_related_expenses);
		activity_product_details_creditor_transfe = (TextView) findViewById(R.id.activity_product_details_creditor_transfe);

		product_details_limit.setText(investmentProduct.getBorrow_periodname());
		// Lowest investment amount with the "元" unit appended.
		activity_product_details_amount.setText(investmentProduct.getLowestaccount() + "元");
		activity_product_details_orientation.setText(investmentProduct.getProduct_where());
		// Annual rate with a percent sign appended.
		activity_product_details_annual_income.setText(investmentProduct.getBorrow_apr() + "%");
		activity_product_details_redeem_style.setText(investmentProduct.getBack_style());
		
		//判断最高可投资金是不是为0，如果是0就展示无上限
		if ("0".equals(investmentProduct.getTender_account_max())) {
			activity_product_details_highest_amount.setText(R.string.activity_product_details_no_limit);
		} else {
			activity_product_details_highest_amount.setText(investmentProduct.getTender_account_max() + "元");
		}
		// Related fees and the transfer description are shown as the server text, with no
		// formatting.
		activity_product_details_related_expenses.setText(investmentProduct.getRelated_fee());
		activity_product_details_creditor_transfe.setText(investmentProduct.getChange_desc());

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

}
