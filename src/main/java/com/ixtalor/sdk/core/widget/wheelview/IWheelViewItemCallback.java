package com.ixtalor.sdk.core.widget.wheelview;

public interface IWheelViewItemCallback {

    String createWheelPreviewText();
}
