/*
 * Backs a scrolling list of coupon rows. Callers push items with setDataChanged and choose a
 * ticket state with setType, and each of these calls notifyDataSetChanged so the list redraws
 * through getView. getView builds or reuses a row and caches its child views in a ViewHolder
 * stored as the view tag. It then fills the text from the CouponList item and styles the row for
 * the current state. One state field covers every row, so all rows share one style, and setType
 * must run before the first draw because a switch on a null enum throws NullPointerException.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    /**
     * Items are copied into this list with addAll, so later edits to a caller's list do not reach
     * the rows until that list is pushed again.
     */
    private final List<CouponList> currentList = new ArrayList<>();

    /**
     * Applies to every row at once; changing it restyles all visible rows on the next redraw.
     */
    private TicketType ticketType;

    public void setType(TicketType ticketType) {
        this.ticketType = ticketType;
        notifyDataSetChanged();
    }

    public void setDataChanged(List<CouponList> newData) {
        setDataChanged(newData, true);
    }

    /**
     * With isRefresh false the new items are appended after the existing ones, for example 10
     * shown plus 10 new gives 20 rows. newData must not be null, because addAll throws on null.
     */
    public void setDataChanged(List<CouponList> newData, boolean isRefresh) {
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
    public CouponList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item once the list is
        // refreshed or items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;
        CouponList couponList = getItem(position);
        int startFee, amount;
        // Only a fresh row pays for inflation and the name-based view lookups; a recycled row
        // already carries its holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_coupon_list"), null);
            holder = new ViewHolder();
            holder.leftContainer = ResHelper.findViewById(convertView, "coupon_left_container");
            holder.tvSymbol = ResHelper.findViewById(convertView, "coupon_amount_symbol");
            holder.tvAmount = ResHelper.findViewById(convertView, "xt_tv_coupon_denomination");
            holder.rightContainer = ResHelper.findViewById(convertView, "coupon_right_container");
            holder.tvUseCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            holder.tvCouponName = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            holder.tvCouponRange = ResHelper.findViewById(convertView, "xt_tv_coupon_range");
            holder.tvCouponValidity = ResHelper.findViewById(convertView, "xt_tv_coupon_validity_period");
            holder.statusView = ResHelper.findViewById(convertView, "coupon_status");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        // The amount passes through BigDecimalHelper.format and is then cut to an int, so the text
        // shows no fraction digits.
        amount = BigDecimalHelper.format(couponList.getAmount()).intValue();
        holder.tvAmount.setText(String.valueOf(amount));
        startFee = BigDecimalHelper.format(couponList.getStartFee()).intValue();
        // The start fee fills the placeholder of the xt_string_full_use template, which must
        // accept an integer argument because an int is passed.
        holder.tvUseCondition.setText(String.format(ResHelper.getString(context, "xt_string_full_use"), startFee));
        holder.tvCouponName.setText(couponList.getName());
        holder.tvCouponRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), couponList.getRange()));
        holder.tvCouponValidity.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), couponList.getEndTime()));
        // Every branch sets each styled property, including both selected states and the watermark
        // visibility, because a recycled row would otherwise keep the look of the coupon it showed
        // before.
        switch (ticketType) {
            case UNUSED:
                holder.leftContainer.setSelected(true);
                holder.tvSymbol.setTextColor(Color.parseColor("#FFF67940"));
                holder.tvAmount.setTextColor(Color.parseColor("#FFF67940"));
                holder.rightContainer.setSelected(true);
                holder.tvUseCondition.setTextColor(Color.parseColor("#FFF67940"));
                holder.tvCouponName.setTextColor(Color.WHITE);
                holder.tvCouponRange.setTextColor(Color.WHITE);
                holder.tvCouponValidity.setTextColor(Color.WHITE);
                // Unused coupons hide the watermark. USED and EXPIRED show it and differ only in
                // which watermark drawable they load.
                holder.statusView.setVisibility(View.GONE);
                break;
            case USED:
                holder.leftContainer.setSelected(false);
                holder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvAmount.setTextColor(Color.parseColor("#DEDEDE"));
                holder.rightContainer.setSelected(false);
                holder.tvUseCondition.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvCouponName.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvCouponRange.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvCouponValidity.setTextColor(Color.parseColor("#DEDEDE"));
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_use"));
                break;
            case EXPIRED:
                holder.leftContainer.setSelected(false);
                holder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvAmount.setTextColor(Color.parseColor("#DEDEDE"));
                holder.rightContainer.setSelected(false);
                holder.tvUseCondition.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvCouponName.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvCouponRange.setTextColor(Color.parseColor("#DEDEDE"));
                holder.tvCouponValidity.setTextColor(Color.parseColor("#DEDEDE"));
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_expired"));
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's child views so getView does not search the layout again when a row is
     * reused.
     */
    public static class ViewHolder {

        private RelativeLayout leftContainer;
        private TextView tvSymbol;
        private TextView tvAmount;
        private LinearLayout rightContainer;
        private TextView tvUseCondition;
        private TextView tvCouponName;
        private TextView tvCouponRange;
        private TextView tvCouponValidity;
        private ImageView statusView;
    }
}
