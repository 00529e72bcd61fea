package com.ixtalor.sdk.ui.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.QuestionList;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    private final List<QuestionList> currentList = new ArrayList<>();

    public void setDataChanged(List<QuestionList> dataChanged, boolean isRefresh) {
        if (isRefresh) currentList.clear();
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public QuestionList getItem(int position) {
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
        QuestionList question = currentList.get(position);

        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_question_list"), null);

            holder.title = ResHelper.findViewById(convertView, "xt_question_list_item_title");
            holder.content = ResHelper.findViewById(convertView, "xt_question_list_item_content");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(question.getTitle());
        holder.content.setText(question.getDescription());
        return convertView;
    }

    public static class ViewHolder {

        public TextView title;
        public TextView content;
    }
}
