package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.account.ModifyPasswordFragment;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.stub.XTServer;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TokenExceedAlertDialogTest extends XTTestCase {

    @Test
    public void expiredTokenOnAnAccountRequestLogsOut() throws Exception {
        XTServer.User user = xtLogin();
        // 帐号在别处重新登录，本机的token失效
        user.token = "";
        game().getFragmentManager().beginTransaction().add(android.R.id.content, new ModifyPasswordFragment()).commit();
        waitFor(() -> game().findViewById(id("xt_commit_change")) != null);
        ((EditText) game().findViewById(id("xt_old_pwd"))).setText("secret01");
        ((EditText) game().findViewById(id("xt_new_pwd"))).setText("secret02");
        ((EditText) game().findViewById(id("xt_re_new_pwd"))).setText("secret02");
        game().findViewById(id("xt_commit_change")).performClick();
        waitForView("token_exceed_confirm");
        waitForEvent("onLogoutFinished success");
        assertFalse(AccountManager.with().isAuthToken());
        View confirm = view("token_exceed_confirm");
        confirm.performClick();
        waitFor(() -> !confirm.isShown());
        assertTrue(xt.requests.stream().anyMatch(r -> r.startsWith("/api/changePassword ")));
    }
}
