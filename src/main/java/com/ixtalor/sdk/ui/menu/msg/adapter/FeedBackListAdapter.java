/*
 * Backs a list view of feedback entries. Callers push items through setDataChanged, which either
 * replaces or extends the one internal list, and getView binds each entry's message, creation time
 * and a replied/unreplied badge. Row views are reused through a ViewHolder kept in each row's tag.
 * setMsgReadStatus changes the read flag of one entry in that same list and refreshes the view.
 */
package com.ixtalor.sdk.ui.menu.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.FeedBackList;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {

    /**
     * Sole data source for getCount, getItem and getView. addAll copies the caller's elements into
     * it, so later changes to the caller's list object do not show here, though the item objects
     * themselves are shared.
     */
    private final List<FeedBackList> currentList = new ArrayList<>();

    /**
     * Replace mode: same as passing isRefresh true, so the previous contents are dropped.
     */
    public void setDataChanged(List<FeedBackList> dataChanged) {
        setDataChanged(dataChanged, true);
    }

    public void setDataChanged(List<FeedBackList> dataChanged, boolean isRefresh) {
        // With isRefresh false the new items go after the existing ones: 10 shown plus a page of
        // 10 gives 20 rows. An empty argument with refresh true leaves the list empty.
        if (isRefresh) currentList.clear();
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public FeedBackList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not an entry, and changes when a
        // refresh reorders or replaces items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Context context = parent.getContext();
        FeedBackList feedBackBean = currentList.get(position);

        // A row is inflated and its three views are looked up only the first time; a recycled row
        // gets its holder back from the tag set below.
        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // No parent is passed, so the root layout params from the row layout are not applied
            // at inflation.
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_feedback_list"), null);

            holder.message = ResHelper.findViewById(convertView, "xt_feedback_tv_message");
            holder.status = ResHelper.findViewById(convertView, "xt_feedback_tv_status");
            holder.time = ResHelper.findViewById(convertView, "xt_feedback_tv_time");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.message.setText(feedBackBean.getMessage());
        holder.time.setText(feedBackBean.getCreatetime());
        // Status 1 counts as replied: grey message text and the replied badge. Any other value, 0
        // included, gets black text and the unreplied badge. Both branches set colour, text and
        // background, so a recycled row never keeps the last entry's styling.
        if (feedBackBean.getStatus() == 1) {
            holder.message.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui4"));
            holder.status.setText("已回复");
            holder.status.setBackgroundResource(ResHelper.getDrawable(context, "xt_feedback_reply"));
        } else {
            holder.message.setTextColor(ResHelper.getColor(context, "xt_color_zi_black"));
            holder.status.setText("未回复");
            holder.status.setBackgroundResource(ResHelper.getDrawable(context, "xt_feedback_unreply"));
        }

        return convertView;
    }

    /**
     * 修改对应已读未读状态
     *
     * @param position 消息位置
     */
    public void setMsgReadStatus(int position) {
        if (currentList.isEmpty()) {
            return;
        }
        // Only the entry whose index equals position is marked. A position outside the list
        // matches nothing and changes no entry, yet the refresh below still runs. An empty list
        // returns before reaching it.
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setIs_read(1);
            }
        }

        notifyDataSetChanged();
    }

    public static class ViewHolder {

        public TextView message;
        public TextView status;
        public TextView time;
    }
}
