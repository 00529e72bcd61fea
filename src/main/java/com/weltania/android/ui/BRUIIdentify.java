/*
 * Dialog that collects a real name and an ID number and posts them to the user API path
 * /info/identify_set. Submit first checks that both fields are filled. The dialog is hidden while
 * the request runs and shown again if it fails. On success the returned data is stored in
 * WeltaNiaData and the dialog is dismissed. It can be cancelled only when the login result does
 * not require binding.
 */
package com.weltania.android.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRUtils;

import org.json.JSONException;

public class BRUIIdentify extends BRDialog {
    private EditText fullname, idcode;//输入框
    private TextView submit;//提交按钮

    public BRUIIdentify() {
        setContentView(R.layout.weltania_identify);
        setCancelable(!WeltaNiaData.getLoginResult().mustBindIdentify());//识别强制绑定
        setCanceledOnTouchOutside(false);// 点击空白处将无法取消界面
        setTitle(getString(R.string.weltania_bind_identify));
    }

    /**
     * Overridden so field lookup and click wiring follow whichever layout is set; the constructor
     * call fills the fields that onClick reads.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fullname = findViewById(R.id.brFullName);
        idcode = findViewById(R.id.brIDCode);
        submit = findViewById(R.id.brSubmit);
        BRUtils.setOnClick(submit, this);
    }

    /**
     * Slides in from the bottom, wraps its height and takes its width from getMaxSize().
     */
    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams lastAttrs) {
        super.setWindowAttrs(lastAttrs);
        lastAttrs.windowAnimations = R.style.weltania_bottom_in_out;
        lastAttrs.height = -2; lastAttrs.width = getMaxSize();
    }

    /**
     * super.onClick runs for every click first. Validation stops at the first empty field, name
     * before ID, and shows that field's toast.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brSubmit) {
            if (BRUtils.isEmpty(fullname.getText()))
                BRUtils.shortToast(getString(R.string.weltania_identify_name));
            else if (BRUtils.isEmpty(idcode.getText()))
                BRUtils.shortToast(getString(R.string.weltania_identify_code));
            else onSubmitIdentify();
        }
    }

    /**
     * Hides rather than dismisses, so the same dialog can reappear with the typed text after a
     * failure; it sends the form fields identify and realName.
     */
    private void onSubmitIdentify() {
        hide();
        String url = WeltaNiaData.getUserApi("/info/identify_set");
        BRHashMap formData = new BRHashMap("identify", idcode.getText().toString())
                .put("realName", fullname.getText().toString());
        String title = getString(R.string.weltania_bind_identify);
        BRUtils.httpPost(url, formData, new BRHttpListener(title) {

            @Override
            protected void onFailure(Throwable thr, String message) {
                super.onFailure(thr, message); BRUIIdentify.this.show();//绑定失败,恢复显示
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRUIIdentify.this.onSuccess(checkSuccess(response));
            }
        });
    }

    // 服务器返回信息，验证成功
    protected void onSuccess(BRResponse result) throws JSONException {
        // Protected so a subclass can change what follows a successful bind; a JSONException from
        // getData leaves this method before the toast and dismiss.
        WeltaNiaData.getInstance().setIDResult(result.getData());
        BRUtils.shortToast(result.getMsg());
        dismiss();
    }

}
