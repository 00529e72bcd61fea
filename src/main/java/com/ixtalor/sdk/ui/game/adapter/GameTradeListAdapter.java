/*
 * Shows a list of game trade entries in a ListView, one inflated row per entry. Row layouts and
 * child views are looked up by resource name through ResHelper. Recycled rows reuse a ViewHolder
 * kept in the view tag, so child lookups happen only once per row. setDataChanged either replaces
 * or extends the backing list and then tells the ListView to redraw.
 */
package com.ixtalor.sdk.ui.game.adapter;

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
import com.ixtalor.sdk.ui.data.model.GameTradeList;

import java.util.ArrayList;
import java.util.List;

public class GameTradeListAdapter extends BaseAdapter {

    /**
     * Backing list owned by the adapter. addAll copies element references into it, so later
     * changes to a caller's list do not reach the rows until setDataChanged runs again.
     */
    private final List<GameTradeList> currentList = new ArrayList<>();

    /**
     * Shorthand for a full replace of the current content.
     */
    public void setDataChanged(List<GameTradeList> dataChanged) {
        setDataChanged(dataChanged, true);
    }

    /**
     * With isRefresh true the list is cleared before appending; with false the new items are added
     * after the old ones, e.g. 10 rows plus 5 passed gives 15. notifyDataSetChanged makes the
     * ListView ask again for getCount and getView.
     */
    public void setDataChanged(List<GameTradeList> dataChanged, boolean isRefresh) {
        if (isRefresh) currentList.clear();
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameTradeList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final GameTradeList item = getItem(position);
        ViewHolder holder;
        // Only a new row is inflated and searched for its child views. A recycled row takes its
        // holder from the tag, so the tag set below must always be a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context,
                    "xt_item_game_trade_list"), null);
            holder.ivGameIcon = (ImageView) ResHelper.findViewById(convertView,
                    "xt_iv_game_icon");
            holder.ivTag = (ImageView) ResHelper.findViewById(convertView,
                    "xt_iv_tag");
            holder.tvGameName = (TextView) ResHelper.findViewById(convertView,
                    "xt_tv_game_name");
            holder.tvServer = (TextView) ResHelper.findViewById(convertView,
                    "xt_tv_server");
            holder.tvSynopsis = (TextView) ResHelper.findViewById(convertView,
                    "xt_tv_synopsis");
            holder.tvCumulativeConsumption = (TextView) ResHelper.findViewById(convertView,
                    "xt_tv_cumulative_consumption");
            holder.tvPrice = (TextView) ResHelper.findViewById(convertView,
                    "xt_tv_price");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bound field is written on each call because a recycled row still shows the
        // previous item's values.
        holder.tvGameName.setText(item.getGameName());
        holder.tvServer.setText(String.format("区服:%s", item.getGameServer()));
        holder.tvSynopsis.setText(String.format("简述:%s", item.getFeatures()));
        // The pay amount gets a currency-sign prefix, e.g. "128" becomes "￥128".
        holder.tvCumulativeConsumption.setText(String.format("￥%s", item.getPayAmount()));
        holder.tvPrice.setText(item.getPrice());
        // The icon is loaded through the shared image manager with the app-wide default image
        // option.
        ImageManagerImpl.with().bind(holder.ivGameIcon,
                item.getIcon(),
                ApplicationWrapper.getImageDefaultOption());
        return convertView;
    }

    /**
     * Caches a row's child views so that getView does not search for them again when a row is
     * reused.
     */
    public static class ViewHolder {
        public ImageView ivGameIcon;
        public ImageView ivTag;
        public TextView tvGameName;
        public TextView tvServer;
        public TextView tvSynopsis;
        public TextView tvCumulativeConsumption;
        public TextView tvPrice;
    }

}
