package com.ixtalor.sdk.core.widget.refresh.listener;

import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
