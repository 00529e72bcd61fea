/*
 * Shows one gift, passed in as a Parcelable argument, and lets the user claim it or copy its key.
 * toBundle builds the arguments that initData later reads, and initView must run first because
 * initData fills the views it looks up. Claiming posts the login token and gift id, then parses
 * code, msg and an optional data.key in prepare. On code 1 it updates the shared gift object in
 * place, shows the key dialog and hands the gift to the receive callback. The host reaches back
 * navigation and claim notification only through the two setters.
 */
package com.ixtalor.sdk.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameGiftList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameGiftDetailFragment extends BaseFragment {

    /**
     * Key shared by toBundle and initData; changing it in one place and not the other leaves
     * gameGift null when initData runs.
     */
    private static final String EXTRA_GAME_GIFT_DETAIL = "game_gift_detail";

    private ImageView ivGameIcon;
    private TextView tvGiftName;
    private TextView tvGameName;
    private TextView tvGiftReceiver;
    private TextView tvGiftCopy;
    private TextView tvGiftPeriod;
    private TextView tvGiftContent;
    private TextView tvGiftInstructions;

    /**
     * Read from the arguments in initData and changed in place after a successful claim, so the
     * instance passed to onReceiveGiftCallback carries the new status and key.
     */
    private GameGiftList gameGift;

    /**
     * Run by the toolbar's navigation button; while it is null the button does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Receives the updated gift after a successful claim, so another screen can mirror the new
     * status and key.
     */
    private Callback.Callable<GameGiftList> onReceiveGiftCallback;

    private LoadingDialogWrapper loadingDialog;

    /**
     * The fragment needs a non-null gift under this key, because initData calls getters on it
     * directly.
     */
    public static Bundle toBundle(GameGiftList gift) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GAME_GIFT_DETAIL, gift);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnReceiveGiftCallback(Callback.Callable<GameGiftList> callback) {
        this.onReceiveGiftCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_gift_detail";
    }

    @Override
    protected void initView(View view) {
        // Created once per view and dismissed by every outcome of the claim request.
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        com.ixtalor.sdk.core.widget.MaterialToolBar materialToolBar = findViewById(view, "game_gift_detail_toolbar");
        materialToolBar.setTitleSize(16);
        materialToolBar.setTitleCentered(false);
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        ivGameIcon = findViewById(view,"xt_gift_icon");
        tvGiftName = findViewById(view,"xt_gift_name");
        tvGameName = findViewById(view,"xt_game_name");
        tvGiftReceiver = findViewById(view,"xt_gift_receive");
        tvGiftCopy = findViewById(view,"xt_gift_copy");
        tvGiftPeriod = findViewById(view,"xt_gift_period");
        tvGiftContent = findViewById(view,"xt_gift_content");
        tvGiftInstructions = findViewById(view,"xt_gift_instructions");
    }

    @Override
    protected void initData() {
        // Falling back to Bundle.EMPTY avoids calling getParcelable on null arguments, but then
        // gameGift is null.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        gameGift = args.getParcelable(EXTRA_GAME_GIFT_DETAIL);

        tvGiftName.setText(gameGift.getName());
        tvGameName.setText(gameGift.getGameName());
        tvGiftInstructions.setText(gameGift.getInstructions());
        tvGiftContent.setText(gameGift.getContent());
        // Joins start and end with a hyphen; for example, start "A" and end "B" give "A-B".
        tvGiftPeriod.setText(String.format("%s-%s",gameGift.getStartTime(),gameGift.getEndTime()));
        ImageManagerImpl.with().bind(ivGameIcon,gameGift.getIcon(), ApplicationWrapper.getImageDefaultOption());

        // Status 1 shows the copy button and 0 shows the receive button; any other value leaves
        // both as the layout declares. INVISIBLE keeps the hidden view's space, so the layout does
        // not shift when they swap.
        if(gameGift.getGiftStatus() == 1){
            tvGiftReceiver.setVisibility(View.INVISIBLE);
            tvGiftCopy.setVisibility(View.VISIBLE);
        }else if(gameGift.getGiftStatus() == 0){
            tvGiftReceiver.setVisibility(View.VISIBLE);
            tvGiftCopy.setVisibility(View.INVISIBLE);
        }

        tvGiftReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id from the field at click time rather than capturing it when the
                // listener is set.
                receiveGift(gameGift.getId());
            }
        });

        tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever key the gift holds when clicked, including one set by a claim on
                // this screen; the toast runs from the Runnable handed to plainText.
                TextHelper.plainText(gameGift.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
    }

    /**
     * With an empty token it shows a toast and returns before any request is built.
     */
    private void receiveGift(int id) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gift_id", String.valueOf(id));

        ClientRequest.with().post(HostConstants.getGiftCode, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String response) throws Throwable {
                LogHelper.e("领取礼包：" + response);
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // A missing, null or non-object data field falls through to the two-argument
                // create, so no key is attached.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    String giftKey = jsonObject.optJSONObject("data").optString("key");
                    return ResultBody.create(giftKey, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Only code 1 counts as a claim; any other code shows the server's msg as a toast.
                if (result.getCode() == 1) {
                    // Status is set to 1 before the callback and before the visibility block, so
                    // that block always takes its first branch here.
                    gameGift.setGiftStatus(1);
                    gameGift.setKey(result.getData());
                    // The dialog is hosted by this fragment's child fragment manager and shows the
                    // key just received.
                    GameGiftReceiveDialog.getInstance(getChildFragmentManager(), result.getData());
                    if(onReceiveGiftCallback != null){
                        onReceiveGiftCallback.call(gameGift);
                    }
                    if(gameGift.getGiftStatus() == 1){
                        tvGiftReceiver.setVisibility(View.INVISIBLE);
                        tvGiftCopy.setVisibility(View.VISIBLE);
                    }else if(gameGift.getGiftStatus() == 0){
                        tvGiftReceiver.setVisibility(View.VISIBLE);
                        tvGiftCopy.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
