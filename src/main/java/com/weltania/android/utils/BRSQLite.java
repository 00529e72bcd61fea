/*
 * Keeps saved login records for the current channel in a SQLite file named "user" under the
 * workspace directory, through one instance created when the class loads. The constructor opens
 * the file and creates the record table and a unique index on channel, user id and account. If
 * that fails, the database field stays null and every static method returns an empty result or
 * does nothing. Every query, insert, update and delete is limited to the channel from
 * WeltaNiaData.getSdkPlatform(). save upserts by the unique key and stamps the current time, which
 * lastRecent and findAll use to sort newest first.
 */
package com.weltania.android.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltania.android.core.WeltaNiaData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BRSQLite {
    /**
     * Created eagerly, so the constructor's file and schema work runs the first time the class is
     * used.
     */
    private static BRSQLite instance = new BRSQLite();
    /**
     * Names are backquoted because update is an SQL keyword; cursor2bean looks the columns up by
     * their plain names.
     */
    private static final String[] columns = {"`channel`", "`user_id`", "`account`", "`password`", "`update`"};
    private SQLiteDatabase database;

    public static BRSQLite getInstance() {
        return instance;
    }

    private BRSQLite() {
        try {
            File file = new File(BRUtils.getWorkspace(), "user");
            // Parsed as (parent missing and mkdirs failed) or (file missing and createNewFile
            // failed); either case throws, the catch logs it, and database stays null.
            if (!file.getParentFile().exists() && (!file.getParentFile().mkdirs()) || (!file.exists() && !file.createNewFile())) {
                throw new IOException(file.getAbsolutePath());
            }
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS record(`channel` TEXT, `user_id` TEXT, `account` TEXT, `password` TEXT, `update` LONG);");
            // This index makes INSERT OR REPLACE in save overwrite the row with the same channel,
            // user id and account instead of adding a duplicate.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS user_unique ON record(`channel`, `user_id`, `account`)");
        } catch (Throwable throwable) {
            BRLogger.e(throwable, "Failed to create");
        }
    }

    public static Account lastRecent() {
        // findAll also covers a null database, but it runs the full query only to test for rows,
        // and the same query then runs again below.
        if (BRUtils.isEmpty(findAll())) {
            return null;
        }
        String selection = "`channel` = ?";
        String[] selectionArgs = {WeltaNiaData.getSdkPlatform()};
        String orderBy = "`update` DESC";
        Cursor cursor = getInstance().database.query("record", columns, selection, selectionArgs, null, null, orderBy);
        if (BRUtils.isEmpty(cursor) || cursor.getCount() == 0) {
            if (BRUtils.isNotEmpty(cursor)) {
                cursor.close();
            }
            return null;
        }
        Account account = null;
        // Only the first row is read; with update DESC, rows stamped 1000 and 2000 give the one
        // stamped 2000.
        if (cursor.moveToNext()) {
            account = cursor2bean(cursor);
        }
        cursor.close();
        return account;
    }

    public static List<Account> findAll() {
        List<Account> accountList = new ArrayList<>();
        if (BRUtils.isEmpty(getInstance().database)) {
            return accountList;
        }
        String selection = "`channel` = ?";
        String[] selectionArgs = {WeltaNiaData.getSdkPlatform()};
        String orderBy = "`update` DESC";
        Cursor cursor = getInstance().database.query("record", columns, selection, selectionArgs, null, null, orderBy);
        if (BRUtils.isEmpty(cursor) || cursor.getCount() == 0) {
            if (BRUtils.isNotEmpty(cursor)) {
                cursor.close();
            }
            return accountList;
        }
        while (cursor.moveToNext()) {
            Account account = cursor2bean(cursor);
            accountList.add(account);
        }
        cursor.close();
        return accountList;
    }

    /**
     * Matches on channel, user id and account only, so the password and update values in the
     * passed record play no part.
     */
    public static void delete(Account last) {
        if (BRUtils.isEmpty(getInstance().database) || BRUtils.isEmpty(last)) {
            return;
        }
        String whereClause = "`channel` = ? AND `user_id` = ? AND `account` = ?";
        String[] whereArgs = {WeltaNiaData.getSdkPlatform(), last.userId, last.account};
        getInstance().database.delete("record", whereClause, whereArgs);
    }

    /**
     * Skips a null or empty user id or account, but password may be empty; the millis string bound
     * to the LONG column is stored as a number through SQLite type affinity, which keeps the DESC
     * ordering numeric.
     */
    public static void save(String userId, String account, String password) {
        if (BRUtils.isEmpty(getInstance().database) || BRUtils.isEmpty(account) || BRUtils.isEmpty(userId)) {
            return;
        }
        String sql = "INSERT OR REPLACE INTO record (`channel`, `user_id`, `account`, `password`, `update`) VALUES (?, ?, ?, ?, ?)";
        String[] bindArgs = {WeltaNiaData.getSdkPlatform(), userId, account, password, String.valueOf(System.currentTimeMillis())};
        getInstance().database.execSQL(sql, bindArgs);
    }

    /**
     * Changes the password on every row of this channel with the given user id, whatever its
     * account, and leaves update untouched, so the order of records does not change.
     */
    public static void update(String userId, String newPassword) {
        if (BRUtils.isEmpty(getInstance().database) || BRUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("password", newPassword);
        String whereClause = "`channel` = ? AND `user_id` = ?";
        String[] whereArgs = {WeltaNiaData.getSdkPlatform(), userId};
        getInstance().database.update("record", values, whereClause, whereArgs);
    }

    /**
     * Reads the row the cursor is on, so the caller must have moved it to a valid row first.
     */
    private static Account cursor2bean(Cursor cursor) {
        Account account = new Account();
        account.channel = cursor.getString(cursor.getColumnIndex("channel"));
        account.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        account.account = cursor.getString(cursor.getColumnIndex("account"));
        account.password = cursor.getString(cursor.getColumnIndex("password"));
        account.update = cursor.getLong(cursor.getColumnIndex("update"));
        return account;
    }

    /**
     * Holds one record row; update is the save time in epoch milliseconds.
     */
    public static class Account {
        public String channel;
        public String userId;
        public String account;
        public String password;
        public long update;
    }

}
