package com.weltania.android.event;

public interface BRValueListener<T> {

    void onValue(T value);
}
