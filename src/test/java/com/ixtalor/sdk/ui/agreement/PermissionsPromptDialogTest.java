package com.ixtalor.sdk.ui.agreement;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.auth.AuthSwitcherDialog;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PermissionsPromptDialogTest extends XTTestCase {

    @Test
    public void confirmGoesOnToTheLoginDialog() throws Exception {
        openLogin();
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
