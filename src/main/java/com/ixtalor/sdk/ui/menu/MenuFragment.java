/*
 * Shows a full-height dialog pinned to the start edge, with a tab list on the side and a container
 * that displays one child fragment at a time. initView sets up the window, wires list clicks to
 * setFragmentNavigation and swallows the back key. initData then registers five tab factories with
 * the adapter, opens the first tab and asks the server for badge counts. The dialog width is
 * recomputed on attach, on resume and on configuration change.
 */
package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.customer.CustomerServiceFragment;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.game.GameDiscountFragment;
import com.ixtalor.sdk.ui.menu.adapter.MenuNavTabAdapter;
import com.ixtalor.sdk.ui.menu.callback.OnMenuFragmentCallback;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;
import com.ixtalor.sdk.ui.menu.msg.MsgCenterFragment;
import com.ixtalor.sdk.ui.welfare.WelfareFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 菜单弹窗，通过侧边导航切换各功能页面
 */
public class MenuFragment extends BaseDialogFragment {

    /**
     * Holds the tab definitions with their selected and badge state. The tab order set in initData
     * fixes the indexes used for navigation and badges.
     */
    private final MenuNavTabAdapter adapter = new MenuNavTabAdapter();
    /**
     * Set in initView; setFragmentNavigation needs its id, so it can only run after initView.
     */
    private FrameLayout menuContainerView;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_menu";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Menu";
    }

    @Override
    protected void initView(View view) {
        // Makes the window fullscreen with a white background and a white navigation bar, but only
        // when the dialog has a window.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setNavigationBarColor(Color.WHITE);
        }
        menuContainerView = (FrameLayout) findViewById(view, "menu_container");
        ListView menuListView = (ListView) findViewById(view, "menu_list_view");
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFragmentNavigation(position);
            }
        });
        // The back key is consumed and only logged, so it never dismisses the menu; any other key
        // goes on to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogHelper.e("点击返回按钮");
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The first sizing happens when the content view is attached to its window; detaching
        // needs no work.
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
        // Tab order matters: index 0 is the account tab that opens first, and index 1 (game) and
        // index 3 (message) are the two indexes that getMessageBadgeCount marks.
        adapter.setDataChanged(new OnMenuFragmentCallback() {

            @Override
            public String createTitle() {
                return "账户";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_account_selector");
            }

            @Override
            public Fragment createFragment() {
                return new AccountFragment();
            }
        }, new OnMenuFragmentCallback() {

            @Override
            public String createTitle() {
                return "游戏";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_game_selector");
            }

            @Override
            public Fragment createFragment() {
                // The game and message pages get a callback through which they can make this menu
                // fetch the badge counts again.
                return new GameDiscountFragment().setOnMenuRefreshCallback(new OnMenuRefreshCallback() {
                    @Override
                    public void onMenuRefreshBadge() {
                        getMessageBadgeCount();
                    }
                });
            }

        }, new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "福利";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_welfare_selector");
            }

            @Override
            public Fragment createFragment() {
                return new WelfareFragment();
            }

        }, new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "消息";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_message_selector");
            }

            @Override
            public Fragment createFragment() {
                return new MsgCenterFragment().setOnMenuRefreshCallback(new OnMenuRefreshCallback() {
                    @Override
                    public void onMenuRefreshBadge() {
                        getMessageBadgeCount();
                    }
                });
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public String createTitle() {
                return "客服";
            }

            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_service_selector");
            }

            @Override
            public Fragment createFragment() {
                return new CustomerServiceFragment();
            }
        });

        setFragmentNavigation(0);

        getMessageBadgeCount();
    }

    private void setFragmentNavigation(int position) {
        adapter.setNavTabSelected(position);
        // A new fragment is built on every selection, including reselecting the current tab, so a
        // page's state is not kept between visits.
        Fragment fragment = adapter.getItem(position).createFragment();
        // Allowing state loss lets the swap go through even if it is requested after the host has
        // saved its state, where a plain commit would throw.
        getChildFragmentManager().beginTransaction()
                .replace(menuContainerView.getId(), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 获取红点标识
     */
    private void getMessageBadgeCount() {
        // Without a stored token, the user is told to log in and no request is made, so the badges
        // stay as they were.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // The response text goes through prepare first, and its result is what onSuccess receives.
        ClientRequest.with().post(HostConstants.getRedBall, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, Integer>>>() {
            @Override
            public ResultBody<Pair<Integer, Integer>> prepare(String rawResult) throws Throwable {
                // Reads code and msg and, when data is a JSON object, the counts under tidings and
                // gamedraw, each defaulting to 0 when absent. For data {"tidings":2,"gamedraw":0}
                // the pair is (2, 0).
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (jsonObject.has("data")) {
                    if (jsonObject.optJSONObject("data") != null) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        int messageCount = dataJson != null ? dataJson.optInt("tidings") : 0;
                        int gameMsgCount = dataJson != null ? dataJson.optInt("gamedraw") : 0;
                        return ResultBody.create(Pair.create(messageCount, gameMsgCount), code, msg);
                    }
                }
                // When data is missing or is not an object, the result carries only the code and
                // the message.
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, Integer>> resultBody) {
                int code = resultBody.getCode();
                // Code 1 counts as success. The game tab (index 1) then gets a badge when gamedraw
                // is above 0, and the message tab (index 3) when tidings is above 0, so (2, 0)
                // shows the message badge and hides the game one.
                if (code == 1) {
                    int messageCount = resultBody.getData().first;
                    int gameMsgCount = resultBody.getData().second;
                    adapter.setBadgeView(1, gameMsgCount > 0);
                    adapter.setBadgeView(3, messageCount > 0);
                } else {
                    LogHelper.e(resultBody.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are only logged; the badges keep their previous state.
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the size with the current orientation each time the dialog resumes.
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Width is 300dp in portrait and 350dp in any other orientation, converted to pixels for the
     * current display. Height fills the screen and the dialog sits at the start edge.
     */
    private void refreshWindowSize(Configuration newConfig) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = DisplayHelper.dp2px(getActivity(), isPortrait ? 300 : 350);
        setDialogWidthAndHeight(width, WindowManager.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.START);
    }
}
