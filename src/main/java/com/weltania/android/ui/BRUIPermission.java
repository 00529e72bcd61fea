package com.weltania.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：申请未授予的权限，说明被拒绝的权限，回调各权限的结果
 */
public class BRUIPermission extends BRUIConfirm {

    private static final int REQUEST_CODE = 0x5754;

    public static class Permission {

        private final String permission;
        private final String explain;
        private boolean granted;

        /**
         * @param permission Android 权限名，如 Manifest.permission.READ_PHONE_STATE
         * @param explain    被拒绝时向用户说明的用途
         */
        public Permission(String permission, String explain) {
            this.permission = permission;
            this.explain = explain;
        }

        public String getPermission() {
            return permission;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    /**
     * @param onlyFirstRun 每个权限只申请一次，之后只回调当前授权状态
     */
    public static void request(final Permission[] permissions, final BRValueListener<Permission[]> listener, boolean onlyFirstRun) {
        Activity activity = BRLifecycle.getTopActivity();
        SharedPreferences shared = activity.getSharedPreferences("weltania_permission", Context.MODE_PRIVATE);
        List<String> requests = new ArrayList<>();
        for (Permission p : permissions) {
            p.granted = activity.checkSelfPermission(p.permission) == PackageManager.PERMISSION_GRANTED;
            if (!p.granted && !(onlyFirstRun && shared.getBoolean(p.permission, false))) {
                requests.add(p.permission);
                shared.edit().putBoolean(p.permission, true).apply();
            }
        }
        BRLogger.d("%s", requests);
        if (requests.isEmpty()) {
            listener.onValue(permissions);
            return;
        }
        BRLifecycle.getInstance().addOnLifecycleListener(new BRLifecycle.SampleLifecycle() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
                if (requestCode != REQUEST_CODE) {
                    return;
                }
                BRLifecycle.getInstance().removeLifecycleListener(this);
                StringBuilder denied = new StringBuilder();
                for (Permission p : permissions) {
                    for (int i = 0; i < names.length; i++) {
                        if (p.permission.equals(names[i])) {
                            p.granted = results[i] == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (!p.granted) {
                        denied.append('\n').append(BRUtils.isEmpty(p.explain) ? p.permission : p.explain);
                    }
                }
                if (denied.length() == 0) {
                    listener.onValue(permissions);
                } else {
                    new BRUIPermission(getString(R.string.weltania_permission_denied, denied.substring(1)))
                            .onPositive(R.string.weltania_close_text, data -> listener.onValue(permissions))
                            .onShow();
                }
            }
        });
        activity.requestPermissions(requests.toArray(new String[0]), REQUEST_CODE);
    }

    private BRUIPermission(String message) {
        super(R.string.weltania_permission_title, message);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
