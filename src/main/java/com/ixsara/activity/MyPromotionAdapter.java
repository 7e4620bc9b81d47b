/*
 * Turns each MyPromotionInfo in the list it shares with MyPromotionActivity into a row showing its
 * username and a date text, reusing recycled rows through a holder kept in each view's tag.
 */
package com.ixsara.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.MyPromotionInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.DateUtils;

import java.util.List;

public class MyPromotionAdapter extends QLBaseAdapter<MyPromotionInfo, PullToRefreshListView> {

    private Context context;
    /**
     * This is the same list instance the activity fills, so each getView call reads the current
     * data.
     */
    private List<MyPromotionInfo> list;

    public MyPromotionAdapter(Context context, List<MyPromotionInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        Hondler hondler = null;
        // A row is inflated only when ListView has none to recycle; otherwise the tag returns the
        // two TextViews without another findViewById.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_my_promotion_item, null);
            hondler.name = (TextView) view.findViewById(R.id.activity_my_promotion_item_name);
            hondler.time = (TextView) view.findViewById(R.id.activity_my_promotion_item_time);
            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }

        hondler.name.setText(list.get(i).getUsername());
        // addtime is passed as-is to DateUtils.stampToNowDay for display.
        hondler.time.setText(DateUtils.stampToNowDay(list.get(i).getAddtime()));
        return view;
    }

    /**
     * The holder is stored as each row's tag.
     */
    public class Hondler {
        TextView name;
        TextView time;
    }

}
