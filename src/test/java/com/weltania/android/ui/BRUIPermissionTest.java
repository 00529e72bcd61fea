package com.weltania.android.ui;

import android.content.pm.PackageManager;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.ui.BRUIPermission.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BRUIPermissionTest extends WeltaNiaTestCase {

    private final List<Permission[]> answers = new ArrayList<>();

    private String granted() {
        StringBuilder text = new StringBuilder();
        for (Permission permission : answers.get(answers.size() - 1)) {
            text.append(permission.isGranted() ? '+' : '-');
        }
        return text.toString();
    }

    @Test
    public void askedPermissionsThatAreDeniedAreExplained() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        WeltaNiaCore.getInstance().onPermission(new Permission[]{new Permission(READ_PHONE_STATE, "读取设备信息"),
                new Permission(CAMERA, "扫码登录"), new Permission(RECORD_AUDIO, "语音聊天")}, answers::add, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity.get()).getLastRequestedPermission();
        assertEquals("[" + CAMERA + ", " + RECORD_AUDIO + "]", Arrays.toString(asked.requestedPermissions));

        WeltaNiaApi.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        BRUIPermission explain = waitForDialog(BRUIPermission.class);
        assertEquals(activity.get().getString(R.string.weltania_permission_denied, "语音聊天"),
                text(explain, R.id.brMessage));
        assertTrue(answers.isEmpty());
        click(explain, R.id.brPositive);
        assertEquals("++-", granted());
    }

    @Test
    public void onlyFirstRunAsksOnce() throws Exception {
        WeltaNiaCore.getInstance().onPermission(new Permission[]{new Permission(CAMERA, "扫码登录")}, answers::add, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity.get()).getLastRequestedPermission();
        assertTrue(answers.isEmpty());

        WeltaNiaCore.getInstance().onPermission(new Permission[]{new Permission(CAMERA, "扫码登录")}, answers::add, true);
        assertSame(asked, shadowOf(activity.get()).getLastRequestedPermission());
        assertEquals("-", granted());
    }
}
