package com.ixtalor.sdk.core.util;

public enum ViewRefreshState {
    // 重置状态
    Default,
    // 刷新
    Refresh,
    // 加载更多
    LoadMore,
    // 添加数据
    Append
}
