/*
 * Fetches the current game notice from the server and shows it in a GameNoticeDialog when the
 * reply carries a link. getNoticeContent posts the request and parses the JSON reply into a
 * ResultBody in prepare; onSuccess then decides whether to call showNoticeDialog. Errors and
 * cancellations are only logged. showNoticeDialog can also be called directly, and it first
 * removes any visible notice dialog that has the same tag.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameNotice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeApiProvider implements INoticeApiProvider {

    private static final String TAG_NOTICE_DIALOG = GameNoticeDialog.class.getSimpleName();

    @Override
    public void getNoticeContent(Activity activity) {
        Map<String, String> params = new HashMap<>();

        // The token is added only when it is non-empty; without one, the request still goes out
        // with no parameters.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            params.put("token", token);
        }

        ClientRequest.with().post(HostConstants.getGameNotice, params, new Callback.PrepareCallback<String, ResultBody<GameNotice>>() {
            @Override
            public ResultBody<GameNotice> prepare(String result) throws Throwable {
                // A reply counts as a notice only when code is 1 and a data key exists. If data is
                // not a JSON object, title, href and content become empty strings. Any other code
                // yields a body without data, which onSuccess treats as no notice. Text that is
                // not valid JSON makes the JSONObject constructor throw here.
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 1 && jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String href = data != null ? data.optString("href") : "";
                    String title = data != null ? data.optString("title") : "";
                    String content = data != null ? data.optString("content") : "";

                    GameNotice gameNotice = new GameNotice(title, href, content);
                    return ResultBody.create(gameNotice, code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<GameNotice> result) {
                GameNotice notice = result.getData();
                // A notice without an href is dropped even when code is 1. For example, data
                // containing only a title just logs and shows nothing.
                if (result.getCode() != 1 || notice == null || TextHelper.isEmpty(notice.getHref())) {
                    LogHelper.e("当前游戏暂无公告！");
                } else {
                    showNoticeDialog(activity, notice.getTitle(), notice.getContent(), notice.getHref());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取当前游戏公告失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("获取当前游戏公告失败：" + cex.getMessage());
            }
        });
    }

    @Override
    public void showNoticeDialog(Activity activity, String title, String message, String href) {
        // Does nothing when the activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // These three keys are the dialog's arguments, and the href travels under the key
            // link.
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putString("link", href);

            // Only a dialog that is visible under this tag is removed first; one that is found but
            // not visible stays in place. commitAllowingStateLoss lets the removal go through even
            // after the activity's state has been saved.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_NOTICE_DIALOG);
            if (fragment != null && fragment.isVisible()) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }

            final GameNoticeDialog gameNoticeDialog = new GameNoticeDialog();
            gameNoticeDialog.showDialog(fragmentManager, TAG_NOTICE_DIALOG, bundle);
        }
    }
}
