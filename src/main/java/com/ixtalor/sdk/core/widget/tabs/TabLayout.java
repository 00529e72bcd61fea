package com.ixtalor.sdk.core.widget.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.viewpager.PagerAdapter;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

/**
 * 标签栏: 标签标题取自 ViewPager 的适配器, 选中项跟随 ViewPager
 */
public class TabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private ColorStateList tabTextColors;
    // tabMode: 0 可滚动, 1 固定; tabGravity: 0 填满, 1 居中
    private int tabMode = 1, tabGravity, selectedPosition, indicatorHeight, tabTextSize, tabPaddingStart, tabPaddingEnd;
    private boolean indicatorFullWidth = true;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = DisplayHelper.dp2px(context, 2);
        tabPaddingStart = tabPaddingEnd = DisplayHelper.dp2px(context, 12);
        indicatorPaint.setColor(ResHelper.getColor(context, "xt_color_accent"));
    }

    public void setTabIndicatorFullWidth(boolean fullWidth) {
        indicatorFullWidth = fullWidth;
        invalidate();
    }

    public void setTabMode(int mode) {
        tabMode = mode;
        updateTabs();
    }

    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        updateTabs();
    }

    public void setTabTextSize(int px) {
        tabTextSize = px;
        updateTabs();
    }

    public void setTabPaddingStart(int px) {
        tabPaddingStart = px;
        updateTabs();
    }

    public void setTabPaddingEnd(int px) {
        tabPaddingEnd = px;
        updateTabs();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        tabTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
        updateTabs();
    }

    public void setSelectedTabIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this::selectTab);
        pager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> populateTabs());
        populateTabs();
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = (TextView) inflater.inflate(
                    ResHelper.getLayout(getContext(), "xt_widget_layout_tab_text"), tabStrip, false);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, true));
            tabStrip.addView(tab);
        }
        updateTabs();
        selectTab(viewPager.getCurrentItem());
    }

    private void updateTabs() {
        boolean fill = tabMode == 1 && tabGravity == 0;
        tabStrip.setGravity(tabGravity == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setLayoutParams(new LinearLayout.LayoutParams(fill ? 0 : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, fill ? 1 : 0));
            tab.setPaddingRelative(tabPaddingStart, 0, tabPaddingEnd, 0);
            if (tabTextSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            if (tabTextColors != null) {
                tab.setTextColor(tabTextColors);
            }
        }
        invalidate();
    }

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        TextView tab = (TextView) tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TextView tab = (TextView) tabStrip.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        float width = indicatorFullWidth ? tab.getWidth() : tab.getPaint().measureText(tab.getText().toString());
        float center = tabStrip.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
        canvas.drawRect(center - width / 2, getHeight() - indicatorHeight, center + width / 2, getHeight(), indicatorPaint);
    }
}
