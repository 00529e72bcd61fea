package com.ixtalor.sdk.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * Activity基类: 设置getLayoutResName()布局后依次调用initView、initData
 */
public abstract class BaseActivity extends Activity {

    protected abstract String getLayoutResName();

    protected abstract void initView();

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayout(this, getLayoutResName()));
        initView();
        initData();
    }

    protected View findViewById(String idName) {
        return findViewById(ResHelper.getId(this, idName));
    }
}
