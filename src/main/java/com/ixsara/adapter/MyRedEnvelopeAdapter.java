/*
 * Lists the user's red envelopes, one row each, with the name, a validity date, the amount, the
 * type name and a status label. The status number picks the label, and only status 1 (usable) is
 * drawn in red; every other status stays grey. Both colours are resolved once in the constructor,
 * so binding a row does not look them up again.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.RedEnvelopeBean;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.DateUtils;
import com.ixsara.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MyRedEnvelopeAdapter extends QLBaseAdapter<RedEnvelopeBean, PullToRefreshListView> {

    private Context context;
    private List<RedEnvelopeBean> list;
    private DecimalFormat df;
    private int redColor;
    private int grayColor;

    public MyRedEnvelopeAdapter(Context context, List<RedEnvelopeBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        // The two-decimal formatter is built here, but the amount below is set as the string the
        // item returns.
        df = new DecimalFormat("######0.00");
        // Resolved once here and reused on every getView call.
        redColor = context.getResources().getColor(R.color.dark_red);
        grayColor = context.getResources().getColor(R.color.gray);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Hondler hondler;
        // A new row gets its widgets looked up and stored in a Hondler tag; a recycled row reuses
        // them.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_my_red_envelopes_item, null);
            hondler.title = (TextView) view.findViewById(R.id.item_my_red_envelops_title);
            hondler.time = (TextView) view.findViewById(R.id.item_my_red_envelops_time);
            hondler.account = (TextView) view.findViewById(R.id.item_my_red_envelops_account);
            hondler.status = (TextView) view.findViewById(R.id.item_my_red_envelops_status);
            hondler.typename = (TextView) view.findViewById(R.id.item_my_red_envelops_typename);

            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        hondler.title.setText(list.get(i).getName());
        // An empty effect time clears the expiry line, so no "valid until" text is built from it.
        if (!StringUtils.isEmpty(list.get(i).getEffect_time())) {
            hondler.time.setText("有效期至：" + DateUtils.stampToNowDay(list.get(i).getEffect_time()));
        } else {
            hondler.time.setText("");
        }
        // Amount and type name are set exactly as the item returns them.
        hondler.account.setText(list.get(i).getPaper_account());
        hondler.typename.setText(list.get(i).getTypename());
        // Grey is set before the branches, so a recycled row that showed a usable envelope does
        // not keep the red colour.
        hondler.status.setTextColor(grayColor);
        // Statuses 0 to 3 each set their own label. A value outside that range sets no text, so
        // the row keeps the label it already held.
        if (list.get(i).getRedpaper_status() == 1) {//可使用(可抢的)
            hondler.status.setText(R.string.activity_my_red_envelope_can);
            hondler.status.setTextColor(redColor);

        } else if (list.get(i).getRedpaper_status() == 2) {//已投资
            hondler.status.setText(R.string.activity_my_red_envelope_after_investment);

        } else if (list.get(i).getRedpaper_status() == 3) {//已过期
            hondler.status.setText(R.string.activity_my_red_envelope_expired);

        } else if (list.get(i).getRedpaper_status() == 0) {//未领取
            hondler.status.setText(R.string.activity_my_red_envelope_not_extracted);

        }

        hondler.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return view;
    }

    /**
     * Holds the five text views of one envelope row.
     */
    private class Hondler {

        TextView title;
        TextView time;
        TextView account;
        TextView typename;
        TextView status;
    }
}
