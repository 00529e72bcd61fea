package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;

public class SimpleFooter extends FrameLayout {

    private final TextView titleView;
    private final View progressView;

    public SimpleFooter(Context context) {
        super(context);
        inflate(context, ResHelper.getLayout(context, "xt_spring_view_default_footer"), this);
        titleView = ResHelper.findViewById(this, "xt_default_footer_title");
        progressView = ResHelper.findViewById(this, "xt_default_footer_progressbar");
    }

    void onStateChanged(RefreshState state) {
        switch (state) {
            case PullUpToLoad:
                titleView.setText("查看更多");
                break;
            case ReleaseToLoad:
                titleView.setText("松开载入更多");
                break;
            case Loading:
                titleView.setText("正在加载");
                progressView.setVisibility(VISIBLE);
                break;
            case None:
                titleView.setText("查看更多");
                progressView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }
}
