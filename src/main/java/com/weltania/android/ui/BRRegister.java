/*
 * Shared base for registration dialogs shown as a bottom sheet of bounded width. Once a subclass
 * sets its layout, the account, password, eye toggle, register button and protocol checkbox are
 * bound, and the bracketed names in the protocol text become tappable links. Tapping a link hides
 * this dialog, opens the URL in a web view dialog and shows this dialog again when that one is
 * dismissed. The eye toggle switches the password between masked and plain text and keeps the
 * cursor in place.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.weltania.android.utils.BRUtils.dp2px;
import static com.weltania.android.utils.BRUtils.hideKeyboard;
import static com.weltania.android.utils.BRUtils.isNotEmpty;
import static com.weltania.android.utils.BRUtils.setOnClick;

abstract class BRRegister extends BRDialog {

    /**
     * Eye icon; its selected state records whether the password is currently shown in plain text.
     */
    protected ImageView switch_;

    protected EditText account;
    protected EditText password;

    protected TextView register;
    protected CheckBox protocol;

    BRRegister() {
        // Outside taps no longer cancel, but back still does; close is not bound yet, so its
        // visibility is unaffected here.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void setContentView(int resId) {
        // The base call must come first: it attaches the layout, and the lookups below only find
        // views once it is attached.
        super.setContentView(resId);
        account = findViewById(R.id.brAccount);
        password = findViewById(R.id.brPassword);
        switch_ = findViewById(R.id.brSwitch);
        register = findViewById(R.id.brRegister);
        protocol = findViewById(R.id.brProtocol);
        setOnClick(switch_, this);
        setOnClick(register, this);
        // Runs after protocol is bound; the layout must contain brProtocol whenever the protocol
        // text holds a bracket.
        setUIViewState();
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams lpw) {
        super.setWindowAttrs(lpw);
        lpw.windowAnimations = R.style.weltania_bottom_in_out;
        lpw.height = WRAP_CONTENT;
        lpw.width = getMaxSize();
    }

    protected void setUIViewState() {
        String text = getString(
                R.string.weltania_reg_protocol);
        // Returns early only when neither bracket appears, which also skips the drawable sizing
        // below.
        if (!text.contains("《") && !text.contains("》")) {
            return;
        }
        int color = getContext().getResources().getColor(R.color.weltania_theme);
        SpannableString spannable = new SpannableString(text);
        int size = dp2px(12f);
        // i1 is an opening bracket and i2 is one past its closing bracket; e.g. in "Agree 《Terms》
        // and 《Privacy》" the first pass gives i1 = 6, i2 = 13 and name "Terms", and the span
        // covers 《Terms》 including both brackets.
        int i1 = text.indexOf("《"), i2 = text.indexOf("》", i1) + 1;
        // Links are paired by order: the first bracketed name gets getXyUrl, the second getYsUrl,
        // and any later names an empty URL.
        Iterator<String> iterator = Arrays.asList(
                WeltaNiaData.getInitResult().getXyUrl(),
                WeltaNiaData.getInitResult().getYsUrl()).iterator();
        // Stops when no further opening bracket exists (i1 = -1) or the closing bracket is missing
        // (i2 = 0).
        while (i1 >= 0 && i2 > i1) {
            String name = text.substring(i1 + 1, i2 - 1);
            spannable.setSpan(new ClickSpan(name, iterator.hasNext() ? iterator.next() : ""), i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i1 = text.indexOf("《", i1 + 1);
            i2 = text.indexOf("》", i1) + 1;
        }
        // LinkMovementMethod lets taps reach the ClickableSpans; the transparent highlight hides
        // the press background.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        protocol.setHighlightColor(Color.TRANSPARENT);
        protocol.setText(spannable);
        // Scales each compound drawable to a 12dp square; setCompoundDrawables then uses these
        // bounds as set.
        Drawable[] ds = protocol.getCompoundDrawablesRelative();
        for (Drawable d : ds) {
            if (isNotEmpty(d)) {
                d.setBounds(0, 0, size, size);
            }
        }
        protocol.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Runs for every click, after the base class has handled the close icon.
        hideKeyboard(view);
        if (view.getId() == R.id.brSwitch) {
            view.setSelected(!view.isSelected());
            TransformationMethod method;
            if (view.isSelected()) {
                //显示密码
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                //隐藏密码
                method = PasswordTransformationMethod.getInstance();
            }
            // Changing the transformation method can move the cursor, so the old position is
            // restored, clamped to the text length.
            int selection = password.getSelectionStart();
            password.setTransformationMethod(method);
            password.setSelection(Math.min(password.length(), selection));
        } else if (view.getId() == R.id.brRegister) {

        }
    }

    void onRegisterSuccess(JSONObject data, String account, String password) throws JSONException {
        dismiss();
    }

    private void onShowProtocol(String name, String url) {
        // hide rather than dismiss keeps this dialog and its input so it can be shown again.
        hide();
        new BRUIWebView(name) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                // Brings the registration dialog back once the protocol page closes.
                BRRegister.this.show();
            }
        }.loadUrl(url).onShow();
    }

    public class ClickSpan extends ClickableSpan {

        private final String title;
        private final String url;

        ClickSpan(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Cancels the pending click on the CheckBox, so tapping a link doesn't also toggle the
            // box.
            widget.cancelPendingInputEvents();
            onShowProtocol(title, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the link color comes only from the ForegroundColorSpan set
            // alongside it, and no underline is drawn.
            ds.setUnderlineText(false);
            ds.setAntiAlias(true);
        }
    }
}
