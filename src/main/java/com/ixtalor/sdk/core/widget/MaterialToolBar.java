package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 标题栏: 标题可居中或靠左, 设置返回监听时显示返回图标与文字
 */
public class MaterialToolBar extends Toolbar {

    private TextView titleView;

    private TextView backView;

    public MaterialToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureTitleView();
    }

    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setSingleLine();
            titleView.setTextSize(18);
            addView(titleView, new LayoutParams(Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ensureTitleView();
        titleView.setText(title);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setTitleStyle(int style) {
        titleView.setTypeface(null, style);
    }

    public void setTitleCentered(boolean centered) {
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.gravity = (centered ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(params);
    }

    @Override
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (getNavigationIcon() == null) {
            setNavigationIcon(ResHelper.getDrawable(getContext(), "xt_icon_back"));
            // 返回图标旁的文字, 点它也返回
            backView = new TextView(getContext());
            backView.setText("返回");
            backView.setPaddingRelative(0, 0, DisplayHelper.dp2px(getContext(), 16), 0);
            addView(backView, 0, new LayoutParams(Gravity.START | Gravity.CENTER_VERTICAL));
        }
        backView.setOnClickListener(listener);
        super.setNavigationOnClickListener(listener);
    }
}
