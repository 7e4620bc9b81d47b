/*
 * Binds each MyTransactionRecordInfo to one row of the record layout in a pull-to-refresh list. A
 * row is inflated only when no recycled view is given, with its four TextViews cached in a Hondler
 * tag. The amount is signed from the record's action name, while the type, time and remark are
 * shown as they are.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.MyTransactionRecordInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.DateUtils;

import java.util.List;

public class MyTransactionRecordsAdapter extends QLBaseAdapter<MyTransactionRecordInfo, PullToRefreshListView> {
	private Context context;
	/**
	 * Held as the very list passed in, so positions index straight into the caller's data.
	 */
	private List<MyTransactionRecordInfo> list;

	public MyTransactionRecordsAdapter(Context context, List<MyTransactionRecordInfo> list){
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hondler hondler = null;
		if(convertView == null){
			hondler = new Hondler();
			convertView = View.inflate(context, R.layout.activtity_investment_record_adapter, null);
			hondler.name = (TextView)convertView.findViewById(R.id.investment_record_name);
			hondler.money = (TextView)convertView.findViewById(R.id.investment_record_money);
			hondler.time = (TextView)convertView.findViewById(R.id.investment_record_time);
			hondler.status = (TextView)convertView.findViewById(R.id.investment_record_status);
			convertView.setTag(hondler);
		}else{
			hondler = (Hondler)convertView.getTag();
		}

		hondler.name.setText(list.get(position).getType());
		// getAction_name must be non-null here since equals is called on it; e.g. money "50.00"
		// shows "+50.00" for the action "收入" and "-50.00" for any other action.
		if(list.get(position).getAction_name().equals("收入")) {
			hondler.money.setText("+"+list.get(position).getMoney());
		}else {
			hondler.money.setText("-"+list.get(position).getMoney());
		}
		// The add time goes through DateUtils.stampToNowDate before display.
		hondler.time.setText(DateUtils.stampToNowDate(list.get(position).getAddtime()));
		hondler.status.setText(list.get(position).getRemark());
		return convertView;
	}
	
	private class Hondler{
		private TextView name;
		private TextView money;
		private TextView time;
		private TextView status;
	}
	
}
