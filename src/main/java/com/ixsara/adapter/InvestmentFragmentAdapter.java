/*
 * Binds investment projects to list rows. Each row shows the project name, annual rate, period and
 * minimum amount, plus a button labelled with the project's status name. A project whose account
 * scale is below 100 keeps an enabled button on the normal background. At 100 or more, the button
 * is disabled and gets the invalid background.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.InvestmentInfo;
import com.ixsara.php_lejinsuo.R;

import java.util.List;

public class InvestmentFragmentAdapter extends QLBaseAdapter<InvestmentInfo,ListView> {

    private Context context;
    private List<InvestmentInfo> list;

    public InvestmentFragmentAdapter(Context context, List<InvestmentInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Hondler hondler;
        // Widgets are found once per inflated row and then reused through the view tag.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_investment_fragment_adapter, null);
            hondler.name = (TextView) view.findViewById(R.id.investment_fragment_name);
            hondler.interest_rate = (TextView) view.findViewById(R.id.investment_fragment_interest_rate);
            hondler.investment_period = (TextView) view.findViewById(R.id.investment_fragment_investment_period);
            hondler.investment_amount = (TextView) view.findViewById(R.id.investment_fragment_investment_amount);
            hondler.investment_button = (TextView) view.findViewById(R.id.investment_fragment_investment_button);

            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        hondler.name.setText(list.get(i).getName());
        // Rate, period and minimum amount are set as the strings the item returns, with no
        // formatting here.
        hondler.interest_rate.setText(list.get(i).getBorrow_apr());
        hondler.investment_period.setText(list.get(i).getBorrow_period_name());
        hondler.investment_amount.setText(list.get(i).getLowest_account());
        // The normal background is restored first, so a recycled row that showed a full project
        // does not keep the invalid one.
        hondler.investment_button.setBackgroundResource(R.drawable.button_bg);
        // A scale of 99 keeps the button enabled, while 100 or more disables it.
        if(list.get(i).getBorrow_account_scale()<100){//可投的情况
            hondler.investment_button.setEnabled(true);
        }else{//不可投的情况
            hondler.investment_button.setEnabled(false);
            hondler.investment_button.setBackgroundResource(R.drawable.invalid_button_bg);
        }

        // The button text comes from the item in both cases, so a full project still shows its own
        // status name.
        hondler.investment_button.setText(list.get(i).getStatus_type_name());
        return view;
    }

    /**
     * Holds the five text views of one project row.
     */
    private class Hondler {

         /**
          * 项目名字
          */
         TextView name;
         /**
          * 年利率
          */
         TextView interest_rate;
         /**
          * 投资期限
          */
         TextView investment_period;
         /**
          * 起投金额
          */
         TextView investment_amount;
         /**
          * 投资按钮
          */
         TextView investment_button;
    }
}
