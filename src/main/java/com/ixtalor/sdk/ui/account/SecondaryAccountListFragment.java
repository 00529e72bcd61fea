/*
 * Shows the signed-in user's secondary accounts and lets the user add, edit, delete, set as
 * default or switch to one. initData loads the list into the adapter, and the adapter's row
 * actions call back into the set-default, modify and delete methods. Adding and editing overlay a
 * SecondaryAccountModifyFragment inside containerView, and finishing either one reloads the list.
 * Switching opens a confirmation dialog, then either starts the SDK's auto login or posts a
 * secondary-account login and reports the outcome through CoreDispatcher. Each request first reads
 * the token from AccountManager and shares one loading dialog, which is dismissed on success,
 * error and cancel.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.account.adapter.SecondaryAccountManagerAdapter;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryAccountListFragment extends BaseFragment {

  /**
   * Host for the add/edit child fragment. Every path that closes the form clears its views and
   * sets it GONE so the list underneath shows again.
   */
  private FrameLayout containerView;
  /**
   * Created in initView and shared by all three requests, so a second request started while one is
   * running reuses the same dialog.
   */
  private LoadingDialogWrapper loadingDialog;
  /**
   * Holds the displayed accounts and the currently selected row. getSecondaryAccountList replaces
   * its contents and the switch button reads the selection from it.
   */
  private final SecondaryAccountManagerAdapter adapter = new SecondaryAccountManagerAdapter();
  /**
   * May stay null, in which case the toolbar's navigation button does nothing. The host decides
   * how to leave this screen.
   */
  private Runnable onBackCallback;

  public void setOnBackCallback(Runnable onBackCallback) {
    this.onBackCallback = onBackCallback;
  }

  @Override
  protected String getLayoutResName() {
    return "xt_fragment_secondary_account_list";
  }

  @Override
  protected void initView(View convertView) {
    loadingDialog = LoadingDialogWrapper.create(getActivity());

    MaterialToolBar toolBar = (MaterialToolBar) findViewById(convertView, "secondary_account_list_toolbar");

    toolBar.setTitleSize(16.0F);
    toolBar.setTitleCentered(false);
    toolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onBackCallback != null) {
          onBackCallback.run();
        }
      }
    });

    // Its id is the target of the child fragment transactions in addSecondaryAccount and
    // modifySecondaryAccount.
    this.containerView = (FrameLayout) findViewById(convertView, "secondary_account_container");

    ListView listView = (ListView) findViewById(convertView, "secondary_account_list_view");

    listView.setAdapter(adapter);

    ViewHelper.setSingleClick(findViewById(convertView, "secondary_account_list_add"),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 添加小号
            addSecondaryAccount();
          }
        });

    // Unlike the row actions, switching acts on the adapter's selected row, not on a row passed in
    // by a callback.
    ViewHelper.setSingleClick(findViewById(convertView, "secondary_account_list_switcher"),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 切换小号
            switcherSecondaryAccount();
          }
        });
  }

  @Override
  protected void initData() {

    // 请求小号列表
    getSecondaryAccountList();

    // Each row callback goes to a method that repeats the token and null checks before acting.
    adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
      @Override
      public void call(SecondaryAccount result) {
        // 设置默认小号
        setDefaultAccount(result);
      }
    });

    adapter.setOnModifyAccountCallback(new Callback.Callable<SecondaryAccount>() {
      @Override
      public void call(SecondaryAccount result) {
        modifySecondaryAccount(result);
      }
    });

    adapter.setOnDeleteAccountCallback(new Callback.Callable<SecondaryAccount>() {
      @Override
      public void call(SecondaryAccount result) {
        deleteSecondaryAccount(result);
      }
    });
  }

  /**
   * Sends the account's current isDefault value as is_all and, on success, passes that same value
   * to the adapter. The adapter is updated in place and the list is not fetched again.
   */
  private void setDefaultAccount(final SecondaryAccount account) {
    String token = AccountManager.with().getToken();

    if (TextHelper.isEmpty(token)) {
      ToastHelper.show("请先登录");
      return;
    }

    if (account == null) {
      ToastHelper.show("请选择要设置的小号");
      return;
    }

    // Shown only after both checks pass, so the early returns never leave a dialog open.
    loadingDialog.show();

    Map<String, String> map = new HashMap<>();
    map.put("token", token);
    map.put("id", String.valueOf(account.getId()));
    map.put("is_all", String.valueOf(account.getIsDefault()));

    ClientRequest.with().post(HostConstants.userPlayTransfer, map,
        new Callback.PrepareCallback<String, ResultBody<?>>() {
          @Override
          public ResultBody<?> prepare(String response) throws Throwable {
            return ResultBody.format(response);
          }

          @Override
          public void onSuccess(ResultBody<?> resultBody) {
            loadingDialog.dismiss();

            // A code of 1 means success. Any other code shows the server's message and leaves the
            // adapter unchanged.
            if (resultBody.getCode() == 1) {
              adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
            } else {
              ToastHelper.show(resultBody.getMsg());
            }
          }

          // Error and cancel are handled the same way: a generic network toast, a log entry and
          // dismissing the dialog.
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

  /**
   * Opens the edit form over the list, filled from the account's bundle. Leaving with back only
   * hides the form, while a successful edit also reloads the list.
   */
  private void modifySecondaryAccount(SecondaryAccount account) {
    String token = AccountManager.with().getToken();

    if (TextHelper.isEmpty(token)) {
      ToastHelper.show("请先登录");
      return;
    }

    if (account == null) {
      ToastHelper.show("请选择要修改的小号");
      return;
    }

    // Clears any view left from an earlier form before the new fragment replaces it.
    containerView.removeAllViews();
    containerView.setVisibility(View.VISIBLE);

    SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
    fragment.setArguments(SecondaryAccountModifyFragment.toBundle(account));

    // The commit is queued and does not run at once, so the callbacks set on the next lines are in
    // place by the time the child fragment runs.
    getChildFragmentManager().beginTransaction()
        .replace(containerView.getId(), fragment)
        .commitAllowingStateLoss();

    fragment.setOnBackCallback(new Runnable() {
      @Override
      public void run() {
        containerView.removeAllViews();
        containerView.setVisibility(View.GONE);
      }
    });

    fragment.setOnModifyAccountCallback(new Runnable() {
      @Override
      public void run() {
        // The reload is asynchronous. The form is hidden straight away, and the list updates when
        // the response arrives.
        getSecondaryAccountList();

        containerView.removeAllViews();
        containerView.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Deletion takes two steps: this confirmation dialog, then SecondaryAccountDeleteDialog, which
   * does the deletion itself.
   */
  private void deleteSecondaryAccount(final SecondaryAccount result) {
    String token = AccountManager.with().getToken();

    if (TextHelper.isEmpty(token)) {
      ToastHelper.show("请先登录");
      return;
    }

    if (result == null) {
      ToastHelper.show("请选择要删除的小号");
      return;
    }

    new MsgAlertDialog.Builder()
        .setTitle("删除小号提示")
        .setMessage("小号一旦删除不可恢复,是否删除当前小号?")
        .setOnConfirmListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showSecondaryAccountDeleteDialog(result);
          }
        })
        .show(getChildFragmentManager());
  }

  /**
   * Has no token check of its own and relies on deleteSecondaryAccount having checked it.
   */
  private void showSecondaryAccountDeleteDialog(SecondaryAccount account) {
    Bundle bundle = SecondaryAccountDeleteDialog.toBundle(account);

    SecondaryAccountDeleteDialog dialog = new SecondaryAccountDeleteDialog();
    dialog.showDialog(getChildFragmentManager(),
        SecondaryAccountDeleteDialog.class.getSimpleName(), bundle);

    // The list is fetched again only when the dialog reports completion. Closing it any other way
    // leaves the list as it was.
    dialog.setOnCompletedCallback(new Runnable() {
      @Override
      public void run() {
        getSecondaryAccountList();
      }
    });
  }

  /**
   * Same flow as modifySecondaryAccount, but the fragment gets no arguments bundle and finishes
   * through its add callback.
   */
  private void addSecondaryAccount() {
    String token = AccountManager.with().getToken();
    if (TextHelper.isEmpty(token)) {
      ToastHelper.show("请先登录");
      return;
    }

    containerView.removeAllViews();
    containerView.setVisibility(View.VISIBLE);

    SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
    getChildFragmentManager().beginTransaction()
        .replace(containerView.getId(), fragment)
        .commitAllowingStateLoss();

    fragment.setOnBackCallback(new Runnable() {
      @Override
      public void run() {
        containerView.removeAllViews();
        containerView.setVisibility(View.GONE);
      }
    });

    fragment.setOnAddAccountCallback(new Runnable() {
      @Override
      public void run() {
        getSecondaryAccountList();

        containerView.removeAllViews();
        containerView.setVisibility(View.GONE);
      }
    });
  }

  /**
   * There is no token check here, and the one in useSecondaryAccountLogin is not made either. A
   * status of 0 blocks the switch before the dialog opens.
   */
  private void switcherSecondaryAccount() {
    SecondaryAccount account = adapter.getSelectedAccount();

    if (account == null) {
      ToastHelper.show("请选择要切换的小号");
      return;
    }

    if (account.getStatus() == 0) {
      ToastHelper.show("当前小号不可用");
      return;
    }

    Bundle bundle = SecondaryAccountSwitcherDialog.toBundle(account);

    SecondaryAccountSwitcherDialog dialog =
        new SecondaryAccountSwitcherDialog();

    dialog.showDialog(getChildFragmentManager(),
        SecondaryAccountSwitcherDialog.class.getSimpleName(),
        bundle);

    dialog.setOnSwitcherAccountCallback(new Callback.Callable<SecondaryAccount>() {
      @Override
      public void call(SecondaryAccount result) {
        // An empty uid is not stored, but it is still passed on to the login request below.
        if (TextHelper.isNotEmpty(result.getUid())) {
          PreferencesHelper.getDefault().put("secondary_account_uid", result.getUid());
        }
        // 关闭游戏菜单
        XTSDKApi.with().showMenu(false);
        // 关闭游戏悬浮球
        XTSDKApi.with().showFloatWindow(false);

        // One of two paths: when auto login after a switch is enabled, the SDK takes over the
        // whole login and no request is made here. Otherwise the stored uid is posted directly.
        if (CoreDispatcher.with().isAfterSwitchAccountAutoLogin()) {
          XTSDKApi.with().startAutoLogin();
        } else {
          useSecondaryAccountLogin(result.getUid());
        }
      }
    });
  }

  /**
   * Posts uid and token, then reports the result to CoreDispatcher's switch callbacks. On success
   * it sends code 2 with the new uid and play token after the account is saved. On a non-1 code,
   * error or cancel it sends code -2.
   */
  private void useSecondaryAccountLogin(final String uid) {
    String token = AccountManager.with().getToken();

    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    map.put("token", token);

    loadingDialog.show();

    ClientRequest.with().post(HostConstants.userPlayLogin,
        map, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
          @Override
          public ResultBody<SecondaryAccountLoginResult> prepare(String response) throws Throwable {
            return SecondaryAccountLoginResult.format(response);
          }

          @Override
          public void onSuccess(ResultBody<SecondaryAccountLoginResult> resultBody) {
            // Removed as soon as a response is parsed, whatever its code. The error and cancel
            // paths leave the stored uid in place.
            PreferencesHelper.getDefault().remove("secondary_account_uid");

            loadingDialog.dismiss();

            if (resultBody.getCode() == 1) {
              final SecondaryAccountLoginResult secondaryAccount =
                  resultBody.getData();

              // The notification is sent only inside this consumer, so listeners hear about the
              // switch after the account is saved. It uses the captured response data, not the
              // consumer's argument.
              AccountManager.with().saveSecondaryAccount(secondaryAccount,
                  new OnConsumer<SecondaryAccountLoginResult>() {
                    @Override
                    public void accept(SecondaryAccountLoginResult secondaryAccountLoginResult) {

                      LogHelper.d("切换成功后的小号：" +
                          AccountManager.with().getSecondaryAccount().toString());

                      AuthResult authResult = new AuthResult();
                      authResult.setCode(2);
                      authResult.setUid(secondaryAccount.getUid());
                      authResult.setToken(secondaryAccount.getUserPlayToken());
                      // 切换成功后的回调
                      CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                    }
                  });
            } else {
              // 错误码：-2 切换失败
              AuthResult authResult = new AuthResult(-2);
              // 切换失败后的回调
              CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
            }
          }

          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
            LogHelper.e("小号切换：" + ex.getMessage());
            loadingDialog.dismiss();
            AuthResult authResult = new AuthResult(-2);
            CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
          }

          @Override
          public void onCancelled(Callback.CancelledException ex) {
            LogHelper.e("小号切换：" + ex.getMessage());
            loadingDialog.dismiss();
            AuthResult authResult = new AuthResult(-2);
            CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
          }
        });
  }

  /**
   * Used for the first load and after every add, edit or delete. Without a token it only shows a
   * toast and leaves the current list unchanged.
   */
  private void getSecondaryAccountList() {
    String token = AccountManager.with().getToken();

    if (TextHelper.isEmpty(token)) {
      ToastHelper.show("请先登录");
      return;
    }

    loadingDialog.show();

    Map<String, String> map = new HashMap<>();
    map.put("token", token);

    ClientRequest.with().post(HostConstants.getSubList, map,
        new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
      @Override
      public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String response) throws Throwable {
        return SecondaryAccount.format(response);
      }

      @Override
      public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> resultBody) {
        loadingDialog.dismiss();

        if (resultBody.getCode() == 1) {
          // The parsed data is a Pair. Only its account list is used here, and the Integer half is
          // ignored.
          List<SecondaryAccount> accountList = resultBody.getData().first;

          // The list is passed through formatAccountList before the adapter gets it, so the
          // adapter shows the formatted list rather than the raw server order.
          adapter.setDataChanged(SecondaryAccount.formatAccountList(accountList));
        } else {
          ToastHelper.show(resultBody.getMsg());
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
