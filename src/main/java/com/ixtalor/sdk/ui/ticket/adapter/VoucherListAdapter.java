/*
 * Backs a scrolling list of voucher rows and follows the same flow as the coupon list.
 * setDataChanged replaces or appends items, setType picks one ticket state for all rows, and each
 * call triggers notifyDataSetChanged so the list redraws through getView. getView inflates or
 * reuses a row and caches its child views in a ViewHolder kept in the view tag. It then fills the
 * use range, amount, balance and validity texts from the VoucherList item and restyles the row for
 * the state. setType must be called before the first draw, because switching on a null enum throws
 * NullPointerException.
 */
package com.ixtalor.sdk.ui.ticket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.VoucherList;

import java.util.ArrayList;
import java.util.List;

public class VoucherListAdapter extends BaseAdapter {

    /**
     * Holds copies of the pushed items, filled with addAll, so a caller's later edits to its own
     * list do not show until it is pushed again.
     */
    private final List<VoucherList> currentList = new ArrayList<>();

    private TicketType ticketType;

    public void setType(TicketType ticketType) {
        this.ticketType = ticketType;
        notifyDataSetChanged();
    }

    public void setDataChanged(List<VoucherList> newData) {
        setDataChanged(newData, true);
    }

    /**
     * Passing isRefresh false appends, which lets pages accumulate. For example, 20 rows plus a
     * page of 10 gives 30. A null newData makes addAll throw.
     */
    public void setDataChanged(List<VoucherList> newData, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public VoucherList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a voucher when items move or the list
        // is refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;
        VoucherList voucherList = getItem(position);
        int amount;
        // A new row is inflated without a parent and looked up by resource name once; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_voucher_list"), null);
            holder.topContainer = ResHelper.findViewById(convertView, "voucher_top_container");
            holder.tvUseRange = ResHelper.findViewById(convertView, "xt_tv_use_range");
            holder.tvSymbol = ResHelper.findViewById(convertView, "voucher_symbol");
            holder.tvVoucherAmount = ResHelper.findViewById(convertView, "voucher_amount");
            holder.tvVoucherBalance = ResHelper.findViewById(convertView, "voucher_balance");
            holder.tvVoucherValidity = ResHelper.findViewById(convertView, "xt_tv_voucher_validity_period");
            holder.statusView = ResHelper.findViewById(convertView, "voucher_status");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When TextHelper reports the game name empty, the range line falls back to the all-games
        // string; otherwise it names the game after the same use-range prefix.
        if (TextHelper.isEmpty(voucherList.getGameName())) {
            holder.tvUseRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), ResHelper.getString(context, "xt_string_all_game")));
        } else {
            holder.tvUseRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), voucherList.getGameName()));
        }
        holder.tvSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        // The big amount shows the use balance, cut to an int after format, so no fraction digits
        // appear.
        amount = BigDecimalHelper.format(voucherList.getUseBalance()).intValue();
        holder.tvVoucherAmount.setText(String.valueOf(amount));
        // The balance goes into the xt_string_recharge_voucher template as returned by getBalance,
        // without the int conversion used for the amount.
        holder.tvVoucherBalance.setText(String.format(ResHelper.getString(context, "xt_string_recharge_voucher"), voucherList.getBalance()));
        holder.tvVoucherValidity.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), voucherList.getEndTime()));
        // The voucher look switches through background drawables on the top container and the
        // validity line, not through selected states. Each branch resets every one of these so a
        // recycled row never keeps an earlier voucher's style.
        switch (ticketType) {
            case UNUSED:
                holder.topContainer.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_top_background"));
                holder.tvUseRange.setTextColor(Color.WHITE);
                holder.tvSymbol.setTextColor(Color.WHITE);
                holder.tvVoucherAmount.setTextColor(Color.WHITE);
                holder.tvVoucherBalance.setTextColor(Color.WHITE);
                holder.tvVoucherValidity.setTextColor(Color.WHITE);
                holder.tvVoucherValidity.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_down_background"));
                // USED and EXPIRED share backgrounds and text color and differ only in the
                // watermark image, while UNUSED hides the watermark.
                holder.statusView.setVisibility(View.GONE);
                break;
            case USED:
                holder.topContainer.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_top_background_expired"));
                holder.tvUseRange.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherAmount.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherBalance.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherValidity.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherValidity.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_down_background_expired"));
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_use"));
                break;
            case EXPIRED:
                holder.topContainer.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_top_background_expired"));
                holder.tvUseRange.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherAmount.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherBalance.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherValidity.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvVoucherValidity.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_down_background_expired"));
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_expired"));
                break;
        }
        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation, so rebinding a recycled row skips the
     * name-based lookups.
     */
    public static class ViewHolder {

        private LinearLayout topContainer;
        private TextView tvUseRange;
        private TextView tvSymbol;
        private TextView tvVoucherAmount;
        private TextView tvVoucherBalance;
        private TextView tvVoucherValidity;
        private ImageView statusView;
    }
}
