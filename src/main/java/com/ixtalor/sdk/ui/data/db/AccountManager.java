/*
 * Keeps the signed-in account, a secondary account and a history of login records in one SQLite
 * database, behind a lazily created singleton obtained through with(). Writes and deletes are
 * handed to TaskControllerImpl.run and report back only through optional callbacks, while reads go
 * through DefaultPoolExecutor.execute and return its result to the caller. Every task first
 * re-creates dbManager if it is still null, so a failure to open the database in the constructor
 * is retried on later calls. save and saveSecondaryAccount delete other rows before writing, so
 * each account table holds at most one row, and the getters read that row afresh on each call.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.db.DbManager;
import com.ixtalor.sdk.core.db.DbManagerImpl;
import com.ixtalor.sdk.core.db.Selector;
import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class AccountManager {

    /**
     * Renaming this opens a different database file, and accounts saved under the old name are no
     * longer found.
     */
    private static final String DB_NAME = "xian_tu_account.db";

    private static final String KEY_PI_REPORT_STATUS = "pi_report_status";

    /**
     * volatile is needed for the double-checked locking in with(), so that a thread never sees a
     * half-built instance.
     */
    private static volatile AccountManager manager = null;

    /**
     * This stays null when create() fails in the constructor, which is why every task checks it
     * before use.
     */
    private DbManager dbManager;

    public static AccountManager with() {
        if (manager == null) {
            synchronized (AccountManager.class) {
                if (manager == null) {
                    manager = new AccountManager();
                }
            }
        }
        return manager;
    }

    /**
     * A DbException is only logged here, so construction never fails and the database is opened
     * later by the first task that needs it.
     */
    private AccountManager() {
        try {
            this.dbManager = create();
        } catch (DbException e) {
            LogHelper.e(e.getMessage());
        }
    }

    /**
     * The open listener turns on SQLite write-ahead logging, which lets the pool reads run while a
     * write is in progress.
     */
    private DbManager create() throws DbException {
        return DbManagerImpl.getInstance(new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
        );
    }

    /**
     *  保存用户信息
     * @param account 帐号信息
     * @param currentLoginAccount 记录用户当前登陆账号
     * @param callable 回调
     */
    public void save(Account account,String currentLoginAccount,AuthType type,Callback.Callable<Boolean> callable) {
        // The caller is not given a result directly; success or failure reaches it only through
        // callable.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<Account> accountList = dbManager.findAll(Account.class);
                    for (Account data : accountList != null ? accountList : Collections.<Account>emptyList()) {
                        // Each stored account whose id differs from the new one is removed. For
                        // example, with stored ids 3 and 7 and an incoming id of 7, row 3 is
                        // deleted and row 7 is updated, leaving one row.
                        if (data.getId() != account.getId()){
                            dbManager.deleteById(Account.class,data.getId());
                        }
                    }
                    dbManager.saveOrUpdate(account);
                    // type must not be null: type.name() would throw a NullPointerException, which
                    // the catch does not take, so callable would never be called.
                    dbManager.saveOrUpdate(LoginRecord.create(account.getId(),currentLoginAccount,type.name()));
                    callOnMain(callable, true);
                } catch (DbException e) {
                    // A DbException from any step reports false, including a failure that comes
                    // after the account row is already written.
                    callOnMain(callable, false);
                    LogHelper.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 保存结果回到主线程：回调中会显示登录后续的弹窗
     */
    private static void callOnMain(final Callback.Callable<Boolean> callable, final boolean success) {
        // A null callable is allowed and simply skips the post.
        if (callable != null) {
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    callable.call(success);
                }
            });
        }
    }

    /**
     *  获取帐号信息
     * @return 帐号信息
     */
    public Account getAccount(){
       // The first row is taken as the current account, which holds because save keeps one row. An
       // empty table gives null.
       return DefaultPoolExecutor.getDefault().execute(new Callable<Account>() {
            @Override
            public Account call() throws Exception{
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<Account> accountList = dbManager.findAll(Account.class);
                    return accountList != null && accountList.size() > 0 ? accountList.get(0) : null;
            }
        });

    }


    public void clearAccount(){
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Only Account rows are removed; login records, the secondary account and the
                    // preference flag are left as they are.
                    dbManager.delete(Account.class);
                } catch (DbException ignored) {
                    ignored.printStackTrace();
                }
            }
        });

    }

    /**
     *  获取登陆记录
     * @return  登陆记录
     */
    public List<LoginRecord> getLoginRecord(){
        // Passing null means no auth_type filter, so every record is returned.
        return findLoginRecordByType(null);
    }

    /**
     *  根据类型获取帐号登录记录
     * @param type 帐号类型，当type 为空时候，返回所有帐号登陆记录
     * @return 返回帐号登陆记录
     */
    public List<LoginRecord> findLoginRecordByType(final AuthType type){
        return DefaultPoolExecutor.getDefault().execute(new Callable<List<LoginRecord>>() {
            @Override
            public List<LoginRecord> call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }
                // Both branches share this time_millis ordering, and the filtered branch only adds
                // a where clause.
                Selector<LoginRecord> selector = dbManager.selector(LoginRecord.class).orderBy("time_millis",true);
                if (type == null){
                    return selector.findAll();
                } else {
                    // The type is matched by its enum name, which is the same form save stores
                    // through type.name().
                    return selector.where(WhereBuilder.b("auth_type","=",type.name())).findAll();
                }
            }
        });
    }

    /**
     *  判断用户是否鉴权
     * @return true 已经鉴权 false 未鉴权
     */
    public boolean isAuthToken(){
        // getToken never returns null, so this reduces to a non-empty check. It calls getToken
        // twice, which means two database reads.
        String token = getToken() != null ? getToken() : "";
        return TextHelper.isNotEmpty(token);
    }


    /**
     *  获取Token
     * @return 返回数据
     */
    public String getToken(){
        // Each such getter reads the account from the database again. It returns "" both when
        // there is no account and when the field is empty, and the getters below follow the same
        // pattern.
        String token = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getToken())) {
            token = account.getToken();
        }
        return token;
    }

    public String getPi(){
        String pi = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getPi())) {
            pi = account.getPi();
        }
        return pi;
    }


    public String getIdCard(){
        String idCard = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getIdCard())) {
            idCard = account.getIdCard();
        }
        return idCard;
    }

    public String getRealName(){
        String realname = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getRealName())) {
            realname = account.getRealName();
        }
        return realname;
    }

    public String getNickname(){
        String nickname = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getNickname())) {
            nickname = account.getNickname();
        }
        return nickname;
    }


    public String getUsername(){
        String username = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getUsername())) {
            username = account.getUsername();
        }
        return username;
    }

    public String getAvatar(){
        String avatar = "";
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getPortrait())) {
            avatar = account.getPortrait();
        }
        return avatar;
    }

    public int getIdCardStatus(){
        Account account = getAccount();
        if (account != null) {
            return account.getIdCardStatus();
        }
        // 0 is returned when no account is stored.
        return 0;
    }


    public boolean isRealNameAuth(){
        Account account = getAccount();
        // Both the id card and the real name must be non-empty; one alone gives false.
        return account != null && TextHelper.isNotEmpty(account.getIdCard()) && TextHelper.isNotEmpty(account.getRealName());
    }

    public String getMobile(){
        Account account = getAccount();
        if (account != null) {
            // Unlike the other getters, the stored value is returned without an emptiness check;
            // "" comes back only when there is no account.
            return account.getMobile();
        }
        return "";
    }

    public boolean hasMobile(){
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getMobile());
    }


    public void setPiReport(boolean isReport){
        // The flag is kept in preferences, not in the database, so clearAccount does not reset it.
        PreferencesHelper.getDefault().put(KEY_PI_REPORT_STATUS,isReport);
    }


    public boolean isReport(){
        // Defaults to false until setPiReport has been called.
        return PreferencesHelper.getDefault().getBoolean(KEY_PI_REPORT_STATUS,false);
    }


    public boolean hasSecurityCode(){
        Account account = getAccount();
        // Only a has_password value of exactly 1 counts; every other value gives false.
        return account != null && account.getHasPassword() == 1;
    }

    public void modifyMobile(String mobile){
        // The key strings are database column names and must match the Account table, or update
        // will not write them.
        modifyAccount(new KeyValue("mobile",mobile));
    }


    public void modifyRealName(String realName,String idCard){
        modifyAccount(new KeyValue("real_name", realName),new KeyValue("id_card",idCard));
    }

    public void modifyPi(String pi){
        modifyAccount(new KeyValue("pi",pi));
    }


    public void modifyIsReport(int isReport){
        // This writes the is_report column of the Account row, which is separate from the
        // preference flag set by setPiReport.
        modifyAccount(new KeyValue("is_report",isReport));
    }

    public void modifyAccount(Account account){
        // Only the listed columns are copied. id, token and pi are not among them, so they keep
        // their stored values.
        modifyAccount(
                new KeyValue("username",account.getUsername()),
                new KeyValue("email",account.getEmail()),
                new KeyValue("mobile",account.getMobile()),
                new KeyValue("score",account.getScore()),
                new KeyValue("nickname",account.getNickname()),
                new KeyValue("real_name",account.getRealName()),
                new KeyValue("id_card",account.getIdCard()),
                new KeyValue("portrait",account.getPortrait()),
                new KeyValue("promote_id",account.getPromoteId()),
                new KeyValue("expires_in",account.getExpiresIn()),
                new KeyValue("has_password",account.getHasPassword())
        );
    }


    /**
     *  修改帐号数据
     * @param keyValue key value
     */
    public void modifyAccount(final KeyValue... keyValue){
        // 与 getAccount 一样等待写入完成：调用方随后即读取修改后的帐号
        DefaultPoolExecutor.getDefault().execute(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // The current row is read first to learn its id, so the update touches only
                    // that row. When no account exists, nothing is written and no error is raised.
                    Account account = getAccount();
                    if (account != null) {
                        dbManager.update(Account.class,WhereBuilder.b("id","=",account.getId()),keyValue);
                    }
                } catch (DbException e) {
                    LogHelper.e(e.getMessage());
                }
                return null;
            }
        });
    }


    /**
     *  保存小号登录信息
     * @param account 用户信息
     */
    public void saveSecondaryAccount(final SecondaryAccountLoginResult account){
        // Passing null here clears the table, because the loop below then deletes every row and
        // nothing is saved.
        with().saveSecondaryAccount(account, null);
    }


    public void saveSecondaryAccount(final SecondaryAccountLoginResult account, final OnConsumer<SecondaryAccountLoginResult> onCompleted){
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<SecondaryAccountLoginResult> accountList = dbManager.findAll(SecondaryAccountLoginResult.class);
                    for (SecondaryAccountLoginResult data : accountList != null ? accountList : Collections.<SecondaryAccountLoginResult>emptyList()) {
                        // Rows with a different uid are deleted. For example, with stored uids "a"
                        // and "b" and an incoming "b", "a" is removed and "b" is saved over.
                        if (account == null || !data.getUid().equals(account.getUid())){
                            dbManager.deleteById(SecondaryAccountLoginResult.class,data.getUid());
                        }
                    }
                    if (account != null) {
                        dbManager.saveOrUpdate(account);
                    }
                    if (onCompleted != null) {
                        // onCompleted gets the same argument on success and on a DbException, so
                        // it cannot tell the two apart.
                        onCompleted.accept(account);
                    }
                } catch (DbException ignored) {
                    ignored.printStackTrace();
                    if (onCompleted != null) {
                        onCompleted.accept(account);
                    }
                }
            }
        });
    }



    public SecondaryAccountLoginResult getSecondaryAccount(){
        // Like getAccount, this returns the first row or null, which relies on
        // saveSecondaryAccount keeping one row.
        return DefaultPoolExecutor.getDefault().execute(new Callable<SecondaryAccountLoginResult>() {
            @Override
            public SecondaryAccountLoginResult call() throws Exception {

                if (dbManager == null) {
                    dbManager = with().create();
                }
                List<SecondaryAccountLoginResult> accountList = dbManager.findAll(SecondaryAccountLoginResult.class);
                return accountList != null && accountList.size() > 0 ? accountList.get(0) : null;
            }
        });
    }


    public String getSecondaryAccountNickname(){
        String nickname = "";
        SecondaryAccountLoginResult account = getSecondaryAccount();
        if (account != null && TextHelper.isNotEmpty(account.getNickname())) {
            nickname = account.getNickname();
        }
        return nickname;
    }

    /**
     * This uid comes from the secondary account, not from the main Account row.
     */
    public String getUid(){
        String uid = "";
        SecondaryAccountLoginResult account = getSecondaryAccount();
        if (account != null && TextHelper.isNotEmpty(account.getUid())) {
            uid = account.getUid();
        }
        return uid;
    }


    public String getUserPlayToken(){
        String playToken = "";
        SecondaryAccountLoginResult account = getSecondaryAccount();
        if (account != null && TextHelper.isNotEmpty(account.getUserPlayToken())) {
            playToken = account.getUserPlayToken();
        }
        return playToken;
    }


    public void clearSecondaryAccount(){
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Only the secondary account table is emptied; the main account and login
                    // records stay.
                    dbManager.delete(SecondaryAccountLoginResult.class);
                } catch (DbException ignored) {
                    ignored.printStackTrace();
                }
            }
        });
    }


    public void deleteRecordsById(final int id){
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Only login records whose id column equals id are removed. If no record
                    // matches, nothing changes and no error is raised.
                    dbManager.delete(LoginRecord.class,WhereBuilder.b("id","=",id));
                } catch (DbException ignored) {
                    ignored.printStackTrace();
                }
            }
        });
    }
}
