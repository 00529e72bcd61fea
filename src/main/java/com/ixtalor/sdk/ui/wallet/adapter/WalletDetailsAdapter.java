package com.ixtalor.sdk.ui.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {

    private final List<WalletRecordList> currentList = new ArrayList<>();

    public void setDataChanged(List<WalletRecordList> dataChanged, boolean isRefresh) {
        if (isRefresh) currentList.clear();
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public WalletRecordList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Context context = parent.getContext();
        WalletRecordList record = currentList.get(position);

        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_wallet_record"), null);

            holder.title = ResHelper.findViewById(convertView, "xt_tv_title");
            holder.money = ResHelper.findViewById(convertView, "xt_tv_amount");
            holder.time = ResHelper.findViewById(convertView, "xt_tv_time");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(record.getTitle());
        holder.money.setText(record.getMoney());
        holder.time.setText(record.getCreateTime());
        return convertView;
    }

    public static class ViewHolder {

        public TextView title;
        public TextView money;
        public TextView time;
    }
}
