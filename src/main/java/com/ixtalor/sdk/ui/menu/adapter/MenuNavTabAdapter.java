/*
 * Adapts a list of menu tab entries to a list-style view, each row showing an icon, a title, a
 * selected state and an optional badge. Callers replace the whole list with setDataChanged, then
 * flip per-entry flags with setNavTabSelected or setBadgeView. Those flags live on the shared
 * entry objects, so changes are visible to anyone holding the same entries. Each mutator calls
 * notifyDataSetChanged, which makes the host view rebind rows through getView.
 */
package com.ixtalor.sdk.ui.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.menu.callback.OnMenuFragmentCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The row layout and its child views are found by resource name through ResHelper, not by
 * generated ids.
 */
public class MenuNavTabAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and never replaced, only cleared and refilled, so references to the
     * list object stay valid.
     */
    private final List<OnMenuFragmentCallback> currentList = new ArrayList<>();

    public void setDataChanged(OnMenuFragmentCallback... list) {
        // Varargs convenience that wraps the entries in a fixed-size list and runs no follow-up
        // callback.
        setDataChanged(Arrays.asList(list), null);
    }

    /**
     * Replaces all entries in place. The callback runs synchronously after notifyDataSetChanged,
     * so it sees the new count and items.
     */
    public void setDataChanged(List<OnMenuFragmentCallback> dataChanged, Runnable callback) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Marks exactly the entry at position as selected and clears all others; for three entries and
     * position 1 the flags become false, true, false. An out-of-range position such as -1 leaves
     * every entry unselected.
     */
    public void setNavTabSelected(int position) {
        if (currentList.isEmpty())
            return;
        for (int i = 0; i < currentList.size(); i++) {
            currentList.get(i).isSelected = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the entry at position and leaves other badges as they were. An out-of-range
     * position changes nothing but still triggers a rebind.
     */
    public void setBadgeView(int position, boolean isShow) {
        if (currentList.isEmpty())
            return;
        for (int i = 0; i < currentList.size(); i++) {
            if(i == position) {
                currentList.get(i).isShowBadgeView = isShow;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OnMenuFragmentCallback getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across setDataChanged calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OnMenuFragmentCallback item = getItem(position);
        final Context context = parent.getContext();
        ViewHolder holder;
        // Standard view-holder reuse: child lookups happen once per inflated row and are cached in
        // the view's tag.
        if (convertView == null) {
            LayoutInflater inflate = LayoutInflater.from(context);
            convertView = inflate.inflate(ResHelper.getLayout(context, "xt_item_nav_menu_tab"), null);
            holder = new ViewHolder();
            holder.badgeView = ResHelper.findViewById(convertView, "menu_tab_badge");
            holder.iconView = ResHelper.findViewById(convertView, "menu_tab_icon");
            holder.titleView = ResHelper.findViewById(convertView, "menu_tab_title");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because a recycled row still shows the previous
        // entry's icon, title, selection and badge.
        holder.iconView.setImageDrawable(item.createTabIcon());
        holder.titleView.setText(item.createTitle());
        holder.iconView.setSelected(item.isSelected);
        holder.titleView.setSelected(item.isSelected);
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
        holder.badgeView.setVisibility(item.isShowBadgeView ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {

        private View badgeView;

        private ImageView iconView;

        private TextView titleView;
    }
}
