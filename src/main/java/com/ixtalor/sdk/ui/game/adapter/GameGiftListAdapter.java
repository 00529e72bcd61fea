/*
 * Backs a list of gift entries, each showing an icon, name, content and remaining count, plus
 * either a receive or a copy action. Rows arrive through setDataChanged, which clears first on
 * refresh and otherwise appends; the one-argument overload always refreshes. Tapping receive hands
 * (position, item) to the callback. The caller can then mark the gift as received with either
 * setGiftReceiveStatus overload, which sets giftStatus to 1 and redraws so copy replaces receive.
 * Tapping copy passes the gift key to TextHelper.plainText and shows a toast.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.GameGiftList;

import java.util.ArrayList;
import java.util.List;

public class GameGiftListAdapter extends BaseAdapter {

    /**
     * Receives the row position along with the item, so the caller can pass the position back to
     * setGiftReceiveStatus(int).
     */
    private Callback.Callable<Pair<Integer, GameGiftList>> callback;

    public void setOnReceiveGiftCallback(Callback.Callable<Pair<Integer, GameGiftList>> callback) {
        this.callback = callback;
    }


    public void setDataChanged(List<GameGiftList> dataChanged) {
        // Same as passing true: the given rows replace the current ones.
        setDataChanged(dataChanged, true);
    }

    public void setDataChanged(List<GameGiftList> dataChanged, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    /**
     * Declared below the methods, but field initialisers run at construction, so the list exists
     * before any setDataChanged call.
     */
    private final List<GameGiftList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameGiftList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final GameGiftList item = currentList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_game_gift_list"), null);
            holder.ivGameIcon = ResHelper.findViewById(convertView, "xt_gift_icon");
            holder.tvGiftName = ResHelper.findViewById(convertView, "xt_gift_name");
            holder.tvGiftContent = ResHelper.findViewById(convertView, "xt_gift_content");
            holder.tvGiftReceive = ResHelper.findViewById(convertView, "xt_gift_receive");
            holder.getTvGiftLast = ResHelper.findViewById(convertView, "xt_gift_last");
            holder.getTvGiftCopy = ResHelper.findViewById(convertView, "xt_gift_copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageManagerImpl.with().bind(holder.ivGameIcon, item.getIcon(), ApplicationWrapper.getImageDefaultOption());
        // Status 1 shows copy and 0 shows receive. INVISIBLE keeps the hidden button's space, so
        // the row layout does not shift. Any other status leaves whatever visibility the recycled
        // view last had.
        if (item.getGiftStatus() == 1) {
            holder.tvGiftReceive.setVisibility(View.INVISIBLE);
            holder.getTvGiftCopy.setVisibility(View.VISIBLE);
        } else if (item.getGiftStatus() == 0) {
            holder.tvGiftReceive.setVisibility(View.VISIBLE);
            holder.getTvGiftCopy.setVisibility(View.INVISIBLE);
        }
        holder.tvGiftName.setText(item.getName());
        holder.tvGiftContent.setText(item.getContent());
        // Rebound on every bind, so each click captures the position and item of the current row,
        // not of an earlier one shown in this view.
        holder.tvGiftReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call(Pair.create(position, item));
                }
            }
        });

        holder.getTvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast runs from the Runnable handed to plainText, not directly from this
                // click.
                TextHelper.plainText(item.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
        String giftLast = "剩余" + item.getNum();
        SpannableString spannableString = new SpannableString(giftLast);
        // The span starts at index 2, after the two-character prefix, so only the number is
        // coloured: a count of 15 gives a label of length 4 with "15" spanning 2 to 4.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff67940")), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.getTvGiftLast.setText(spannableString);
        return convertView;
    }

    public void setGiftReceiveStatus(int position) {
        // Returns early on an empty list or a position greater than the size. A position equal to
        // the size or below 0 passes this check but matches no index, so only the redraw happens.
        if (currentList.isEmpty() || currentList.size() < position)
            return;
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setGiftStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by id instead of position, marking every row whose id equals the given item's,
     * wherever it now sits.
     */
    public void setGiftReceiveStatus(GameGiftList gameGiftList) {
        if (currentList.isEmpty())
            return;

        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getId() == gameGiftList.getId()) {
                currentList.get(i).setGiftStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cached in each row's tag so getView looks up child views only when it inflates a new row.
     */
    public static class ViewHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvGiftContent;
        public TextView tvGiftReceive;
        public TextView getTvGiftCopy;
        public TextView getTvGiftLast;
    }
}
