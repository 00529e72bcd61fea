package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;

public abstract class OnFragmentResult {

    public abstract Fragment createFragment();

    public String createTitle() {
        return null;
    }
}
