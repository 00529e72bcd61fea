/*
 * Backs the rebate application list, holding rows in memory that are either replaced or appended
 * to. Each row shows the game name, an optional title, account nickname, time and a recharge
 * amount cut to two decimals beside the currency symbol. setOrderStatus turns the numeric status
 * into a label, color and note, and getOrderRemarksText chooses between the admin remark and the
 * user remark for that note.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RebateOrderAdapter extends BaseAdapter {
    private final List<RebateApplyList> currentList = new ArrayList<>();

    /**
     * Shortcut that always replaces the current rows.
     */
    public void setDataChanged(List<RebateApplyList> dataChanged) {
        setDataChanged(dataChanged, true);
    }

    public void setDataChanged(List<RebateApplyList> dataChanged, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RebateApplyList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        RebateApplyList data = getItem(position);
        ViewHolder holder;
        // Child views are looked up once per inflated row and kept in the ViewHolder tag, so
        // recycled rows only need rebinding.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(ResHelper.getLayout(context, "xt_item_rebate_order"), null);

            holder = new ViewHolder();
            holder.serviceName = ResHelper.findViewById(convertView, "rebate_service");
            holder.orderStatus = ResHelper.findViewById(convertView, "rebate_status");
            holder.gameLogo = ResHelper.findViewById(convertView, "rebate_game_logo");
            holder.gameName = ResHelper.findViewById(convertView, "rebate_game_name");
            holder.childId = ResHelper.findViewById(convertView, "rebate_child_id");
            holder.orderNote = ResHelper.findViewById(convertView, "rebate_note");
            holder.orderTime = ResHelper.findViewById(convertView, "rebate_time");
            holder.orderAmount = ResHelper.findViewById(convertView, "rebate_amount");
            holder.orderSymbol = ResHelper.findViewById(convertView, "rebate_symbol");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.serviceName.setText(data.getGameName());
        setOrderStatus(context, holder, data);
        ImageManagerImpl.with().bind(holder.gameLogo, data.getIcon());
        holder.gameName.setText(data.getTitle());
        // The title line is hidden when the title is empty so the row closes up.
        holder.gameName.setVisibility(TextHelper.isNotEmpty(data.getTitle()) ? View.VISIBLE : View.GONE);
        holder.childId.setText(String.format("小号：%s", data.getNickname()));
        holder.orderTime.setText(data.getCreateTime());
        Number bigDecimal = BigDecimalHelper.format(data.getRechargeMoney());
        // RoundingMode.DOWN truncates toward zero, so a value of 12.349 asked for at two decimals
        // shows as 12.34 rather than 12.35.
        holder.orderAmount.setText(BigDecimalHelper.formatAmount(bigDecimal, 2, RoundingMode.DOWN));
        holder.orderSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        return convertView;
    }


    /**
     * Maps status 0 to 3 to a label, color and remark; any other status clears the label and note
     * and sets color 0, which is fully transparent in Android color ints.
     */
    private void setOrderStatus(Context context, ViewHolder holder, RebateApplyList data) {
        int orderStatusTextColor;
        String orderStatusText;
        String orderRemarks;
        switch (data.getStatus()) {
            case 0:
                orderStatusText = "待审核";
                orderStatusTextColor = Color.parseColor("#14d073");
                // Pending items pass an empty admin remark, so only the user's own remark can
                // appear, labeled as a plain note.
                orderRemarks = getOrderRemarksText("", "", data.getRemarks());
                break;
            case 1:
                orderStatusText = "等待厂商发放";
                orderStatusTextColor = Color.parseColor("#40a0f6");
                orderRemarks = getOrderRemarksText("审核备注", data.getAdminRemarks(), data.getRemarks());
                break;
            case 2:
                // 已驳回
                orderStatusText = "已驳回";
                orderStatusTextColor = Color.parseColor("#333333");
                orderRemarks = getOrderRemarksText("驳回原因", data.getAdminRemarks(), data.getRemarks());
                break;
            case 3:
                orderStatusText = "已发放";
                orderStatusTextColor = ResHelper.getColor(context, "xt_color_accent");
                orderRemarks = getOrderRemarksText("完成备注", data.getAdminRemarks(), data.getRemarks());
                break;
            default:
                // Both strings are cleared together so the note view is hidden by the emptiness
                // check below.
                orderRemarks = orderStatusText = "";
                orderStatusTextColor = 0;
                break;
        }
        holder.orderStatus.setTextColor(orderStatusTextColor);
        holder.orderStatus.setText(orderStatusText);
        holder.orderNote.setVisibility(TextHelper.isNotEmpty(orderRemarks) ? View.VISIBLE : View.GONE);
        holder.orderNote.setText(orderRemarks);
    }

    /**
     * The admin remark wins over the user remark; for status 2 with admin remark "a&nbsp;b" the
     * result is the rejection label followed by "ab". When both are empty the result is empty,
     * which hides the note.
     */
    private String getOrderRemarksText(String adminRemarksText, String adminRemarks, String remarks) {
        if (TextHelper.isNotEmpty(adminRemarks)) {
            return String.format("%s：%s", adminRemarksText, adminRemarks.replaceAll("&nbsp;", ""));
        } else if (TextHelper.isNotEmpty(remarks)) {
            return String.format("备注：%s", remarks.replaceAll("&nbsp;", ""));
        }
        return "";
    }

    private static class ViewHolder {
        public TextView serviceName;
        public TextView orderStatus;
        public ImageView gameLogo;
        public TextView gameName;
        public TextView childId;
        public TextView orderNote;
        public TextView orderTime;
        public TextView orderAmount;
        public TextView orderSymbol;
    }
}
