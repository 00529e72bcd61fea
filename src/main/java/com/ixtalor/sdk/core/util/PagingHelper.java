package com.ixtalor.sdk.core.util;

public class PagingHelper {
    private final int index;    // 起始页数
    private int size;           // 默认每页请求数
    private int currentPage;    // 当前页

    public PagingHelper() {
        // index = 1, size = 20
        this(1, 20);
    }

    public PagingHelper(int index, int size) {
        this.index = index;
        this.size = size;
        currentPage = index;
    }

    /**
     * NEW {@link PagingHelper}, index = 1, size = 20
     *
     * @return {@link PagingHelper}
     */
    public static PagingHelper create() {
        return new PagingHelper();
    }

    /**
     * NEW {@link PagingHelper}
     *
     * @param index 起始页数
     * @param size  每页请求数
     * @return {@link PagingHelper}
     */
    public static PagingHelper create(int index, int size) {
        return new PagingHelper(index, size);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCurrentPage(ViewRefreshState refreshState) {
        if (refreshState != ViewRefreshState.LoadMore) {
            // 从起始页开始
            currentPage = index;
        } else {
            // 加载下一页
            currentPage++;
        }
        return currentPage;
    }
}
