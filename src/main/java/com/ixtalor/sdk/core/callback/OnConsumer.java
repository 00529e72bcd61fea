package com.ixtalor.sdk.core.callback;

public interface OnConsumer<T> {
    void accept(T t);
}
