/*
 * Shows a non-cancelable dialog that explains the app's permission and privacy terms, lists the
 * permissions still missing, and ties the agree button to a privacy-policy checkbox. initView
 * wires the views and click handlers. initData fills in the app icon, the name and the note list,
 * and attaches a footer that holds the missing-permission list; the lifecycle hooks refresh that
 * list and resize the window. Agreeing either requests Constant.PERMISSION through
 * PermissionHelper or dismisses the dialog and calls the confirm listener. Permission results come
 * back through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
 */
package com.ixtalor.sdk.ui.agreement;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionCallbacks;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.permissions.RationaleDialogFragment;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.PermissionsDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限与隐私协议提示弹窗
 */
public class PermissionsPromptDialog extends BaseDialogFragment implements PermissionCallbacks {

    /**
     * Request code for the runtime permission request made from requestPermissions.
     */
    private final static int REQUEST_PERMISSION_CODE = 2000;

    /**
     * Backs the footer list of missing permissions; it is created once and refilled in place by
     * refreshPermissionsApplyList.
     */
    private final PermissionsDescriptionListAdapter descriptionListAdapter = new PermissionsDescriptionListAdapter();
    private ImageView applicationIcon;
    private TextView applicationName;

    private TextView confirm;
    private ListView contentListView;
    private ImageView privacyPolicyCheckIcon;
    private ListView permissionsListView;

    /**
     * Checkbox state; it starts true so the confirm button begins selected, and toggling it also
     * switches whether confirm responds to taps.
     */
    private boolean isCheckPrivacyPolicy = true;

