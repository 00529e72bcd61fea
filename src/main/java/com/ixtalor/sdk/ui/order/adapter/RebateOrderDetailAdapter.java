/*
 * Backs a rebate order detail list of title and description pairs, replacing all rows on each
 * update. A per-row flag only shows or hides the copy view; no click handling is attached here.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;

import java.util.ArrayList;
import java.util.List;

public class RebateOrderDetailAdapter extends BaseAdapter {
    private final List<OrderDetailItemText> currentList = new ArrayList<>();

    /**
     * Always replaces the whole list, so callers pass the complete set of detail rows each time.
     */
    public void setDataChanged(List<OrderDetailItemText> dataChanged) {
        currentList.clear();
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OrderDetailItemText getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        OrderDetailItemText data = getItem(position);
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag for recycled rows.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(ResHelper.getLayout(context, "xt_item_rebate_order_detail"), null);

            holder = new ViewHolder();
            holder.titleView = ResHelper.findViewById(convertView, "order_detail_title");
            holder.contentView = ResHelper.findViewById(convertView, "order_detail_text");
            holder.copyView = ResHelper.findViewById(convertView, "order_detail_copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(data.getTitle());
        holder.contentView.setText(data.getDescription());
        // Visibility is set on every bind so a recycled row that showed the copy view hides it
        // when the new item does not want it.
        holder.copyView.setVisibility(data.isShowCopy() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView copyView;
    }
}
