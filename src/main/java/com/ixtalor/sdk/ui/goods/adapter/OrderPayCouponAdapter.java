/*
 * Backs a list of coupons on an order payment screen, keeping its own list of coupon models and
 * turning each into a row with a name and a check icon. setData replaces the list and addData
 * appends to it, and both refresh the list view. setCouponSelectStatus toggles which single coupon
 * is chosen, and getSelected reads that choice back. Selection lives only in the models' selected
 * flags, so the rows and getSelected read the same state.
 */
package com.ixtalor.sdk.ui.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;

import java.util.ArrayList;
import java.util.List;

public class OrderPayCouponAdapter extends BaseAdapter {

    /**
     * Holds references to the caller's coupon objects but never the caller's list, so selection
     * changes made here also show up in those objects.
     */
    private final List<GameRechargeUseCoupon> currentList = new ArrayList<>();

    /**
     * Replaces the whole list; selected flags already set on the incoming coupons are kept as they
     * are.
     */
    public void setData(List<GameRechargeUseCoupon> couponList) {
        currentList.clear();
        currentList.addAll(couponList);
        notifyDataSetChanged();
    }

    public void addData(List<GameRechargeUseCoupon> couponList) {
        currentList.addAll(couponList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameRechargeUseCoupon getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift whenever setData or addData changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GameRechargeUseCoupon item = currentList.get(position);
        ViewHolder holder;
        // A null convertView means a fresh row: it is inflated, its children are found once, and
        // they are stored in the tag so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_order_coupon"), null);
            holder.xt_root_layout = (RelativeLayout) ResHelper.findViewById(convertView, "xt_root_layout");
            holder.xt_tv_coupon_name = (TextView) ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            holder.xt_iv_check_tag = (ImageView) ResHelper.findViewById(convertView, "xt_iv_check_tag");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the color and the icon because a recycled row still shows whatever the
        // previous coupon left on it.
        boolean isSelected = item.isSelected();
        if (isSelected) {
            holder.xt_tv_coupon_name.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
        } else {
            holder.xt_tv_coupon_name.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
        }
        holder.xt_tv_coupon_name.setText(item.getName());
        return convertView;
    }

    public void setCouponSelectStatus(int position) {
        setCouponSelectStatus(position, null);
    }

    /**
     * Toggles the chosen coupon: picking an unselected one makes it the only selected item, and
     * picking the selected one clears all of them. With three coupons and none selected, position
     * 1 gives false, true, false; calling again with 1 gives false, false, false.
     */
    public void setCouponSelectStatus(int position, Runnable callback) {
        LogHelper.e("选择优惠券" + position);
        if (currentList.isEmpty()) {
            return;
        }
        // A position at or beyond the size changes nothing, but the list is still refreshed and
        // the callback still runs.
        if (currentList.size() > position) {
            for (int i = 0; i < currentList.size(); i++) {
                // This is re-read on every pass. Once the else branch selects position, later
                // items see it as selected and are set false, which they would be anyway.
                if (currentList.get(position).isSelected()) {
                    currentList.get(i).setSelected(false);
                } else {
                    currentList.get(i).setSelected(i == position);
                }
            }
        }
        notifyDataSetChanged();
        // Runs after the flags are updated, so the callback can read the new choice through
        // getSelected.
        if (callback != null) callback.run();
    }

    /**
     * Returns the first coupon flagged as selected, or null when the list is empty or nothing is
     * selected.
     */
    public GameRechargeUseCoupon getSelected() {
        if (currentList.isEmpty()) {
            return null;
        }
        for (GameRechargeUseCoupon item : currentList) {
            if (item.isSelected()) return item;
        }
        return null;
    }

    /**
     * Empties the list and refreshes, even when it was already empty.
     */
    public void clear() {
        if (!currentList.isEmpty()) currentList.clear();
        notifyDataSetChanged();
    }


    /**
     * Child views of one row, found once at inflation and reused while the row is recycled.
     */
    public static class ViewHolder {

        public RelativeLayout xt_root_layout;
        public TextView xt_tv_coupon_name;
        public ImageView xt_iv_check_tag;

    }

}
