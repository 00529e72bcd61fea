/*
 * Receives an authentication result: the account and auth type on success, or a code and message
 * on failure.
 */
package com.ixtalor.sdk.ui.auth.callback;

import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;

public interface OnAuthResultCallback {

    void onAuthSuccess(Account account, AuthType authType);

    void onAuthFailure(int code, String message);
}
