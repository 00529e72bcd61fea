package com.ixtalor.sdk.core.widget.refresh.api;

public interface RefreshKernel {
}
