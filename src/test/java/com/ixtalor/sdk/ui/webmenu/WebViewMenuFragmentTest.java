package com.ixtalor.sdk.ui.webmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.stub.XTServer;
import com.weltania.android.core.WeltaNiaApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewMenuFragmentTest extends XTTestCase {

    /** Calls the menu page's bridge (window.xtsdk) as its script would. */
    private static void bridge(WebView web, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("xtsdk");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /** The camera or crop app the XTSDK started, which the player completes. */
    private ShadowActivity.IntentForResult started(String action) throws InterruptedException {
        waitFor(() -> shadowOf(game()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game()).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started;
    }

    @Test
    public void afterLoginTheNoticeTheBallAndItsWebMenu() throws Exception {
        xt.notice = new JSONObject().put("title", "开服公告").put("href", xt.url() + "/html/notice.html")
                .put("content", "今晚维护");
        XTServer.User user = xtLogin();
        XTServer.Sub second = xt.addSub(user, "小号二");
        waitForView("xt_notice_det_tv_content");
        assertEquals("开服公告", ((TextView) view("xt_alert_dialog_tv_title")).getText().toString());
        WebView notice = view("xt_notice_det_tv_content");
        assertEquals(xt.url() + "/html/notice.html", shadowOf(notice).getLastLoadedUrl());
        clickView("xt_alert_dialog_tv_confirm_submit");

        View ball = game().findViewById(id("xt_float_ball_icon"));
        waitFor(ball::isShown);
        ((View) ball.getParent()).performClick();
        waitForView("xt_webview_menu");
        WebView web = view("xt_webview_menu");
        assertEquals(xt.url() + "/html/ball.html?token=" + user.token + "&game_id=3011&user_play_id="
                + user.subs.get(0).id, shadowOf(web).getLastLoadedUrl());

        // 修改头像：拍照、裁剪、压缩上传，页面收到新头像(相机与裁剪是别的应用；公共目录在外部存储下，如设备上)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        for (int n = 1; n <= 2; n++) {
            bridge(web, "changeAvatar");
            clickView("picture_selector_camera");
            ShadowActivity.IntentForResult photo = started(MediaStore.ACTION_IMAGE_CAPTURE);
            WeltaNiaApi.getInstance().onActivityResult(photo.requestCode, Activity.RESULT_OK, new Intent());
            ShadowActivity.IntentForResult crop = started("com.android.camera.action.CROP");
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            WeltaNiaApi.getInstance().onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
            String uploaded = xt.url() + "/upload/" + n + ".jpg";
            waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                    .contains("\"update_image_success\"," + JSONObject.quote(uploaded)));
            assertEquals(uploaded, user.portrait);
            assertTrue(xt.files.get(uploaded).length > 0);
        }
        // 每次修改只上传一次
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(2, xt.files.size());

        // 切换小号：游戏收到注销与新小号的登录
        bridge(web, "switchAccount", second.uid);
        waitForEvent("onLogoutFinished success");
        waitFor(() -> events.stream().filter("onLoginFinished success"::equals).count() == 2);
        String last = server.requests.get(server.requests.size() - 1);
        assertTrue(last, last.startsWith("/login/platform ") && last.contains("openId=br3011_" + second.uid));
        assertEquals(second.uid, AccountManager.with().getUid());
    }
}
