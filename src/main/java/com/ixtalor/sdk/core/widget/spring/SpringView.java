package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtalor.sdk.core.widget.refresh.SmartRefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;

public class SpringView extends SmartRefreshLayout {

    public enum Type {OVERLAP, FOLLOW}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private SimpleHeader header;
    private SimpleFooter footer;
    private OnFreshListener listener;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(Type type) {
        overlap = type == Type.OVERLAP;
        requestLayout();
    }

    public void setHeader(SimpleHeader header) {
        this.header = header;
        setHeaderView(header);
    }

    public void setFooter(SimpleFooter footer) {
        this.footer = footer;
        setFooterView(footer);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void onFinishFreshAndLoad() {
        finishRefresh(0);
        finishLoadMore(0, true, false);
    }

    @Override
    protected void onStateChanged(RefreshState oldState, RefreshState newState) {
        if (header != null) {
            header.onStateChanged(newState);
        }
        if (footer != null) {
            footer.onStateChanged(newState);
        }
    }

    @Override
    protected void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    protected void onLoadMore() {
        if (listener != null) {
            listener.onLoadmore();
        }
    }
}
