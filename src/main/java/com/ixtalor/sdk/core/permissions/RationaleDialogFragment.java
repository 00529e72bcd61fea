package com.ixtalor.sdk.core.permissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * 权限被永久拒绝时提示去设置页面开启
 */
public class RationaleDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CONFIRM_TEXT = "confirm_text";

    private View.OnClickListener onConfirmClickListener;

    public RationaleDialogFragment() {
    }

    public static Bundle toBundle(String message, String confirmText) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_CONFIRM_TEXT, confirmText);
        return bundle;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(KEY_MESSAGE))
                .setNegativeButton("取消", null)
                .setPositiveButton(args.getString(KEY_CONFIRM_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmClickListener != null) {
                            onConfirmClickListener.onClick(null);
                        }
                    }
                })
                .create();
    }
}
