package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;

public class SimpleHeader extends FrameLayout {

    private long freshTime = System.currentTimeMillis();
    private final TextView titleView;
    private final TextView timeView;
    private final View arrowView;
    private final View progressView;

    public SimpleHeader(Context context) {
        super(context);
        inflate(context, ResHelper.getLayout(context, "xt_spring_view_default_header"), this);
        titleView = ResHelper.findViewById(this, "xt_default_header_title");
        timeView = ResHelper.findViewById(this, "xt_default_header_time");
        arrowView = ResHelper.findViewById(this, "xt_default_header_arrow");
        progressView = ResHelper.findViewById(this, "xt_default_header_progressbar");
    }

    void onStateChanged(RefreshState state) {
        switch (state) {
            case PullDownToRefresh:
                timeView.setText(DateHelper.getTimeRange(String.valueOf(freshTime)));
                titleView.setText("下拉刷新");
                arrowView.animate().rotation(0);
                break;
            case ReleaseToRefresh:
                titleView.setText("松开刷新数据");
                arrowView.animate().rotation(180);
                break;
            case Refreshing:
                titleView.setText("正在刷新");
                arrowView.setVisibility(INVISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            case RefreshFinish:
                freshTime = System.currentTimeMillis();
                break;
            case None:
                titleView.setText("下拉刷新");
                arrowView.setRotation(0);
                arrowView.setVisibility(VISIBLE);
                progressView.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }
}
