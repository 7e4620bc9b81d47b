/*
 * Shows transferable creditor rights, one row each. A row has the project name, the principal and
 * interest still to be received, the transferring user's name, the transfer price and the
 * remaining period. All money values go through one shared two-decimal formatter. A row whose
 * change status equals "1" gets the invalid button background and the transfer-succeeded text
 * instead of the buy label.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.CreditorInfo;
import com.ixsara.php_lejinsuo.R;

import java.text.DecimalFormat;
import java.util.List;

public class CreditorFragmentAdapter extends QLBaseAdapter<CreditorInfo, ListView> {

    private Context context;
    private List<CreditorInfo> list;
    /**
     * Change status value that marks a transfer as completed.
     */
    private String buttonStatus = "1";
    private DecimalFormat df;
    private int greyColor;
    private int orangeColor;

    public CreditorFragmentAdapter(Context context, List<CreditorInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        // The pattern keeps at least one integer digit and exactly two decimals, so 1234.5 becomes
        // "1234.50" and 0.5 becomes "0.50".
        df = new DecimalFormat("######0.00");
        greyColor = context.getResources().getColor(R.color.gray);
        orangeColor = context.getResources().getColor(R.color.darkorange);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Hondler hondler;
        // Widgets are looked up only when a new row is inflated; recycled rows reuse the Hondler
        // stored in the tag.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_creditor_fragment_adapter, null);
            hondler.name = (TextView) view.findViewById(R.id.investment_fragment_name);
            hondler.creditor_principal = (TextView) view.findViewById(R.id.investment_fragment_interest_principal);
            hondler.creditor_interest = (TextView) view.findViewById(R.id.creditor_fragment_interest);
            hondler.creditor_username = (TextView) view.findViewById(R.id.creditor_fragment_interest_username);
            hondler.creditor_transfer_money = (TextView) view.findViewById(R.id.creditor_fragment_transfer_money);
            hondler.creditor_assignment_period = (TextView) view.findViewById(R.id.creditor_fragment_assignment_period);
            hondler.creditor_fragment_buy = (TextView) view.findViewById(R.id.creditor_fragment_buy);

            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        hondler.name.setText(list.get(i).getBorrow_name());
        // Principal and interest still to be received go through the same formatter as the
        // transfer price, so all three show two decimals.
        hondler.creditor_principal.setText(df.format(list.get(i).getRecover_account_capital_wait()));
        hondler.creditor_interest.setText(df.format(list.get(i).getRecover_account_interest_wait()));

        hondler.creditor_username.setText(list.get(i).getChange_username());
        hondler.creditor_transfer_money.setText(df.format(list.get(i).getChange_account()));
        // The period is turned into a String first; passing the number straight to setText would
        // make it be read as a resource id.
        hondler.creditor_assignment_period.setText(String.valueOf(list.get(i).getChange_period()));

        hondler.creditor_fragment_buy.setBackgroundResource(R.drawable.button_bg);
        // The constant is compared against the item's status, so a null status falls into the buy
        // branch instead of throwing.
        if (buttonStatus.equals(list.get(i).getChange_status())) {
            hondler.creditor_fragment_buy.setBackgroundResource(R.drawable.invalid_button_bg);
            hondler.creditor_fragment_buy.setText(R.string.creditor_fragment_transfer_success);
        } else {
            // Both branches set the background and the text, so a recycled row never shows the
            // previous item's button state.
            hondler.creditor_fragment_buy.setBackgroundResource(R.drawable.button_bg);
            hondler.creditor_fragment_buy.setText(R.string.creditor_fragment_buy_creditor);
        }
        return view;
    }

    /**
     * Caches the seven text views of one row between binds.
     */
    private class Hondler {

         /**
          * 项目名字
          */
         TextView name;

        /**
         * 待收本金
         */
        TextView creditor_principal;
        /**
         * 待收利息
         */
        TextView creditor_interest;
        /**
         * 原债权人的用户名
         */
        TextView creditor_username;
        /**
         * 转让价格
         */
        TextView creditor_transfer_money;
        /**
         * 剩余期限
         */
        TextView creditor_assignment_period;
        /**
         * 购买按钮
         */
        TextView creditor_fragment_buy;
    }
}
