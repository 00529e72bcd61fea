/*
 * Login dialog for account-and-password sign-in, built on BRLogin. setAccountLogin inflates the
 * layout, wires the controls to this object's click, focus and check listeners, fills in the most
 * recent saved account, and styles the registration buttons and agreement links. Clicks go through
 * onClick to submit, register, authorize through an installed app or open a web page. Every
 * sub-screen hides this dialog first and calls show() again when it is dismissed or cancelled. A
 * drop-down of saved accounts is built lazily over the root and refilled from BRSQLite on each
 * open.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录界面 */
public class BRUILogin extends BRLogin implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    /** 登录LOGO */
    private ImageView logo;
    /** 游戏库 */
    private TextView library;
    /** 账号输入框 */
    private EditText account;
    /** 密码输入框 */
    private EditText password;
    /** 登录记录 */
    private ImageView record;
    /** 手机注册 */
    private TextView regPhone;
    /** 账密注册 */
    private TextView regAccount;
    /** 快速注册 */
    private TextView regQuick;
    /** 适龄提示 */
    private TextView proAdult;
    /** 复选框 */
    private CheckBox protocol;
    /** 登录记录列表 */
    private ListView records;
    /** 登录记录适配器 */
    private RecordAdapter recordAdapter;

    /** 获取渠道登录对象 */
    public static BRUILogin channel(String openId) {
        // Factory for channel login; the open id goes to BRLogin's String constructor.
        return new BRUILogin(openId);
    }

    /** 获取账号登录对象 */
    public static BRUILogin account(boolean autoLogin) {
        // Factory for account login; autoLogin is handed unchanged to BRLogin's boolean
        // constructor.
        return new BRUILogin(autoLogin);
    }

    /** 账号登录对象 */
    private BRUILogin(boolean autoLogin) {
        super(autoLogin);
    }

    /** 渠道登录对象 */
    private BRUILogin(String openId) {
        super(openId);
    }

    @Override
    void setAccountLogin() {
        // The parent's setup runs before the layout is inflated, and the view fields stay null
        // until the lookups below, which is why toggleRecords checks record for null.
        super.setAccountLogin();
        setContentView(R.layout.weltania_login);

        // 获取所有视图
        logo = findViewById(R.id.brLogo);
        library = findViewById(R.id.brLibrary);
        account = findViewById(R.id.brAccount);
        password = findViewById(R.id.brPassword);
        record = findViewById(R.id.brRecord);
        View forgot = findViewById(R.id.brForgot);
        View submit = findViewById(R.id.brSubmit);
        regPhone = findViewById(R.id.brRegPhone);
        regAccount = findViewById(R.id.brRegAccount);
        regQuick = findViewById(R.id.brRegQuick);
        proAdult = findViewById(R.id.brProAdult);
        protocol = findViewById(R.id.brProtocol);

        // 设置账号焦点监听器
        account.setOnFocusChangeListener(this);
        // 设置账号文本输入监听器
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account text clears the password, so a password is never left
                // paired with a different account; this also fires when setText fills the account
                // from code.
                BRUILogin.this.password.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // 设置点击监听器
        logo.setOnClickListener(this);
        record.setOnClickListener(this);
        BRUtils.setOnClick(forgot, this);
        BRUtils.setOnClick(submit, this);
        BRUtils.setOnClick(regPhone, this);
        BRUtils.setOnClick(regAccount, this);
        BRUtils.setOnClick(regQuick, this);

        // 设置游戏库
        library.setText(WeltaNiaData.getInitResult().getSdkTitle());
        // 设置复选框监听器
        protocol.setOnCheckedChangeListener(this);

        // 设置最后一条账号密码
        BRSQLite.Account last = BRSQLite.lastRecent();
        // The account must be filled before the password, because the watcher above empties the
        // password whenever the account text changes; with no saved record both fields become
        // empty strings.
        account.setText(BRUtils.isEmpty(last) ? "" : last.account);
        password.setText(BRUtils.isEmpty(last) ? "" : BRNative.d(last.password));

        // 设置文字样式
        setUIViewState();
        // 设置授权方式
        setClientLogin();
    }

    /** 设置快捷登录 */
    private void setClientLogin() {
        try {
            // The tag is cleared first and set only after every step below succeeds, so any
            // failure, such as the configured package not being installed, leaves a null tag, and
            // a click on regQuick falls back to generated account registration.
            regQuick.setTag(null);
            String packageName = WeltaNiaData.getInitResult().getAuthBox();
            PackageManager pm = getContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            // 设置名称
            regQuick.setText(pm.getApplicationLabel(info).toString());
            // 设置大小
            int dp16 = BRUtils.dp2px(16);
            // Index 1 of the left, top, right, bottom array is the top slot, so the app's icon
            // goes above the label; setCompoundDrawables uses each drawable's own bounds, hence
            // the explicit 16dp square.
            Drawable[] drawables = regQuick.getCompoundDrawables();
            drawables[1] = pm.getApplicationIcon(info);
            drawables[1].setBounds(0, 0, dp16, dp16);
            // 设置图标
            regQuick.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            // 保存包名
            regQuick.setTag(packageName);
        } catch (Throwable throwable) {
            BRLogger.w(throwable, "Query failed");
        }
    }
    @Override
    public void onShow() {
        // Both show paths clear the login data first, so every return to this screen, including
        // the show() calls made when sub-screens close, starts logged out.
        WeltaNiaData.getInstance().onLogout();
        super.onShow();
    }

    @Override
    public void show() {
        WeltaNiaData.getInstance().onLogout();
        super.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        BRUtils.hideKeyboard(view);
        // LOGO点击不做处理
        if (view.getId() == R.id.brLogo) {
        } else
        // 登录记录被点击
        if (view.getId() == R.id.brRecord) {
            account.clearFocus();
            // The record view's selected state is the open flag of the saved-accounts list, so
            // each click flips it.
            toggleRecords(!view.isSelected());
        } else
        // 忘记密码被点击
        if (view.getId() == R.id.brForgot) {
            onFindPassword();
        } else
        // 提交登录被点击
        if (view.getId() == R.id.brSubmit) {
            onSubmitLogin();
        } else
        // 手机注册被点击
        if (view.getId() == R.id.brRegPhone) {
            onPhoneRegister();
        } else
        // 账号注册被点击
        if (view.getId() == R.id.brRegAccount) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else {
                onAccountRegister();
            }
        } else
        // 快速注册被点击
        if (view.getId() == R.id.brRegQuick) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else {
                // A non-empty tag is the package name stored by setClientLogin, so authorization
                // goes through that app; otherwise the returned BRUIRegAccount is asked to
                // generate an account.
                if (!BRUtils.isEmpty(view.getTag())) {
                    onAccountAuthorize(String.valueOf(view.getTag()));
                } else {
                    onAccountRegister().onGeneration();
                }
            }
        } else
        // 适龄说明被点击
        if (view.getId() == R.id.brProAdult) {
            // The tag holds the title that the age-notice span in setUIViewState stores on the
            // view just before calling onClick; the page loaded is always getFcmUrl, whatever the
            // title.
            onShowProtocol(String.valueOf(view.getTag()));
        } else
        // 用户协议被点击
        if (view.getId() == R.id.brProtocol) {
            onShowProtocol(String.valueOf(view.getTag()));
        }
    }

    /** 账号授权登录 */
    private void onAccountAuthorize(String packageName) {
        hide();
        // This dialog stays hidden while authorization runs; a successful authorization continues
        // as a token login, and closing the authorization dialog shows this screen again.
        new BRUIAuthorize(getString(R.string.weltania_login_hint)) {
            @Override
            void onAuthSuccess(String account, String token) {
                super.onAuthSuccess(account, token);
                BRUILogin.this.onTokenLogin(account, token);
            }
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.setPackage(packageName).onShow();
    }

    /** 手机注册 */
    private void onPhoneRegister() {
        if (!protocol.isChecked()) {
            BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            return;
        }
        hide();
        new BRUIRegPhone() {
            @Override
            void onRegisterSuccess(JSONObject responseData, String userId, String userToken)
                    throws JSONException {
                super.onRegisterSuccess(responseData, userId, userToken);
                // 标记注册成功，提交登录
                responseData.put("_register", true);
                BRUILogin.this.onSubmitLoginSuccess(responseData, userId, userToken);
            }
            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                // Only a cancel brings the login screen back here; a successful registration moves
                // on through onSubmitLoginSuccess instead.
                BRUILogin.this.show();
            }
        }.onShow();
    }

    /** 账号注册 */
    private BRUIRegAccount onAccountRegister() {
        hide();
        BRUIRegAccount register = new BRUIRegAccount() {
            @Override
            void onRegisterSuccess(JSONObject responseData, String userId, String userToken)
                    throws JSONException {
                super.onRegisterSuccess(responseData, userId, userToken);
                // 标记注册成功，提交登录
                responseData.put("_register", true);
                BRUILogin.this.onSubmitLoginSuccess(responseData, userId, userToken);
            }
            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                BRUILogin.this.show();
            }
        };
        register.onShow();
        // Returned so the quick-register branch can call onGeneration on the dialog that is
        // already showing.
        return register;
    }

    /** 显示适龄说明 */
    private void onShowProtocol(String title) {
        hide();
        new BRUIWebView(title) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.loadUrl(WeltaNiaData.getInitResult().getFcmUrl()).onShow();
    }

    /** 提交登录 */
    private void onSubmitLogin() {
        String account = String.valueOf(this.account.getText());
        String password = String.valueOf(this.password.getText());
        // Checks run in order: agreement, then account, then password; the first failure shows its
        // toast and nothing is submitted.
        if (!protocol.isChecked()) {
            BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
        } else if (BRUtils.isEmpty(account)) {
            BRUtils.shortToast(getString(R.string.weltania_account_hint));
        } else if (BRUtils.isEmpty(password)) {
            BRUtils.shortToast(getString(R.string.weltania_password_hint));
        } else {
            onSubmitLogin(account, password);
        }
    }

    /** 找回密码 */
    private void onFindPassword() {
        hide();
        new BRUIWebView(getString(R.string.weltania_find_password)) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.loadUrl(WeltaNiaData.getInitResult().getFindPwd()).onShow();
    }

    /** 设置按钮图标 */
    private void setUIViewState() {
        // 设置当前注册方式
        TextView[] caches = { regPhone, regAccount, regQuick };
        int dp16 = BRUtils.dp2px(16);
        int theme = getContext().getResources().getColor(R.color.weltania_theme);
        for (TextView cache : caches) {
            Drawable[] drawables = cache.getCompoundDrawables();
            // Each non-null compound drawable gets a 16dp square bound and the theme tint, and the
            // set is then applied again because setCompoundDrawables is what makes those bounds
            // take effect.
            for (Drawable tmp : drawables) {if (BRUtils.isNotEmpty(tmp)) { tmp.setBounds(0, 0, dp16, dp16); tmp.setTint(theme); }}
            cache.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        // 设置适龄说明
        String text = getString(R.string.weltania_login_protocol);
        // Only the first pair of book-title brackets becomes a link. Example: for A《B》C, start is
        // 1 and end is 4, so the span covers 《B》 and the title stored on click is substring(2, 3),
        // which is B.
        if (text.contains("《") && text.contains("》")) {
            int start = text.indexOf("《");
            int end = text.indexOf("》") + 1;
            SpannableString builder = new SpannableString(text);
            builder.setSpan(new android.text.style.ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Cancelling pending input events stops the tap on the link from also being
                    // handled as a click on the TextView itself.
                    widget.cancelPendingInputEvents();
                    // The title is put in the view's tag and the click is routed through onClick,
                    // whose brProAdult branch reads it back.
                    widget.setTag(text.substring(start + 1, end - 1));
                    BRUILogin.this.onClick(widget);
                }
                @Override
                public void updateDrawState(TextPaint tp) {
                    // Links keep the theme colour from the ForegroundColorSpan but lose the
                    // default underline.
                    tp.setUnderlineText(false);
                    tp.setAntiAlias(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(theme), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
            // highlight hides the tap background.
            proAdult.setMovementMethod(LinkMovementMethod.getInstance());
            proAdult.setHighlightColor(Color.TRANSPARENT);
            proAdult.setText(builder);
        }
        /* 设置用户协议和隐私协议 */{
            int dp12 = BRUtils.dp2px(12);
            String brText = getString(R.string.weltania_reg_protocol);
            if (brText.contains("《") && brText.contains("》")) {
                SpannableString builder = new SpannableString(brText);
                int indexStart = brText.indexOf("《");
                // Pairs are found left to right, an opening bracket first and then the next
                // closing one after it. URLs are matched to pairs in order, getXyUrl to the first
                // and getYsUrl to the second, and any further pair gets an empty URL.
                int indexEnd = brText.indexOf("》", indexStart) + 1;
                Iterator<String> iterator = Arrays.asList(
                        WeltaNiaData.getInitResult().getXyUrl(),
                        WeltaNiaData.getInitResult().getYsUrl()).iterator();
                // The loop stops when no further opening bracket exists (indexStart is -1) or none
                // closes it (indexEnd is 0). Example: for 《A》和《B》 the pairs span 0 to 3 with title
                // A and 4 to 7 with title B, then indexOf returns -1 and the loop ends.
                while (indexStart >= 0 && indexEnd > indexStart) {
                    final String title = brText.substring(indexStart + 1, indexEnd - 1);
                    final String url = (iterator.hasNext() ? iterator.next() : "");
                    builder.setSpan(new ClickSpan(title, url), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(theme), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    indexStart = brText.indexOf("《", indexStart + 1);
                    indexEnd = brText.indexOf("》", indexStart) + 1;
                }
                protocol.setMovementMethod(LinkMovementMethod.getInstance());
                protocol.setHighlightColor(Color.TRANSPARENT);
                protocol.setText(builder);
                // The checkbox's own drawables are shrunk to 12dp squares and set again so the new
                // bounds take effect.
                Drawable[] drawables = protocol.getCompoundDrawablesRelative();
                for (Drawable tmp : drawables) {if (BRUtils.isNotEmpty(tmp)) { tmp.setBounds(0, 0, dp12, dp12); }}
                this.protocol.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        }
    }

    /** 显示登录记录列表 */
    private void toggleRecords(boolean show) {
        // Returns early while record is null, that is, before setAccountLogin has bound the views.
        if (BRUtils.isEmpty(record)) return;
        record.setSelected(show);
        if (record.isSelected()) {
            // The list is built once, on the first open, from the current layout positions, and
            // reused afterwards; later opens only refresh its data.
            if (BRUtils.isEmpty(records)) {
                // 顶层ViewGroup
                View start = getRoot().getChildAt(0);
                View select = (View) account.getParent();
                // Top and bottom are in pixels. Example at 3 px per dp: an account row with bottom
                // 200 and height 48, and a root padding-top of 16, give a top of 200 + 48 + 16 + 3
                // = 267. A checkbox bottom of 600 gives 600 - 12 = 588, so the list is 321 px
                // tall.
                int selectTop = (select.getBottom() + select.getHeight()) + (start.getPaddingTop() + BRUtils.dp2px(1));
                int selectBottom = (protocol.getBottom() - BRUtils.dp2px(4));
                // 新建记录
                records = new ListView(getContext());
                // 设置白色背景
                records.setBackgroundColor(Color.WHITE);
                // 设置实线分割
                records.setDivider(new ColorDrawable(Color.parseColor("#DDDDDD")));
                records.setDividerHeight(BRUtils.dp2px(0.5F));
                // 创建适配器
                records.setAdapter(recordAdapter = new RecordAdapter());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        // 宽度等于账号视图
                        select.getWidth(),
                        // 高度延伸到协议复选框上方
                        selectBottom - selectTop);
                // left需要保持与账号视图一致
                params.leftMargin = (select.getLeft() + start.getPaddingLeft());
                params.topMargin = selectTop;
                // 完成布局
                records.setLayoutParams(params);
            }
            // 异常情况
            if (BRUtils.isNotEmpty(records.getParent())) {
                ((ViewGroup) records.getParent()).removeView(records);
            }
            // The list is detached from any earlier parent just above, since Android rejects
            // adding a view that already has a parent. It is then added as the root's last child,
            // and the saved accounts are read from BRSQLite again on every open.
            getRoot().addView(records);
            // 重新查询数据库
            recordAdapter.setAccounts(BRSQLite.findAll());
        } else {
            // Closing only detaches the list; the ListView and its adapter are kept for the next
            // open.
            if (BRUtils.isNotEmpty(records) && BRUtils.isNotEmpty(records.getParent())) {
                ((ViewGroup) records.getParent()).removeView(records); }
        }
    }

    /** 记录内容点击事件 */
    private void onSelect(BRSQLite.Account account) {
        // The account is set before the password again, because the account watcher clears the
        // password; the list is closed afterwards.
        this.account.setText(account.account);
        password.setText(BRNative.d(account.password));
        toggleRecords(false);
    }

    /** 删除指定记录 */
    private void onDelete(BRSQLite.Account account) {
        // After a delete, the list is refilled from the database and stays open.
        BRSQLite.delete(account);
        recordAdapter.setAccounts(BRSQLite.findAll());
    }

    /** 账号获得焦点 */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus entering the account field closes the saved-accounts list; losing focus does
        // nothing.
        if (hasFocus) { toggleRecords(false); }
    }

    /** 触摸事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the dialog closes the list before the normal handling runs.
        toggleRecords(false);
        return super.onTouchEvent(event);
    }

    /** 按键事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the list, and the event still goes on to the parent handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            toggleRecords(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 协议复选框选择事件 */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button.getId() == R.id.brProtocol) {
        }
    }

    /** 用户协议跳转 */
    public class ClickSpan extends ClickableSpan {

        private final String title;
        private final String url;

        ClickSpan(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Stops the checkbox from also handling the tap, then opens the page for this link's
            // own title and URL.
            widget.cancelPendingInputEvents();
            BRUILogin.this.onShowProtocol(this.title, this.url);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
            tp.setAntiAlias(true);
        }
    }

    /** 显示用户协议 */
    private void onShowProtocol(String title, String url) {
        hide();
        new BRUIWebView(title) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.loadUrl(url).onShow();
    }

    /**
     * Adapter over a private copy of the saved accounts; setAccounts replaces the whole copy and
     * redraws, and item ids are simply positions.
     */
    private final class RecordAdapter extends BaseAdapter {

        final List<BRSQLite.Account> accounts = new ArrayList<>();

        RecordAdapter() {
        }

        public void setAccounts(List<BRSQLite.Account> accounts) {
            this.accounts.clear();
            this.accounts.addAll(accounts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given. The listeners are set again
            // on every bind, so a recycled row acts on the account it now shows.
            if (BRUtils.isEmpty(convertView)) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weltania_item_account, parent, false);
            }
            final BRSQLite.Account account = ((BRSQLite.Account) getItem(position));
            ((TextView) convertView.findViewById(R.id.brAccount)).setText(account.account);
            // One listener serves both the name and the delete view, told apart by id: the name
            // fills the form with that account, and delete removes it from the database.
            View.OnClickListener click = view -> {
                // 点击账号
                if (view.getId() == R.id.brAccount) {
                    BRUILogin.this.onSelect(account);
                }
                // 点击删除
                else if (view.getId() == R.id.brDelete) {
                    BRUILogin.this.onDelete(account);
                }
            };
            BRUtils.setOnClick(convertView.findViewById(R.id.brAccount), click);
            BRUtils.setOnClick(convertView.findViewById(R.id.brDelete), click);
            return convertView;
        }
    }
}
