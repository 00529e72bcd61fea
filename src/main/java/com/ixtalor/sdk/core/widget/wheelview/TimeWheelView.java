package com.ixtalor.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnTimeSelectedChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择: 年(起始年份至今年)、月、日三个滚轮
 */
public class TimeWheelView extends LinearLayout {

    private final WheelView[] wheelViews;
    private int startYear = 1970, startMonth = 1, startDay = 1;
    private OnTimeSelectedChangedListener listener;

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResHelper.getLayout(context, "xt_widget_time_wheel_view"), this);
        wheelViews = new WheelView[]{ResHelper.findViewById(this, "wheel_year"),
                ResHelper.findViewById(this, "wheel_month"), ResHelper.findViewById(this, "wheel_day")};
    }

    public TimeWheelView setDateShowType(boolean year, boolean month, boolean day) {
        wheelViews[0].setVisibility(year ? VISIBLE : GONE);
        wheelViews[1].setVisibility(month ? VISIBLE : GONE);
        wheelViews[2].setVisibility(day ? VISIBLE : GONE);
        return this;
    }

    public TimeWheelView setStartYear(int year) {
        startYear = year;
        return this;
    }

    public TimeWheelView setStartMonth(int month) {
        startMonth = month;
        return this;
    }

    public TimeWheelView setStartDay(int day) {
        startDay = day;
        return this;
    }

    public TimeWheelView setTextSize(float size) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setTextSize(size);
        }
        return this;
    }

    public TimeWheelView setTextColor(int color) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setTextColor(color);
        }
        return this;
    }

    public TimeWheelView setTextColorHint(int color) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setTextColorHint(color);
        }
        return this;
    }

    public TimeWheelView setTextGravity(int gravity) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setGravity(gravity);
        }
        return this;
    }

    public TimeWheelView setDividerColor(int color) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setDividerColor(color);
        }
        return this;
    }

    public TimeWheelView setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setLineSpacingMultiplier(multiplier);
        }
        return this;
    }

    public TimeWheelView setCycle(boolean cycle) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setCyclic(cycle);
        }
        return this;
    }

    public TimeWheelView create() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        setRange(wheelViews[0], startYear, Math.max(startYear, year), year);
        updateRange(now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        for (WheelView wheelView : wheelViews) {
            wheelView.setOnItemSelectedListener(index -> {
                updateRange(valueOf(wheelViews[1]), valueOf(wheelViews[2]));
                if (listener != null) {
                    listener.onTimeSelectedChanged(getTime());
                }
            });
        }
        return this;
    }

    public void setLabels() {
        String[] names = {"xt_time_picker_wheel_year", "xt_time_picker_wheel_month", "xt_time_picker_wheel_day"};
        for (int i = 0; i < wheelViews.length; i++) {
            wheelViews[i].setLabel(ResHelper.getString(getContext(), names[i]));
        }
    }

    public String getTime() {
        return String.format(Locale.US, "%d-%02d-%02d 00:00:00",
                valueOf(wheelViews[0]), valueOf(wheelViews[1]), valueOf(wheelViews[2]));
    }

    public void setOnTimeSelectedChangedListener(OnTimeSelectedChangedListener listener) {
        this.listener = listener;
    }

    // 月份、天数随所选年月变化(起始年月之前的不可选)
    private void updateRange(int month, int day) {
        int year = valueOf(wheelViews[0]);
        month = setRange(wheelViews[1], year == startYear ? startMonth : 1, 12, month);
        int maxDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(wheelViews[2], year == startYear && month == startMonth ? startDay : 1, maxDay, day);
    }

    private static int setRange(WheelView wheelView, int from, int to, int value) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(i);
        }
        wheelView.setAdapter(new ArrayWheelAdapter<>(values));
        value = Math.max(from, Math.min(value, to));
        wheelView.setCurrentItem(value - from);
        return value;
    }

    private static int valueOf(WheelView wheelView) {
        return (Integer) wheelView.getAdapter().getItem(wheelView.getCurrentItem());
    }
}
