package com.ixtalor.sdk.ui.customer.adapter;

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
import com.ixtalor.sdk.ui.data.model.QuestionTypeList;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter {

    private final List<QuestionTypeList> currentList = new ArrayList<>();

    public void setDataChanged(List<QuestionTypeList> list) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public QuestionTypeList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final QuestionTypeList item = getItem(position);

        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(ResHelper.getLayout(context, "xt_item_question_type"), null);
            viewHolder = new ViewHolder();
            viewHolder.typeIcon = ResHelper.findViewById(convertView, "xt_question_item_icon");
            viewHolder.typeName = ResHelper.findViewById(convertView, "xt_question_item_name");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageManagerImpl.with().bind(viewHolder.typeIcon, item.getIcon(), ApplicationWrapper.getImageDefaultOption());
        viewHolder.typeName.setText(item.getTypename());
        return convertView;
    }

    public static class ViewHolder {
        private ImageView typeIcon;
        private TextView typeName;
    }
}
