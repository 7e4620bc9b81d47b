/*
 * Holds the two product lists, investment at page 0 and creditor transfer at page 1, in a
 * NoScrollViewPager and switches between them with two header buttons. onCreateView reads the two
 * colours, inflates the layout, and builds the pages and their adapter. The adapter reads the
 * fragments list, so the list order sets the page index. Each header tap changes the page without
 * animation and swaps the two buttons' background and text colours.
 */
package com.ixsara.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资，债权转让
 * */
public class ProductFragment extends Fragment implements View.OnClickListener {
	private View viewProduct;

	private FragmentPagerAdapter mAdapter;
	/**
	 * Read directly by the adapter's getCount and getItem; an entry's index is its page number.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// p2p、债权转让

	private RelativeLayout investment_relayout;
	private RelativeLayout creditor_layout;
	private TextView investment_textView;
	private TextView creditor_textView;
	private NoScrollViewPager product_viewpager;
	/**
	 * Resolved once in onCreateView and reused for every header tap.
	 */
	private int colorOrange;
	private int colorWhite;
	private InvestmentFragment investmentFragment;
	private CreditorFragment creditorFragment;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		colorOrange = getActivity().getResources().getColor(R.color.darkorange);
		colorWhite = getActivity().getResources().getColor(R.color.white);
		viewProduct = inflater.inflate(R.layout.activity_product_list, null);
		this.intiView();
		return viewProduct;
	}

	private void intiView() {
		// The list is filled before the adapter is made, so the pager sees two pages when the
		// adapter is set.
		intiFragment();
		investment_relayout = (RelativeLayout) viewProduct
				.findViewById(R.id.activity_product_investment_relayout);
		creditor_layout = (RelativeLayout) viewProduct
				.findViewById(R.id.activity_product_creditor_layout);

		investment_relayout.setOnClickListener(this);
		creditor_layout.setOnClickListener(this);

		investment_textView = (TextView) viewProduct
				.findViewById(R.id.activity_product_investment_textView);
		creditor_textView = (TextView) viewProduct
				.findViewById(R.id.activity_product_creditor_textView);

		product_viewpager = (NoScrollViewPager) viewProduct
				.findViewById(R.id.activity_product_viewpager);

		// The pages are attached through this fragment's child fragment manager, so they go and
		// come back with this fragment's view.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		product_viewpager.setAdapter(mAdapter);

	}

	private void intiFragment() {
		investmentFragment = new InvestmentFragment();
		creditorFragment = new CreditorFragment();
		// A view made again holds the two pages, not two more.
		fragments.clear();
		fragments.add(investmentFragment);
		fragments.add(creditorFragment);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.activity_product_investment_relayout:
			// false switches the page with no sliding animation.
			product_viewpager.setCurrentItem(0, false);

			// The selected button gets its pressed drawable and white text, and the other button
			// goes transparent with orange text.
			investment_relayout
					.setBackgroundResource(R.drawable.product_title_btn_left_press);
			creditor_layout.setBackgroundResource(R.color.transparent);
			investment_textView.setTextColor(colorWhite);
			creditor_textView.setTextColor(colorOrange);

			break;
		case R.id.activity_product_creditor_layout:
			// Mirrors the investment case with the two buttons swapped, using the right-hand
			// pressed drawable.
			product_viewpager.setCurrentItem(1, false);
			creditor_layout
					.setBackgroundResource(R.drawable.product_title_btn_right_press);
			investment_relayout.setBackgroundResource(R.color.transparent);
			creditor_textView.setTextColor(colorWhite);
			investment_textView.setTextColor(colorOrange);
			break;
		default:
			break;
		}

	}

}
