/*
 * Shows a list of gift entries, each row with a game icon, gift name, activation key and
 * end-of-validity text, plus a copy button for the key. Callers push data through setDataChanged,
 * which either replaces or appends to the one backing list that getCount, getItem and getView all
 * read. getView reuses recycled rows by keeping their looked-up child views in a MyGiftHolder
 * stored as the row's tag, then binds the entry at that position.
 */
package com.ixtalor.sdk.ui.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.GiftBean;

import java.util.ArrayList;
import java.util.List;

public class MyGiftBeUsedAdapter extends BaseAdapter {
    private final List<GiftBean> currentList = new ArrayList<>();

    /**
     * Shorthand for a full replace: the list is cleared before the new entries are added.
     */
    public void setDataChanged(List<GiftBean> totalList) {
        setDataChanged(totalList, true);
    }

    /**
     * With isRefresh false the entries are appended, e.g. 10 shown plus a page of 10 gives 20; a
     * null totalList fails in addAll.
     */
    public void setDataChanged(List<GiftBean> totalList, boolean isRefresh) {
        if (isRefresh) currentList.clear();
        currentList.addAll(totalList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final GiftBean giftBean = currentList.get(position);
        MyGiftHolder holder;
        // A new row is inflated and its child views found by resource name only once; recycled
        // rows get their holder back from the tag.
        if (convertView == null) {
            holder = new MyGiftHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_adapter_my_gift_be_used"), null);
            holder.ivGameIcon = convertView.findViewById(ResHelper.getId(context, "xt_iv_game_icon"));
            holder.tvGiftName = convertView.findViewById(ResHelper.getId(context, "xt_tv_gift_name"));
            holder.tvactivationCode = convertView.findViewById(ResHelper.getId(context, "xt_tv_activation_code"));
            holder.tvValidPeriod = convertView.findViewById(ResHelper.getId(context, "xt_tv_valid_period"));
            holder.tvCopy = convertView.findViewById(ResHelper.getId(context, "xt_tv_copy"));
            convertView.setTag(holder);
        } else {
            holder = (MyGiftHolder) convertView.getTag();
        }
        holder.tvGiftName.setText(giftBean.getName());
        holder.tvactivationCode.setText(giftBean.getKey());
        // Every field is reassigned on each call because a recycled row still shows the previous
        // entry's values.
        ImageManagerImpl.with().bind(holder.ivGameIcon, giftBean.getGame_icon(), ApplicationWrapper.getImageDefaultOption());
        // The label resource and the end time are joined with nothing between them.
        holder.tvValidPeriod.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), giftBean.getEndtime()));
        // The listener is replaced on every bind so that a recycled row copies the key of its
        // current entry, not the one it was first built for.
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(giftBean.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        // Shown from the Runnable given to TextHelper.plainText with the fixed
                        // success message.
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Caches the five child views of one row so they are not looked up again on reuse.
     */
    public static class MyGiftHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvactivationCode;
        public TextView tvValidPeriod;
        public TextView tvCopy;
    }
}
