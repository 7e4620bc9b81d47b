/*
 * Binds each RedEnvelopeBean in the list to one row of the expired-envelope layout shown in a
 * pull-to-refresh list. getView inflates a row only when no recycled view is handed in, caches its
 * five TextViews in a Hondler kept as the view tag, then fills name, expiry text, paper_account,
 * typename and a status label. The label's text and colour are chosen from the envelope's status
 * code, using two colours the constructor resolves once.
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

public class MyRedEnvelopeExpiredAdapter extends QLBaseAdapter<RedEnvelopeBean, PullToRefreshListView> {
    private Context context;
    /**
     * The same list object the caller passed in, not a copy, so rows always read its current
     * contents by position.
     */
    private List<RedEnvelopeBean> list;
    /**
     * The pattern keeps exactly two decimals and at least one integer digit, e.g. 3 formats as
     * "3.00" and 0.5 as "0.50".
     */
    private DecimalFormat df;
    private int redColor;
    private int grayColor;

    public MyRedEnvelopeExpiredAdapter(Context context, List<RedEnvelopeBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        df = new DecimalFormat("######0.00");
        redColor = context.getResources().getColor(R.color.dark_red);
        grayColor = context.getResources().getColor(R.color.gray);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag, so only a freshly inflated row
        // pays for the findViewById lookups.
        Hondler hondler = null;
        if (convertView == null) {
            hondler = new Hondler();
            convertView = View.inflate(context, R.layout.activity_my_red_envelopes_expired_item, null);
            hondler.title = (TextView) convertView.findViewById(R.id.item_my_red_envelops_title);
            hondler.time = (TextView) convertView.findViewById(R.id.item_my_red_envelops_time);
            hondler.account = (TextView) convertView.findViewById(R.id.item_my_red_envelops_account);
            hondler.status = (TextView) convertView.findViewById(R.id.item_my_red_envelops_status);
            hondler.typename = (TextView) convertView.findViewById(R.id.item_my_red_envelops_typename);
            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();
        }
        hondler.title.setText(list.get(position).getName());
        // The empty case sets "" explicitly because a recycled row would otherwise keep the
        // previous envelope's expiry date.
        if (!StringUtils.isEmpty(list.get(position).getEffect_time()))
            hondler.time.setText("有效期至：" + DateUtils.stampToNowDay(list.get(position).getEffect_time()));
        else
            hondler.time.setText("");
        hondler.account.setText(list.get(position).getPaper_account());
        hondler.typename.setText(list.get(position).getTypename());
        // Gray is applied before the status checks so a recycled row that was red for status 1
        // does not stay red; only status 1 switches back to red.
        hondler.status.setTextColor(grayColor);
        // Status values outside 0 to 3 set no text, so the label keeps whatever a recycled row
        // last showed, or the layout's default on a fresh row.
        if(list.get(position).getRedpaper_status()==1){
            hondler.status.setText(R.string.activity_my_red_envelope_can);
            hondler.status.setTextColor(redColor);
        }else if(list.get(position).getRedpaper_status()==2){
            hondler.status.setText(R.string.activity_my_red_envelope_after_investment);
        }else if(list.get(position).getRedpaper_status()==3){
            hondler.status.setText(R.string.activity_my_red_envelope_expired);
        }else if(list.get(position).getRedpaper_status()==0){
            hondler.status.setText(R.string.activity_my_red_envelope_not_extracted);
        }
        hondler.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;

    }

    private class Hondler {
        TextView title;
        TextView time;
        TextView account;
        TextView status;
        TextView typename;
    }

}
