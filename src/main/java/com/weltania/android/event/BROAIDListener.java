package com.weltania.android.event;

public interface BROAIDListener {

    void onFinished(String oaid);
}
