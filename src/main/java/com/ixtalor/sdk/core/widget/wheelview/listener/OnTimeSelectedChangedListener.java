package com.ixtalor.sdk.core.widget.wheelview.listener;

public interface OnTimeSelectedChangedListener {

    void onTimeSelectedChanged(String time);
}
