/*
 * Binds a list of discount coupons to rows that show the amount, threshold, name, range, expiry,
 * an optional activity time and a claim button. Callers fill the backing list through
 * setDataChanged, either replacing or appending. Each tap on a row's status button hands the row
 * position and its item to the registered callback. After a claim, setDiscountReceiveStatus marks
 * that position as received and redraws, so the button switches to its received style.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.GameDiscountList;

import java.util.ArrayList;
import java.util.List;

public class GameDiscountListAdapter extends BaseAdapter {

    /**
     * Optional listener for status-button taps; when it is null, taps do nothing.
     */
    private Callback.Callable<Pair<Integer, GameDiscountList>> callback;

    public void setOnReceiveDiscountCallback(Callback.Callable<Pair<Integer, GameDiscountList>> callback) {
        this.callback = callback;
    }

    public void setDataChanged(List<GameDiscountList> dataChanged) {
        setDataChanged(dataChanged, true);
    }

    /**
     * With isRefresh true the list is replaced, and with false the new items are appended, as for
     * paging. A null list makes addAll throw.
     */
    public void setDataChanged(List<GameDiscountList> dataChanged, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    /**
     * Only this adapter changes the list. Callers see items only through getItem.
     */
    private final List<GameDiscountList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameDiscountList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a different item after a refresh or reorder.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final GameDiscountList item = getItem(position);
        ViewHolder holder;
        // New rows look up their views once and store them in the tag. Recycled rows reuse those
        // lookups instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The row is inflated with no parent, so the root's layout params from the XML are not
            // applied.
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_game_discount"), null);
            holder.tvDiscountDenomination = ResHelper.findViewById(convertView, "xt_tv_discount_denomination");
            holder.tvUseCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            holder.tvStatus = ResHelper.findViewById(convertView, "xt_tv_status");
            holder.tvDiscountName = ResHelper.findViewById(convertView, "xt_tv_discount_name");
            holder.tvDiscountRange = ResHelper.findViewById(convertView, "xt_tv_discount_range");
            holder.activityTime = ResHelper.findViewById(convertView, "xt_tv_activity_time");
            holder.activityTimeLine = ResHelper.findViewById(convertView, "xt_tv_activity_time_line");
            holder.tvDiscountValidityPeriod = ResHelper.findViewById(convertView, "xt_tv_discount_validity_period");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // intValue drops any fraction left after format, so an amount of 10.5 displays as 10.
        int discountNum = BigDecimalHelper.format(item.getAmount()).intValue();
        holder.tvDiscountDenomination.setText(String.valueOf(discountNum));

        // Only 0 counts as unclaimed. Any other value shows the received style.
        if (item.getIsReceive() == 0) {
            holder.tvStatus.setTextColor(Color.WHITE);
            holder.tvStatus.setBackgroundResource(ResHelper.getDrawable(context, "xt_btn_rectangle_orange_shape"));
            holder.tvStatus.setText(ResHelper.getString(context, "xt_string_receive_now"));
        } else {
            holder.tvStatus.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
            holder.tvStatus.setBackgroundResource(ResHelper.getDrawable(context, "xt_btn_rectangle_orange_ring_shape"));
            holder.tvStatus.setText(ResHelper.getString(context, "xt_string_received"));
        }
        int useConditionNum = BigDecimalHelper.format(item.getThreshold()).intValue();
        holder.tvUseCondition.setText(String.format(ResHelper.getString(context, "xt_string_full_use"), useConditionNum));
        holder.tvDiscountName.setText(item.getName());
        holder.tvDiscountRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), item.getRange()));
        holder.tvDiscountValidityPeriod.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), item.getEndTime()));
        // An empty time limit hides both the text and its separator line, though the text is still
        // set.
        int visibility = TextHelper.isNotEmpty(item.getTimeLimit()) ? View.VISIBLE : View.GONE;
        holder.activityTime.setVisibility(visibility);
        holder.activityTimeLine.setVisibility(visibility);
        holder.activityTime.setText(String.format("活动时间:%s", item.getTimeLimit()));
        // The listener is replaced on every bind, so a recycled view reports its current position
        // and item, not stale ones.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call(Pair.create(position, item));
                }
            }
        });
        return convertView;
    }

    /**
     * Sets isReceive to 1 only on the item whose index equals position, then redraws the list.
     */
    public void setDiscountReceiveStatus(int position) {
        if (currentList.isEmpty() || currentList.size() < position)
            return;
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setIsReceive(1);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the row's views. It is stored as the row view's tag.
     */
    public static class ViewHolder {
        public TextView tvDiscountDenomination;
        public TextView tvUseCondition;
        public TextView tvStatus;
        public TextView tvDiscountName;
        public TextView tvDiscountRange;
        public TextView tvDiscountValidityPeriod;
        public TextView activityTime;
        public View activityTimeLine;
    }
}
