/*
 * Lists secondary accounts, each with two independent flags: a selection flag shown by the row's
 * background and text color, and a default flag shown by an icon. Tapping a row toggles its
 * selection and clears every other item's selection. Tapping the default icon only passes the item
 * to the registered callback; the default flags change only when setDefaultSecondaryAccount is
 * called. getSelectedAccount reads the selection back from the same list.
 */
package com.ixtalor.sdk.ui.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.Collections;
import java.util.List;

public class SecondaryAccountAdapter extends BaseAdapter {
    /**
     * Starts as an empty immutable list so the adapter can be queried before data arrives;
     * setDataChanged stores the caller's list itself, so flag changes made here affect the
     * caller's items.
     */
    private List<SecondaryAccount> currentList = Collections.emptyList();
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;

    public void setOnSetDefaultAccountCallback(Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback) {
        this.onSetDefaultAccountCallback = onSetDefaultAccountCallback;
    }

    public void setDataChanged(List<SecondaryAccount> currentList) {
        this.currentList = currentList;
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose selected flag is set, or null when none is selected.
     */
    public SecondaryAccount getSelectedAccount() {
        for (SecondaryAccount data : currentList) {
            if (data.isSelected()) {
                return data;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return currentList == null ? 0 : currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final SecondaryAccount item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_secondary_account_list"), null);
            holder = new ViewHolder();
            holder.rootLayout = (RelativeLayout) ResHelper.findViewById(convertView, "xt_root_layout");
            holder.tvSmallAccount = (TextView) ResHelper.findViewById(convertView, "xt_tv_small_account");
            holder.ivDefault = (ImageView) ResHelper.findViewById(convertView, "xt_iv_default");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvSmallAccount.setText(item.getNickname());
        // Only the value 1 shows the checked icon; any other value shows the normal icon.
        if (item.getIsDefault() == 1) {
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_checke"));
        } else {
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context, "xt_smail_normal"));
        }
        ViewHelper.setSingleClick(holder.ivDefault, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered callback, tapping the icon does nothing.
                if (onSetDefaultAccountCallback != null) {
                    onSetDefaultAccountCallback.call(item);
                }
            }
        });
        // Captured at bind time, so a tap toggles the state the row was drawn with; the refresh
        // then redraws every row with the new flags.
        final boolean isSelected = item.isSelected();
        if (isSelected) {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context, "xt_small_select_bg_select"));
            holder.tvSmallAccount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
        } else {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context, "xt_small_select_bg_normal"));
            holder.tvSmallAccount.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, tapping the selected row at position 2 clears all flags, leaving
                // nothing selected, while tapping an unselected row selects only that row.
                for (int i = 0; i < currentList.size(); i++) {
                    if (i == position) {
                        SecondaryAccount account = currentList.get(i);
                        account.setSelected(!isSelected);
                    } else {
                        SecondaryAccount account = currentList.get(i);
                        account.setSelected(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Items are matched by uid, and isDefault is taken as the matched item's current state: 0 sets
     * the item to 1, anything else sets it to 0. Every other item is set to 0, so at most one item
     * is default afterwards.
     */
    public void setDefaultSecondaryAccount(SecondaryAccount secondaryAccount, int isDefault) {
        for (int i = 0; i < currentList.size(); i++) {
            SecondaryAccount secondaryAccountTemp = currentList.get(i);
            if (secondaryAccountTemp.getUid().equals(secondaryAccount.getUid())) {
                currentList.get(i).setIsDefault(isDefault == 0 ? 1 : 0);
            } else {
                currentList.get(i).setIsDefault(0);
            }
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView tvSmallAccount;
        public ImageView ivDefault;
    }
}
