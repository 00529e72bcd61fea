/*
 * Backs the recharge order list with an in-memory list that can be replaced or appended to. Each
 * row shows order number, trimmed creation time, goods name, a status label with matching colors
 * and the amount with a leading minus sign; tapping the order number copies it and shows a toast
 * when the copy finishes.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.OrderList;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private final List<OrderList> currentList = new ArrayList<>();

    /**
     * With isRefresh true the rows are replaced, otherwise the new page is added after the
     * existing ones; the list view is notified either way.
     */
    public void setDataChanged(List<OrderList> dataChanged, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OrderList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderList item = getItem(position);
        ViewHolder viewHolder;
        Context context = parent.getContext();
        // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows reuse
        // that holder and are fully rebound below.
        if (convertView == null) {
            viewHolder = new OrderListAdapter.ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(ResHelper.getLayout(context, "xt_item_order_list"), null);

            viewHolder.orderId = ResHelper.findViewById(convertView, "xt_tv_spend_order_id");
            viewHolder.orderCreateTime = ResHelper.findViewById(convertView, "xt_tv_spend_order_create_time");
            viewHolder.orderCommName = ResHelper.findViewById(convertView, "xt_tv_spend_order_comm_name");

            viewHolder.orderStates = ResHelper.findViewById(convertView, "xt_tv_spend_order_status");
            viewHolder.orderAmount = ResHelper.findViewById(convertView, "xt_tv_spend_order_amount");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderListAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.orderId.setText(String.format("订单号：%s", item.getOrderNumber()));
        // Drops the last three characters of the time string, so a value ending in 10:20:30 is
        // shown ending in 10:20.
        viewHolder.orderCreateTime.setText(item.getCreateTime().substring(0, item.getCreateTime().length() - 3));
        viewHolder.orderCommName.setText(String.format("购买游戏内%s商品", item.getOrderGoodsName()));


        // Statuses 0 and 2 color both label and amount with the accent color; 1 and 4 use the two
        // grey colors.
        switch (item.getStatus()) {
            case 0:
                viewHolder.orderStates.setText("待支付");
                viewHolder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                viewHolder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 1:
                viewHolder.orderStates.setText("交易成功");
                viewHolder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                viewHolder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            case 2:
                viewHolder.orderStates.setText("交易失败");
                viewHolder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                viewHolder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 4:
                viewHolder.orderStates.setText("交易关闭");
                viewHolder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                viewHolder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
        }

        viewHolder.orderAmount.setText(String.format("-%s", item.getOrderAmount()));
        // A new listener is set on each bind so the copied value belongs to the row currently
        // shown, not the one the recycled view held before.
        viewHolder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(item.getOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStates;
        public TextView orderAmount;
    }
}
