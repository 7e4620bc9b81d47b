/*
 * Lists investment records, one row each, showing the investor's username, the amount with two
 * decimals, the add time converted by DateUtils, and the tender type. Row widgets are cached in a
 * Hondler tag so recycled rows are rebound without new lookups.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.InvestmentRecordInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class InvestmentRecordAdapter extends QLBaseAdapter<InvestmentRecordInfo, PullToRefreshListView> {

    private Context context;

    /**
     * With this pattern an amount of 1000 is shown as "1000.00" and 12.345 is rounded to two
     * decimals.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    private List<InvestmentRecordInfo> list;

    public InvestmentRecordAdapter(Context context, List<InvestmentRecordInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Hondler hondler;
        // Widgets are looked up only on first inflation; later binds read the Hondler from the
        // tag.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activtity_investment_record_adapter, null);
            hondler.name = (TextView) view.findViewById(R.id.investment_record_name);
            hondler.money = (TextView) view.findViewById(R.id.investment_record_money);
            hondler.time = (TextView) view.findViewById(R.id.investment_record_time);
            hondler.status = (TextView) view.findViewById(R.id.investment_record_status);

            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        hondler.name.setText(list.get(i).getUsername());
        hondler.money.setText(df.format(list.get(i).getAccount()));
        // The stored add-time stamp is converted to display text by DateUtils.
        hondler.time.setText(DateUtils.stampToNowDate(list.get(i).getAddtime()));
        hondler.status.setText(list.get(i).getTender_type());
        return view;
    }

    /**
     * Holds the four text views of one record row.
     */
    private class Hondler {
        private TextView name;
        private TextView money;
        private TextView time;
        private TextView status;
    }
}
