/*
 * Shows a bottom-sheet dialog with camera, gallery and cancel buttons. Each action first checks
 * its runtime permissions through PermissionHelper, then reports the choice through
 * OnActionCallback and dismisses. Permission results come back through onRequestPermissionsResult,
 * go to PermissionHelper, and then reach onPermissionsGranted or onPermissionsDenied, where the
 * request code picks the action. The window width is recomputed on attach, start, resume and
 * configuration change: full screen width in portrait and half of it in landscape.
 */
package com.ixtalor.sdk.ui.picture;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionCallbacks;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.permissions.RationaleDialogFragment;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.List;

public class PictureSelectorDialog extends BaseDialogFragment implements PermissionCallbacks {
    /**
     * These request codes tell onPermissionsGranted which action to resume.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 200;
    private static final int REQUEST_PERMISSION_EXTERNAL_CODE = 201;

    private static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA
    };
    private static final String[] PERMISSION_EXTERNAL = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * When this is unset, the buttons still request permissions and dismiss the dialog, but
     * nothing is reported.
     */
    private OnActionCallback onActionCallback;

    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_picture_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "picture_selector_camera").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        findViewById(view, "picture_selector_gallery").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicture();
            }
        });

        findViewById(view, "picture_selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Resizes the window once the view is attached, because the window size can only be
        // applied after the window exists.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    protected void initData() {
        // Sets an initial gravity. refreshWindowSize later adds horizontal centering.
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    private void startPicture() {
        // 申请存储设备读写权限
        if (!PermissionHelper.hasPermissions(getActivity(), PERMISSION_EXTERNAL)) {
            PermissionHelper.requestPermissions(PictureSelectorDialog.this, REQUEST_PERMISSION_EXTERNAL_CODE, PERMISSION_EXTERNAL);
        } else {
            if (onActionCallback != null) {
                onActionCallback.onStartPicture();
            }
            // Dismisses allowing state loss, so the dialog can still close if the host has already
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    private void takePicture() {
        // 申请相机硬件权限
        if (!PermissionHelper.hasPermissions(getActivity(), cameraPermissions())) {
            PermissionHelper.requestPermissions(PictureSelectorDialog.this, REQUEST_PERMISSION_CAMERA_CODE, cameraPermissions());
        } else {
            if (onActionCallback != null) {
                onActionCallback.onTakePicture();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Returns the fixed CAMERA-only array on Android Q and above. Below Q it returns a new array
     * that adds both storage permissions.
     */
    private static String[] cameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PERMISSION_CAMERA;
        }
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(PictureSelectorDialog.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == REQUEST_PERMISSION_EXTERNAL_CODE) {
            if (onActionCallback != null) {
                onActionCallback.onStartPicture();
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            // Re-checks the full camera set before reporting, so the camera action fires only when
            // every permission from cameraPermissions() is held. The gallery branch makes no such
            // check.
            if (onActionCallback != null && PermissionHelper.hasPermissions(getActivity(), cameraPermissions())) {
                onActionCallback.onTakePicture();
            }
        }
        // The dialog closes after any granted result, even when the camera re-check fails.
        dismissAllowingStateLoss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only a permanent denial shows the settings prompt. Any other denial leaves the dialog
        // open so the user can tap again.
        if (PermissionHelper.somePermissionPermanentlyDenied(PictureSelectorDialog.this, list)) {
            final String mTag = RationaleDialogFragment.class.getSimpleName();
            // 权限永久拒绝弹出提示设置弹出框
            Bundle bundle = RationaleDialogFragment.toBundle(ResHelper.getString(getActivity(), "xt_permissions_setting_tips"),
                    ResHelper.getString(getActivity(), "xt_permissions_to_setting"));

            RationaleDialogFragment dialogFragment = new RationaleDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), mTag);
            // Confirming opens this app's system settings page, where the user must grant the
            // permission by hand.
            dialogFragment.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //此处需要用户手动允许
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    /**
     * Sizes the dialog from the screen width and orientation, and leaves the height as
     * wrap-content.
     */
    private void refreshWindowSize(Configuration configuration) {
        final Activity activity = getActivity();
        if (activity.getWindow() == null) {
            return;
        }
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        double sizePercentage;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sizePercentage = 1.0;
        } else {
            sizePercentage = 0.5;
        }
        // With a 1080-pixel screen width, portrait gives 1080 × 1.0 = 1080 and landscape gives
        // 1080 × 0.5 = 540.
        int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), sizePercentage).intValue();
        setDialogWidthAndHeight(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The host implements this interface to start the camera or the gallery once the permissions
     * are in place.
     */
    public interface OnActionCallback {
        void onTakePicture();

        void onStartPicture();
    }
}
