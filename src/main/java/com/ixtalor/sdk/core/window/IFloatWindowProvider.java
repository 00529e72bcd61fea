package com.ixtalor.sdk.core.window;

public interface IFloatWindowProvider {

    IFloatWindowProvider create();

    void setVisible(boolean visible);

    boolean isShowing();
}
