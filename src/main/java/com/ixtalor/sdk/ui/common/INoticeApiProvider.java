package com.ixtalor.sdk.ui.common;

import android.app.Activity;

public interface INoticeApiProvider {

    void getNoticeContent(Activity activity);

    void showNoticeDialog(Activity activity, String title, String message, String href);
}
