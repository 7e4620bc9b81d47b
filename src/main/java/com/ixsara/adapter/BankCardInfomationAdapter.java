/*
 * Lists a user's bank cards, each with the bank name, the last four characters of the card id, a
 * logo and a default marker, and lets the user delete any card that is not the default. Tapping
 * delete opens a confirm dialog. Confirming sends a remove request with the user id and card id,
 * and a "success" result removes the row from the list and refreshes it. A progress dialog is
 * created on first use and shown while each request runs.
 */
package com.ixsara.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.activity.BankCardInfomationActivity;
import com.ixsara.base.QLBaseAdapter;
import com.ixsara.bean.BankCardInfomationInfo;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.CustomDialog;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardInfomationAdapter extends QLBaseAdapter<BankCardInfomationInfo, PullToRefreshListView> {

    private CustomDialog dialog;
    private BankCardInfomationActivity context;
    /**
     * Shared Universal Image Loader instance that loads the bank logos from their full URLs.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Kept so rows can be read by position and a deleted card can be removed in place.
     */
    private List<BankCardInfomationInfo> list;
    private ProgressDialogBar mProgressBar;

    public BankCardInfomationAdapter(BankCardInfomationActivity context, List<BankCardInfomationInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Hondler hondler;
        // A row's widgets are looked up only when it is first inflated; recycled rows reuse the
        // Hondler stored in the view tag.
        if (view == null) {
            hondler = new Hondler();
            view = View.inflate(context, R.layout.activity_bank_card_infomation_adapter, null);
            hondler.name = (TextView) view.findViewById(R.id.bank_card_information_name);
            hondler.card_number = (TextView) view.findViewById(R.id.bank_card_information_card_number);
            hondler.logo = (ImageView) view.findViewById(R.id.bank_card_information_logo);
            hondler.status = (TextView) view.findViewById(R.id.bank_card_information_status);
            hondler.delete = (TextView) view.findViewById(R.id.bank_card_information_delete);
            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        hondler.name.setText(list.get(i).getBank_name());
        String card_number = list.get(i).getCard_id();
        if (!StringUtils.isEmpty(card_number)) {
            // Only the last four characters are shown, so "6222020200112233" appears as "2233".
            hondler.card_number.setText(card_number.substring(card_number.length() - 4, card_number.length()));
        }
        imageLoader.displayImage(list.get(i).getBank_full_url(), hondler.logo);
        // Delete is hidden first and shown again only for non-default cards, so a recycled row
        // never keeps the button state of another card.
        hondler.delete.setVisibility(View.GONE);
        // An is_default value of 1 marks the default card, which gets the default label and no
        // delete button; any other value clears the label and shows delete.
        if (list.get(i).getIs_default() == 1) {
            hondler.status.setText(R.string.activity_bank_card_information_default);
            hondler.delete.setVisibility(View.GONE);
        } else {
            hondler.status.setText("");
            hondler.delete.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind so that it carries this row's current position.
        hondler.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(i);
            }
        });
        return view;
    }

    /**
     * The dialog is kept in a field so the click handler can dismiss it. The confirm button
     * dismisses it and then starts the delete; cancel only dismisses it.
     */
    private void showDeleteDialog(final int position) {
        dialog = new CustomDialog(context, context.getString(R.string.more_fragment_tip),
                context.getString(R.string.activity_security_settings_delete),
                context.getString(R.string.more_fragment_cancel),
                context.getString(R.string.more_fragment_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.confirm_btn == v.getId()) {
                    dialog.dismiss();
                    deleteCard(position);
                } else if (R.id.cancel_btn == v.getId()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void deleteCard(final int position) {
        // A TreeMap keeps the request parameters ordered by key before CreateCode builds the URL
        // from them.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "trust");
        map.put("q", "remove_user_bank");
        map.put("method", "post");
        map.put("user_id", UserConfig.getInstance().getUserId(context));
        // The card id is read from the position captured when delete was tapped, at the moment the
        // request is built.
        map.put("card_id", list.get(position).getCard_id());
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // The failure text passed to the handler is shown to the user as a toast.
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    JSONObject jo = new JSONObject(content);
                    String result = jo.optString("result");
                    // Only a "success" result removes the row; any other result, or a body that
                    // fails to parse, leaves the list unchanged. optString returns an empty string
                    // for a missing key, so equals is never called on null.
                    if (result.equals("success")) {
                        ToastUtil.show(R.string.activity_security_settings_delete_sucess);
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After the local handling, control passes to the handler's two-argument
                // onSuccess, whether or not parsing succeeded.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                // The progress dialog is created on the first request and reused for later
                // deletes.
                if (mProgressBar == null)
                    mProgressBar = ProgressDialogBar.createDialog(context);
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                // Hides the progress dialog that onStart showed.
                mProgressBar.dismiss();
                super.onFinish(url);
            }
        });
    }

    /**
     * Caches the row's widgets so getView can rebind a recycled row without looking them up again.
     */
    private class Hondler {

        /**
         * 卡的Logo
         */
        ImageView logo;
        /**
         * 卡名称
         */
        TextView name;
        /**
         * 卡号
         */
        TextView card_number;
        /**
         * 是否是默认卡
         */
        TextView status;
        /**
         * 删除银行卡按钮
         */
        TextView delete;
    }
}
