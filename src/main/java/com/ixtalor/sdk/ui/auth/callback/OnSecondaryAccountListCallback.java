/*
 * Receives secondary-account list actions: add, onSwitcherAccount, and login by uid.
 */
package com.ixtalor.sdk.ui.auth.callback;

public interface OnSecondaryAccountListCallback {
    void onAddSecondaryAccount();

    void onSwitcherAccount();

    void onLoginSecondaryAccount(String uid);
}
