/*
 * Backs a ListView of activity entries, each with a title and an optional rebate button. setData
 * replaces the rows and addData appends; both notify the list to redraw. getView reuses row views
 * through a ViewHolder kept in the view tag. It chooses the button's visibility, colour and label
 * from the item's btTypeId and pidType. Button clicks reach the callback set through
 * setOnRebateApplyCallback, but only for rows whose pidType is not 1.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.GameActivityList;

import java.util.ArrayList;
import java.util.List;

public class GameActivityListAdapter extends BaseAdapter {

    private final List<GameActivityList> list = new ArrayList<>();
    private Callback.Callable<GameActivityList> onRebateApplyCallback;

    /**
     * Clears before adding, so the adapter holds exactly the given rows afterwards.
     */
    public void setData(List<GameActivityList> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<GameActivityList> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    public void setOnRebateApplyCallback(Callback.Callable<GameActivityList> onRebateApplyCallback) {
        this.onRebateApplyCallback = onRebateApplyCallback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GameActivityList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameActivityList item = list.get(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(), "xt_item_game_activity_list"), null);
            holder = new ViewHolder();
            holder.tvTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            holder.rebateView = ResHelper.findViewById(convertView, "xt_rebate_apply");
            holder.rebateTextView = ResHelper.findViewById(convertView, "xt_rebate_apply_text");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.getTitle());
        // pidType 1 selects the automatic variant: a different colour and label, and clicks are
        // ignored below.
        final boolean isAutoRebate = item.getPidType() == 1;
        // The button is visible only for btTypeId 2 or 3. Its colour and label are set either way,
        // so a recycled row never keeps the previous item's look.
        boolean isShowRebateButton = item.getBtTypeId() == 2 || item.getBtTypeId() == 3;
        holder.rebateView.setVisibility(isShowRebateButton ? View.VISIBLE : View.GONE);
        //申请返利按钮颜色值
        int applyButtonColor = ResHelper.getColor(parent.getContext(), "xt_color_accent");
        //自动返利按钮颜色值
        int autoRebateButtonColor = ResHelper.getColor(parent.getContext(), "xt_color_zi_d1");
        holder.rebateTextView.setBackgroundColor(isAutoRebate ? autoRebateButtonColor : applyButtonColor);
        holder.rebateTextView.setText(isAutoRebate ? "自动返利" : "申请返利");
        // The listener is set again on every bind, so a recycled row never reports the item it
        // showed before.
        ViewHelper.setSingleClick(holder.rebateView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no callback is set or when the row is the automatic variant.
                if (onRebateApplyCallback != null && !isAutoRebate) {
                    onRebateApplyCallback.call(item);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        private TextView tvTitle;
        private FrameLayout rebateView;
        private TextView rebateTextView;
    }
}
