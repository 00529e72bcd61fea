package com.ixtalor.sdk.core.widget.refresh.constant;

public enum SpinnerStyle {
    Translate
}
