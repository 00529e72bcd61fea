/*
 * Backs a list of saved login records. setDataChanged copies the given records into the adapter's
 * own list, and getView binds each record's account text. Tapping a row's close icon deletes that
 * record from AccountManager by id, removes it from the list and refreshes.
 */
package com.ixtalor.sdk.ui.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录列表适配器
 */
public class LoginListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter owns this list and fills it through setDataChanged, so later changes to a
     * caller's list do not reach it.
     */
    private final List<LoginRecord> currentList = new ArrayList<>();

    public LoginListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setDataChanged(List<LoginRecord> data) {
        currentList.clear();
        // A null or empty argument leaves the list cleared, which shows no rows.
        if (data != null && !data.isEmpty()) {
            currentList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public LoginRecord getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogHelper.e("刷新登录记录");
        ViewHolder viewHolder;
        final LoginRecord loginRecord = currentList.get(position);
        // Rows are recycled: a new view is inflated only when none is given, and its child views
        // are cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_login_record"), null);
            viewHolder.closeView = (ImageView) ResHelper.findViewById(convertView, "iv_close");
            viewHolder.accountTextView = (TextView) ResHelper.findViewById(convertView, "tv_login_account");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.accountTextView.setText(loginRecord.getAccount());
        // The listener is bound again on every call because a recycled row may now show a
        // different position, and it captures this call's position and record.
        ViewHelper.setSingleClick(viewHolder.closeView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored record is deleted first, then the row is removed by its captured
                // position; the refresh rebinds the remaining rows so their listeners get their
                // new positions.
                AccountManager.with().deleteRecordsById(loginRecord.getId());
                currentList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        private ImageView closeView;
        private TextView accountTextView;
    }
}
