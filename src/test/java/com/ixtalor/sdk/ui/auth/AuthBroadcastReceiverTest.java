package com.ixtalor.sdk.ui.auth;

import android.content.Intent;

import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AuthBroadcastReceiverTest extends AuthTestCase {

    /** The 3011 app answers the authorization with a broadcast. */
    private void appAnswers(XTServer.User user, int code, String msg) {
        Intent intent = new Intent("com.xt3011.gameapp.authorization").putExtra("code", code).putExtra("msg", msg);
        if (user != null) {
            intent.putExtra("id", user.id).putExtra("username", user.username).putExtra("token", user.token);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void theAppsAuthorizationLogsIn() throws Exception {
        XTServer.User user = player("player05", "secret05", true);
        user.token = "app-token"; // 3011APP 已登录该帐号
        openLogin();
        clickView("xt_quick_register");
        clickView("xt_app_authorization");
        assertEquals("xt3011://gameapp/authorization?game_id=3011&package=" + RuntimeEnvironment.getApplication()
                .getPackageName(), shadowOf(game()).getNextStartedActivity().getDataString());

        appAnswers(null, 101, "");
        waitFor(() -> failures.contains("取消登录"));
        appAnswers(null, 0, "授权失败");
        waitFor(() -> failures.contains("授权失败"));
        assertFalse(events.contains("onLoginFinished success"));

        appAnswers(user, 1, "授权成功");
        waitForEvent("onLoginFinished success");
        assertEquals("APP_AUTH", PreferencesHelper.getDefault().getString("auth_mode", ""));
    }
}
