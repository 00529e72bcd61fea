/*
 * Feeds a list of vouchers to a payment screen and renders each one as a row showing the remaining
 * balance and a check icon, highlighted when chosen. The adapter keeps its own list of voucher
 * models. setData and addData fill it, setVoucherSelectStatus toggles one choice,
 * resetSelectStatus and clear undo state, and getSelected reports the current pick. All selection
 * state sits in the models' selected flags, and every mutator calls notifyDataSetChanged so the
 * attached list redraws from them.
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

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;

import java.util.ArrayList;
import java.util.List;

public class OrderPayVoucherAdapter extends BaseAdapter {

    /**
     * Holds references to the caller's voucher objects, so flag changes made here are visible to
     * anyone else holding them.
     */
    private final List<GameRechargeUseVoucher> currentList = new ArrayList<>();

    /**
     * Drops the old items before copying in the new ones; selected flags on the incoming vouchers
     * are left untouched.
     */
    public void setData(List<GameRechargeUseVoucher> vList) {
        if (!currentList.isEmpty()) currentList.clear();
        currentList.addAll(vList);
        notifyDataSetChanged();
    }

    public void addData(List<GameRechargeUseVoucher> voucherList) {
        currentList.addAll(voucherList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameRechargeUseVoucher getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list indexes, so they shift whenever the list is replaced or grown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GameRechargeUseVoucher item = currentList.get(position);
        ViewHolder holder;
        // Fresh rows are inflated without a parent and get a holder in their tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_order_voucher"), null);
            holder.xt_root_layout = (RelativeLayout) ResHelper.findViewById(convertView, "xt_root_layout");
            holder.xt_text_view = (TextView) ResHelper.findViewById(convertView, "xt_text_view");
            holder.xt_tv_voucher_name = (TextView) ResHelper.findViewById(convertView, "xt_tv_voucher_name");
            holder.xt_iv_check_tag = (ImageView) ResHelper.findViewById(convertView, "xt_iv_check_tag");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label and the name change color together. Each branch resets all three views because
        // recycled rows keep the last voucher's look.
        boolean isSelected = item.isSelected();
        if (isSelected) {
            holder.xt_text_view.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            holder.xt_tv_voucher_name.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
        } else {
            holder.xt_text_view.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            holder.xt_tv_voucher_name.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
        }
        // The row text is the surplus balance followed by a fixed suffix, so a balance of 5
        // renders as "5元代金券".
        holder.xt_tv_voucher_name.setText(String.format("%s元代金券", item.getSurplusBalance()));
        return convertView;
    }

    /**
     * Selects at most one voucher: choosing an unselected one selects it alone, and choosing the
     * selected one leaves none. For two vouchers with the first selected, position 1 yields false,
     * true; position 1 again yields false, false.
     */
    public void setVoucherSelectStatus(int position, Runnable runnable) {
        if (currentList.isEmpty()) {
            return;
        }
        // Positions at or past the size skip the update, yet the refresh and the runnable still
        // run.
        if (currentList.size() > position) {
            for (int i = 0; i < currentList.size(); i++) {
                // Since the item at position is read on each pass, items before and after position
                // end up the same way.
                if (currentList.get(position).isSelected()) {
                    currentList.get(i).setSelected(false);
                } else {
                    currentList.get(i).setSelected(i == position);
                }
            }
        }
        notifyDataSetChanged();
        // Runs only after the new flags are set and the list has been told to redraw.
        if (runnable != null) runnable.run();
    }

    /**
     * Linear scan for the first flagged voucher; returns null when none is flagged or the list is
     * empty.
     */
    public GameRechargeUseVoucher getSelected() {
        if (currentList.isEmpty()) {
            return null;
        }
        for (GameRechargeUseVoucher item : currentList) {
            if (item.isSelected()) return item;
        }
        return null;
    }

    public void clear() {
        if (!currentList.isEmpty()) currentList.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears every flag without removing items, unlike clear; the refresh runs even on an empty
     * list.
     */
    public void resetSelectStatus() {
        for (int i = 0; i < currentList.size(); i++) {
            currentList.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }


    /**
     * Per-row view cache, filled in getView and read back from the row's tag.
     */
    public static class ViewHolder {

        public RelativeLayout xt_root_layout;
        public TextView xt_text_view;
        public TextView xt_tv_voucher_name;
        public ImageView xt_iv_check_tag;

    }

}
