package com.ixtalor.sdk.core.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.content.ContextCompat;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 弹框基类: 按dialogStyle()设置主题, 加载getLayoutResName()布局后依次调用initView、initData
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View root);

    protected void initData() {
    }

    /**
     * 弹框主题(style资源名)
     */
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.AlertDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ResHelper.getStyle(getActivity(), dialogStyle()));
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

    public <T extends BaseDialogFragment> T showDialog(FragmentManager fm) {
        return showDialog(fm, getClass().getSimpleName(), null);
    }

    public <T extends BaseDialogFragment> T showDialog(FragmentManager fm, String tag) {
        return showDialog(fm, tag, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseDialogFragment> T showDialog(FragmentManager fm, String tag, Bundle args) {
        if (args != null) {
            setArguments(args);
        }
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
        return (T) this;
    }

    private Window getWindow() {
        Dialog dialog = getDialog();
        return dialog != null ? dialog.getWindow() : null;
    }

    protected void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    protected void setDialogWidth(int width) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, window.getAttributes().height);
        }
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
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

    protected int getAnim(String animName) {
        return ResHelper.getAnim(getActivity(), animName);
    }
}
