package com.ixtalor.sdk.ui.menu.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.ActiveList;

import java.util.ArrayList;
import java.util.List;

public class ActiveListAdapter extends BaseAdapter {

    private final List<ActiveList> currentList = new ArrayList<>();

    public void setDataChanged(List<ActiveList> dataChanged, boolean isRefresh) {
        if (isRefresh) currentList.clear();
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public ActiveList getItem(int position) {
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
        ActiveList bean = currentList.get(position);

        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_active_list"), null);

            holder.title = ResHelper.findViewById(convertView, "xt_active_tv_title");
            holder.desc = ResHelper.findViewById(convertView, "xt_active_tv_desc");
            holder.time = ResHelper.findViewById(convertView, "xt_active_tv_time");
            holder.status = ResHelper.findViewById(convertView, "xt_active_tv_status");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(bean.getTitle());
        holder.desc.setText(bean.getDescription());
        holder.time.setText(bean.getCreatetime());
        if (bean.getIs_read() == 1) {
            holder.title.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui4"));
            holder.status.setVisibility(View.GONE);
        } else {
            holder.title.setTextColor(ResHelper.getColor(context, "xt_color_zi_black"));
            holder.status.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 修改对应已读未读状态
     *
     * @param position 消息位置
     */
    public void setMsgReadStatus(int position) {
        if (position < currentList.size()) {
            currentList.get(position).setIs_read(1);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {

        public TextView title;
        public TextView desc;
        public TextView time;
        public TextView status;
    }
}
