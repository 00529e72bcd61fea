/*
 * Declares the user-account operations a provider must offer: showing the sign-in dialog, logging
 * in and out, submitting a player role with a callback, and releasing resources.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.RoleBody;

public interface IUserApiProvider {
    void showAuthDialog();

    void login(OnAuthCallbacks callbacks);

    void logout(String msg);

    void setUserPlayerCharacters(RoleBody role, OnUserPlayerCharactersCallbacks callbacks);

    void onDestroy();
}
