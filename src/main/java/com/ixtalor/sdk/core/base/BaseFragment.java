package com.ixtalor.sdk.core.base;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.content.ContextCompat;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * Fragment基类: 加载getLayoutResName()布局后依次调用initView、initData
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View root);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected <T extends View> T findViewById(View root, String idName) {
        return ResHelper.findViewById(root, idName);
    }

    protected Drawable getDrawable(String drawableName) {
        return ContextCompat.getDrawable(getActivity(), getDrawableId(drawableName));
    }

    protected int getDrawableId(String drawableName) {
        return ResHelper.getDrawable(getActivity(), drawableName);
    }

    protected String getString(String stringName) {
        return ResHelper.getString(getActivity(), stringName);
    }
}