    /**
     * Read only at click time and when permission results arrive, so a listener set after the
     * dialog is shown still takes effect.
     */
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_permissions_prompt";
    }

    @Override
    protected void initView(View rootView) {
        //设置无法点击Dialog外部窗口dismiss
        setCancelable(false);
        this.applicationIcon = findViewById(rootView, "xt_permissions_prompt_logo");
        this.applicationName = findViewById(rootView, "xt_permissions_prompt_title");
        this.contentListView = findViewById(rootView, "xt_permissions_description_list");

        //隐私协议文字下划线
        TextView privacyPolicy = findViewById(rootView, "xt_privacy_policy");
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-alias and dither are switched back on right after.
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setAntiAlias(true);//抗锯齿
        privacyPolicy.getPaint().setDither(true);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        //隐私权限协议check
        LinearLayout privacyPolicyCheck = findViewById(rootView, "xt_privacy_policy_check");
        this.privacyPolicyCheckIcon = findViewById(rootView, "xt_privacy_policy_check_icon");
        privacyPolicyCheckIcon.setSelected(isCheckPrivacyPolicy);
        privacyPolicyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the icon, the confirm button's selected look and its clickability in step;
                // while unchecked, confirm ignores taps.
                isCheckPrivacyPolicy = !isCheckPrivacyPolicy;
                privacyPolicyCheckIcon.setSelected(isCheckPrivacyPolicy);
                confirm.setSelected(isCheckPrivacyPolicy);
                confirm.setClickable(isCheckPrivacyPolicy);
            }
        });

        //不同意授权按钮(CANCEL)及同意授权按钮(CONFIRM)
        findViewById(rootView, "xt_permissions_prompt_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.d("点击授权与隐私协议\"不同意\"按钮");
                // The cancel listener runs first; the dismissal then allows state loss, so it
                // still works after the state has been saved.
                if (onCancelListener != null) onCancelListener.onClick(view);
                dismissAllowingStateLoss(); //取消弹窗
            }
        });
        this.confirm = findViewById(rootView, "xt_permissions_prompt_confirm");
        confirm.setSelected(isCheckPrivacyPolicy);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.d("点击同意授权与隐私协议\"同意\"按钮");
                // Confirm does not dismiss the dialog by itself; that happens in
                // requestPermissions or onPermissionsGranted.
                requestPermissions(view);
            }
        });
    }

    @Override
    protected void initData() {
        // Sized here as well as on start, on resume and on configuration change, so the width
        // follows the current orientation.
        setDialogWindowSize(getResources().getConfiguration());
        ApplicationInfo packageInfo = getActivity().getApplicationInfo();
        // Uses the host application's icon as declared in its application info.
        applicationIcon.setImageResource(packageInfo.icon);
        applicationName.setText(getApplicationName());
        DescriptionListAdapter descriptionListAdapter = new DescriptionListAdapter(getActivity());
        // The footer is added before setAdapter. Creating it also builds the permission list and
        // fills it once.
        contentListView.addFooterView(createFooterView(getActivity()));
        contentListView.setAdapter(descriptionListAdapter);
    }

    private String getApplicationName() {
        ApplicationInfo packageInfo = getActivity().getApplicationInfo();
        // Prefers the manifest label resource and falls back to the game name kept by
        // OptionManager; when labelRes is 0 and no game name is stored, the result is an empty
        // string.
        if (packageInfo != null && packageInfo.labelRes != 0) { //游戏包中拾取游戏名称
            return getString(packageInfo.labelRes);
        } else if (TextHelper.isNotEmpty(OptionManager.with().getGameName())) { //登录接口中拾取
            return OptionManager.with().getGameName();
        }
        return "";
    }

    private View createFooterView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(ResHelper.getLayout(context, "xt_dialog_permissions_prompt_footer"), null);
        this.permissionsListView = findViewById(rootView, "permissions_description_list");
        permissionsListView.setAdapter(descriptionListAdapter);
        // permissionsListView is assigned just above, so this refresh can schedule the height
        // recalculation.
        refreshPermissionsApplyList();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on start and on resume picks up permissions the user granted in system
        // settings while away from the dialog.
        refreshPermissionsApplyList();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissionsApplyList();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration configuration) {
        // Before the dialog exists there is no window to size, so nothing happens.
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is a fraction of the screen width in dp: 70% in portrait and 40% otherwise.
            // For example, a 400 dp portrait screen gives 280 dp, which is then converted to
            // pixels; the int cast drops any fraction.
            int width = (int) (configuration.screenWidthDp * (isPortrait ? 0.7F : 0.4F));
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void refreshPermissionsApplyList() {
        // The list is rebuilt from the current grant state each time, so granted permissions drop
        // out of it.
        descriptionListAdapter.setDataChanged(getPermissionsApplyList());
        //重新计算列表高度
        if (permissionsListView != null) {
            // Posting defers the height calculation until the data change has been applied to the
            // view.
            permissionsListView.post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.autoCalculateListViewHeight(permissionsListView);
                }
            });
        }
    }

    private List<PermissionsDescription> getPermissionsApplyList() {
        // Builds at most two rows, phone state first and storage second. Each row is added only
        // when its hasPermissions check is false, and both use the same default icon.
        boolean hasPhoneStatePermission = PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE); //是否有手机状态
        List<PermissionsDescription> permissionsApplyList = new ArrayList<>();
        if (!hasPhoneStatePermission) { //无读取手机状态权限
            int check = getDrawableId("xt_small_default_select");
            String title = getString("xt_permissions_device_info");
            String description = getString("xt_permissions_device_description");
            permissionsApplyList.add(PermissionsDescription.create(check, title, description));
        }
        boolean hasStoragePermission = PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE); //是否有存储权限
        if (!hasStoragePermission) { //无读写SD卡权限
            int check = getDrawableId("xt_small_default_select");
            String title = getString("xt_permissions_storage_info");
            String description = getString("xt_permissions_storage_description");
            permissionsApplyList.add(PermissionsDescription.create(check, title, description));
        }
        return permissionsApplyList;
    }

    public void showPrivacyPolicy() {
        //隐私协议
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
        privacyPolicyDialog.showDialog(getChildFragmentManager(), "privacy_policy");
        // Agreeing in the privacy policy dialog forces the checkbox on and re-enables confirm,
        // whatever its previous state.
        privacyPolicyDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheckPrivacyPolicy = true;
                privacyPolicyCheckIcon.setSelected(true);
                confirm.setSelected(isCheckPrivacyPolicy);
                confirm.setClickable(isCheckPrivacyPolicy);
            }
        });
    }

    private void requestPermissions(View view) {
        boolean hasAllPermissions = PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION);
        // Permissions are requested on API 23+ when any of Constant.PERMISSION is missing, and
        // whenever no confirm listener is set. Otherwise, when all are granted or the API is below
        // 23 with a listener set, the dialog closes and the listener receives the clicked view.
        if ((Build.VERSION.SDK_INT >= 23 && !hasAllPermissions) || (onConfirmListener == null)) {
            //Android 6.0及以上且未获取全部权限，或未设置确认回调时申请权限
            PermissionHelper.requestPermissions(this, REQUEST_PERMISSION_CODE, Constant.PERMISSION);
        } else {
            dismissAllowingStateLoss();
            onConfirmListener.onClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //向Helper转递请求权限结果
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        if (onConfirmListener != null) {
            // Fires only when the number granted in this callback equals the size of
            // Constant.PERMISSION, and then the listener gets a null view; after a partial grant
            // the dialog stays open.
            if (permissions.size() == Constant.PERMISSION.size()) {
                dismissAllowingStateLoss();
                onConfirmListener.onClick(null);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // Only a permanent denial shows the rationale dialog that leads to app settings; after an
        // ordinary denial the prompt stays open so the user can tap agree again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, permissions)) { //权限被永久拒绝
            String requestCodeName = RationaleDialogFragment.class.getSimpleName();
            String message = getString("xt_permissions_setting_tips");
            Bundle bundle = RationaleDialogFragment.toBundle(message, getString("xt_permissions_to_setting"));
            RationaleDialogFragment dialogFragment = new RationaleDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getChildFragmentManager(), requestCodeName);
            dialogFragment.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开应用设置页面
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    //我们所要申请的权限列表Adapter
    private static class PermissionsDescriptionListAdapter extends BaseAdapter {

        /**
         * setDataChanged clears this list and copies the given rows into it, so the adapter keeps
         * its own list rather than the caller's.
         */
        private final List<PermissionsDescription> currentList = new ArrayList<>();

        public void setDataChanged(List<PermissionsDescription> permissionsDescriptionList) {
            currentList.clear();
            currentList.addAll(permissionsDescriptionList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered, and its child views are
            // cached in a ViewHolder tag, so reuse runs only the binding step.
            if (convertView == null) {
                convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(), "xt_item_permissions_description"), null);
                viewHolder = new ViewHolder();
                viewHolder.check = ResHelper.findViewById(convertView, "xt_permissions_description_check");
                viewHolder.title = ResHelper.findViewById(convertView, "xt_permissions_description_title");
                viewHolder.description = ResHelper.findViewById(convertView, "xt_permissions_description_content");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PermissionsDescription description = currentList.get(position);
            viewHolder.check.setImageResource(description.getCheck());
            viewHolder.title.setText(description.getTitle());
            viewHolder.description.setText(description.getDescription());
            return convertView;
        }

        public static class ViewHolder {

            private ImageView check;
            private TextView description;
            private TextView title;

        }

    }

    /**
     * Feeds the note strings from a string-array resource into the dialog's main list, which sits
     * above the permission footer.
     */
    private static class DescriptionListAdapter extends BaseAdapter {

        /**
         * Each accessor treats a null array as empty, so getCount returns 0 and no rows are drawn.
         */
        private final String[] currentList;

        public DescriptionListAdapter(Context context) {
            this.currentList = ResHelper.getStringArray(context, "xt_permissions_description_note");

        }

        @Override
        public int getCount() {
            return currentList != null ? currentList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return currentList != null ? currentList[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(), "xt_item_permissions_description_note"), null);
                holder = new ViewHolder();
                holder.noteText = ResHelper.findViewById(convertView, "permissions_description_note");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.noteText.setText(currentList != null ? currentList[position] : "");
            return convertView;
        }

        private static class ViewHolder {

            private TextView noteText;

        }

    }

}
