package com.ixtalor.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class OptionWheelView extends LinearLayout {

    public static class Result {
        public int index1;
    }

    private final WheelView firstWheelView;

    public OptionWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResHelper.getLayout(context, "xt_widget_option_wheel_view"), this);
        firstWheelView = ResHelper.findViewById(this, "wheel_option_first");
    }

    public OptionWheelView setTextSize(float size) {
        firstWheelView.setTextSize(size);
        return this;
    }

    public OptionWheelView setLineSpacingMultiplier(float multiplier) {
        firstWheelView.setLineSpacingMultiplier(multiplier);
        return this;
    }

    public OptionWheelView setTextColor(int color) {
        firstWheelView.setTextColor(color);
        return this;
    }

    public OptionWheelView setTextColorHint(int color) {
        firstWheelView.setTextColorHint(color);
        return this;
    }

    public OptionWheelView setDividerColor(int color) {
        firstWheelView.setDividerColor(color);
        return this;
    }

    public void setAdapter(List<? extends IWheelViewItemCallback> first) {
        firstWheelView.setAdapter(new ArrayWheelAdapter<>(first));
    }

    public WheelView getFirstWheelView() {
        return firstWheelView;
    }

    public ArrayWheelAdapter<?> firstAdapter() {
        return firstWheelView.getAdapter();
    }

    public Result getSelectedResultIndex() {
        Result result = new Result();
        result.index1 = firstWheelView.getCurrentItem();
        return result;
    }
}
