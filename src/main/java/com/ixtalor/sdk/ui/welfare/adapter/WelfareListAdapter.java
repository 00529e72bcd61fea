/*
 * A grid adapter that keeps its own copy of the welfare items. The fragment replaces that copy
 * through setDataChanged. getView reuses row views through a ViewHolder stored in the view's tag,
 * and binds each row's image and title on every call.
 */
package com.ixtalor.sdk.ui.welfare.adapter;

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
import com.ixtalor.sdk.ui.data.model.WelfareList;

import java.util.ArrayList;
import java.util.List;

public class WelfareListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; only the elements of the caller's list are copied in, not the list
     * object.
     */
    private final List<WelfareList> currentList = new ArrayList<>();

    public void setDataChanged(List<WelfareList> list) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        // Clearing first means each call replaces the contents instead of adding to them; a null
        // argument would make addAll throw.
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public WelfareList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final WelfareList item = getItem(position);

        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Inflating with a null parent ignores the layout params of the item layout's root.
            convertView = mInflater.inflate(ResHelper.getLayout(context, "xt_item_welfare_list"), null);
            viewHolder = new ViewHolder();
            viewHolder.welfareIcon = ResHelper.findViewById(convertView, "xt_iv_icon");
            viewHolder.welfareTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebinding happens for recycled views too, so an icon and title left from another
        // position are overwritten.
        ImageManagerImpl.with().bind(viewHolder.welfareIcon, item.getImage(), ApplicationWrapper.getImageDefaultOption());
        viewHolder.welfareTitle.setText(item.getTitle());
        return convertView;
    }

    public static class ViewHolder {
        private ImageView welfareIcon;
        private TextView welfareTitle;
    }
}
