/*
 * Backs a list view of payment methods, drawing each one's icon, title and a checked or unchecked
 * image. The list can be replaced or appended to, and each change calls notifyDataSetChanged.
 * setItemCheck keeps exactly one item checked by position, and getSelected returns the checked
 * item or falls back to the first.
 */
package com.ixtalor.sdk.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.PayMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 支付方式列表适配器
 */
public class PayMethodListAdapter extends BaseAdapter {
    /**
     * getCurrentList returns this same list, so any change made through it skips
     * notifyDataSetChanged.
     */
    private final List<PayMethod> currentList = new ArrayList<>();


    public void setDataChanged(PayMethod... dataChanged) {
        setDataChanged(Arrays.asList(dataChanged));
    }

    public void setDataChanged(List<PayMethod> dataChanged) {
        // Clearing and then adding replaces the whole contents, so an empty input leaves the
        // adapter empty.
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        this.notifyDataSetChanged();
    }


    public void addData(PayMethod data) {
        currentList.add(data);
        this.notifyDataSetChanged();
    }

    /**
     * Only the item at the given position stays checked. A position outside the list, for example
     * -1, unchecks every item.
     */
    public void setItemCheck(int position) {
        for (int i = 0; i < currentList.size(); i++) {
            PayMethod card = currentList.get(i);
            card.setChecked(i == position);
        }
        this.notifyDataSetChanged();
    }

    /**
     * If nothing is checked, the first item is returned, as if it were the default choice. An
     * empty list returns null.
     */
    public PayMethod getSelected() {
        for (PayMethod method : currentList) {
            if (method.isChecked()) {
                return method;
            }
        }
        if (currentList.size() > 0) {
            return currentList.get(0);
        }
        return null;
    }

    public List<PayMethod> getCurrentList() {
        return currentList;
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public PayMethod getItem(int position) {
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
        PayMethod item = currentList.get(position);
        // A recycled row reuses the ViewHolder stored in its tag, so the child views are looked up
        // only when the row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int viewResId = ResHelper.getLayout(context, "xt_item_pay_method");
            convertView = inflater.inflate(viewResId, null);

            holder = new ViewHolder();
            holder.payMethodLogo = ResHelper.findViewById(convertView, "pay_method_logo");
            holder.payMethodTitle = ResHelper.findViewById(convertView, "pay_method_title");
            holder.payMethodCheck = ResHelper.findViewById(convertView, "pay_method_check");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.payMethodLogo.setImageResource(item.getIcon());
        holder.payMethodTitle.setText(item.getTitle());
        // Drawables are looked up by name at runtime, and the check image is set again on every
        // bind so recycled rows show the current state.
        int checkedResId = item.isChecked()
                ? ResHelper.getDrawable(context, "xt_pay_sel")
                : ResHelper.getDrawable(context, "xt_wallet_pay_type_normal");
        holder.payMethodCheck.setImageResource(checkedResId);
        return convertView;
    }

    public static class ViewHolder {
        private ImageView payMethodLogo;
        private TextView payMethodTitle;
        private ImageView payMethodCheck;
    }
}
