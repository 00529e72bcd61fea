package com.ixtalor.sdk.ui.agreement;

import android.Manifest;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.auth.AuthSwitcherDialog;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsPromptDialogTest extends XTTestCase {

    private void showPrompt() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeltaNiaApi.getInstance().onInit();
        waitForEvent("onInitFinished success");
        WeltaNiaApi.getInstance().onLogin(false);
        waitForView("xt_permissions_prompt_confirm");
    }

    @Test
    public void confirmGoesOnToTheLoginDialog() throws Exception {
        showPrompt();
        clickView("xt_permissions_prompt_confirm");
        // 默认手机号登录
        waitForView("xt_edit_phone");
        waitForView("xt_mobile_login");
        assertFalse(events.toString(), events.contains("onLoginFinished error"));
    }

    @Test
    public void cancelFailsTheLogin() throws Exception {
        showPrompt();
        clickView("xt_permissions_prompt_cancel");
        waitForEvent("onLoginFinished error");
        assertNull(game().getFragmentManager().findFragmentByTag(AuthSwitcherDialog.class.getSimpleName()));
    }
}
