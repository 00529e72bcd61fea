package com.ixtalor.sdk.ui.wallet.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 钱包明细筛选类型, first为显示文字, second为请求参数code
 */
public class WalletRecordTypeAdapter extends BaseAdapter {

    private final List<Pair<String, String>> currentList = Arrays.asList(
            Pair.create("全部", "all"),
            Pair.create("充值", "recharge"),
            Pair.create("消费", "consume"));

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_wallet_record_type"), null);
        }
        TextView tvType = ResHelper.findViewById(convertView, "xt_tv_wallet_type");
        tvType.setText(getItem(position).first);
        return convertView;
    }
}
