/*
 * List adapter for managing secondary accounts. It keeps its own list and renders each row with
 * the nickname, a default marker and selected or unselected styling. Taps on the default, edit and
 * delete icons are forwarded to callbacks set by the owner. Selection lives on the
 * SecondaryAccount objects themselves: tapping a row toggles that row and clears all others, so at
 * most one is selected after a tap, and getSelectedAccount reads it back. setDataChanged and
 * setDefaultSecondaryAccount change the data and call notifyDataSetChanged so getView rebinds the
 * visible rows.
 */
package com.ixtalor.sdk.ui.account.adapter;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 小号管理适配器
 */
public class SecondaryAccountManagerAdapter extends BaseAdapter {
    // <editor-fold desc="Fields">
    private final List<SecondaryAccount> currentList = new ArrayList<>();

    private Callback.Callable<SecondaryAccount> onModifyAccountCallback;
    private Callback.Callable<SecondaryAccount> onDeleteAccountCallback;
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public void setOnModifyAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onModifyAccountCallback = callback;
    }

    public void setOnDeleteAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onDeleteAccountCallback = callback;
    }

    public void setOnSetDefaultAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onSetDefaultAccountCallback = callback;
    }

    /**
     * Copies the element references into the internal list. Later edits to the caller's list do
     * not reach the adapter, but changes to the SecondaryAccount objects, such as selection, are
     * shared. Passing an empty list clears all rows.
     */
    public void setDataChanged(List<SecondaryAccount> currentList) {
        if (!this.currentList.isEmpty()) {
            this.currentList.clear();
        }
        this.currentList.addAll(currentList);
        notifyDataSetChanged();
    }

    /**
     * Returns the first item flagged as selected, or null when none is. Flags already set on data
     * passed to setDataChanged count too.
     */
    public SecondaryAccount getSelectedAccount() {
        for (SecondaryAccount account : getCurrentList()) {
            if (account.isSelected()) {
                return account;
            }
        }
        return null;
    }

    /**
     * Returns the live internal list, not a copy; changing it without calling notifyDataSetChanged
     * leaves the rows stale.
     */
    public List<SecondaryAccount> getCurrentList() {
        return currentList;
    }
    // </editor-fold>

    // <editor-fold desc="Override Methods">

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id no longer refers to the same account after the data
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Context context = parent.getContext();
        final SecondaryAccount item = getItem(position);
        ViewHolder holder;
        // Rows are inflated and their views looked up only once; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    ResHelper.getLayout(context, "xt_item_secondary_account_manager"), null);

            holder = new ViewHolder();
            holder.rootLayout = (RelativeLayout) ResHelper.findViewById(view, "xt_root_layout");
            holder.tvAccount = (TextView) ResHelper
                    .findViewById(view, "xt_tv_sub_account_name");
            holder.ivDefault = (ImageView) ResHelper.findViewById(view, "xt_iv_default");
            holder.ivDelete = (ImageView) ResHelper.findViewById(view, "xt_iv_delete");
            holder.ivUpdate = (ImageView) ResHelper.findViewById(view, "xt_iv_update");

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every field below is set on each bind, in both branches, because a recycled row still
        // shows the state of the item it displayed before.
        holder.tvAccount.setText(item.getNickname());

        // An isDefault value of 1 marks the default account; any other value shows the normal
        // icon.
        if (item.getIsDefault() == 1) {
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context,
                    "xt_wallet_pay_type_checke"));
        } else {
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context,
                    "xt_smail_normal"));
        }

        // Captured at bind time for the row click below. The snapshot stays current because every
        // row click ends with notifyDataSetChanged, which rebinds the rows.
        final boolean isSelected = item.isSelected();

        if (isSelected) {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context,
                    "xt_small_select_bg_select"));
            holder.tvAccount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));

            holder.ivDelete.setImageResource(ResHelper.getDrawable(context,
                    "xt_small_delete_check"));
            holder.ivUpdate.setImageResource(ResHelper.getDrawable(context,
                    "xt_small_updata_check"));
        } else {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context,
                    "xt_small_select_bg_normal"));
            holder.tvAccount.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));

            holder.ivDelete.setImageResource(ResHelper.getDrawable(context,
                    "xt_small_delete_normal"));
            holder.ivUpdate.setImageResource(ResHelper.getDrawable(context,
                    "xt_small_updata_normal"));
        }

        // The listeners are reassigned on each bind so they capture this position's item rather
        // than whatever a recycled row showed earlier.
        ViewHelper.setSingleClick(holder.ivDefault, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置默认小号
                if (onSetDefaultAccountCallback != null) {
                    onSetDefaultAccountCallback.call(item);
                }
            }
        });

        ViewHelper.setSingleClick(holder.ivUpdate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改小号
                if (onModifyAccountCallback != null) {
                    onModifyAccountCallback.call(item);
                }
            }
        });

        ViewHelper.setSingleClick(holder.ivDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除小号
                if (onDeleteAccountCallback != null) {
                    onDeleteAccountCallback.call(item);
                }
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with rows A, B and C and B selected, tapping B clears all three, while
                // tapping C selects C and clears A and B.
                for (int i = 0; i < currentList.size(); i++) {
                    if (i == position) {
                        currentList.get(i).setSelected(!isSelected);
                    } else {
                        currentList.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public void setDefaultSecondaryAccount(SecondaryAccount account, int isDefault) {
        // isDefault is the account's current flag, and it is toggled: 0 makes each account with a
        // matching uid the default (1), while any other value sets it to 0, e.g. passing 1 leaves
        // no default. Every account whose uid does not match is set to 0.
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getUid().equals(account.getUid())) {
                currentList.get(i).setIsDefault(isDefault == 0 ? 1 : 0);
            } else {
                currentList.get(i).setIsDefault(0);
            }
        }
        notifyDataSetChanged();
    }
    // </editor-fold>

    // <editor-fold desc="Static Class">
    public static class ViewHolder {
        /**
         * Cached row views, stored as the row's tag so the lookups run only when a row is first
         * inflated.
         */
        public RelativeLayout rootLayout;
        public TextView tvAccount;
        public ImageView ivDefault;
        public ImageView ivDelete;
        public ImageView ivUpdate;
    }
    // </editor-fold>
}
