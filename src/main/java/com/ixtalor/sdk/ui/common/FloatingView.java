package com.ixtalor.sdk.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 悬浮球内容视图
 */
public class FloatingView extends FrameLayout {

    public FloatingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_widget_floating_window"), this);
    }
}
