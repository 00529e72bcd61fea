package com.ixtalor.sdk.core.view;

public interface NestedScrollingParent2 {
}
