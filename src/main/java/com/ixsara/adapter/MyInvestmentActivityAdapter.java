/*
 * Shows the user's investments, one row each, with the project name, the amount, the annual rate,
 * the investment date and an expiry date. When the last repayment time is empty, the expiry cell
 * shows a fixed string resource instead of a date. The amount and rate are shown exactly as the
 * strings the item returns.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.MyListInvestmentInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.DateUtils;
import com.ixsara.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MyInvestmentActivityAdapter extends QLBaseAdapter<MyListInvestmentInfo, PullToRefreshListView> {


    private Context context;
    private List<MyListInvestmentInfo> list;
    private DecimalFormat df;

    public MyInvestmentActivityAdapter(Context context, List<MyListInvestmentInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        df = new DecimalFormat("######0.00");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Hondler hondler;

        // A new row gets its widgets looked up and cached in the tag; a recycled row reuses them.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_my_investment_item, null);
            hondler.title = (TextView) view.findViewById(R.id.investment_fragment_item_tv_title);
            hondler.amount_tv = (TextView) view.findViewById(R.id.activity_my_investment_item_investment_amount_tv);
            hondler.annual_income_tv = (TextView) view.findViewById(R.id.activity_my_investment_item_annual_income_tv);
            hondler.investment_time_tv = (TextView) view.findViewById(R.id.activity_my_investment_item_investment_time_tv);
            hondler.expiration_time_tv = (TextView) view.findViewById(R.id.activity_my_investment_item_expiration_time_tv);

            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        hondler.title.setText(list.get(i).getBorrow_name());
        // The amount and rate are set as returned, without the two-decimal formatter built in the
        // constructor.
        hondler.amount_tv.setText(list.get(i).getAccount_tender());
        hondler.annual_income_tv.setText(list.get(i).getBorrow_apr());
        // Investment time and expiry both go through stampToNowDay, so the two dates show the
        // same format.
        hondler.investment_time_tv.setText(DateUtils.stampToNowDay(list.get(i).getAddtime()));
        // An empty last repayment time selects the string resource, so no date conversion runs on
        // it.
        if (StringUtils.isEmpty(list.get(i).getRepay_last_time())) {
            hondler.expiration_time_tv.setText(R.string.activity_my_investment_full);
        } else {
            hondler.expiration_time_tv.setText(DateUtils.stampToNowDay(list.get(i).getRepay_last_time()));
        }
        return view;
    }

    /**
     * Holds the five text views of one investment row.
     */
    public class Hondler {

        TextView title;
        TextView amount_tv;
        TextView annual_income_tv;
        TextView investment_time_tv;
        TextView expiration_time_tv;
    }
}
