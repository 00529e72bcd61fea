/*
 * Stores one SDK configuration Option in a local database and reads its fields back. One lazily
 * created instance owns a DbManager. save writes on a background task, and getOption reads through
 * a pool executor. If the constructor failed to open the database and left dbManager null, both
 * methods try to create it again. save first deletes any stored option whose game id differs from
 * the new one, so reads of the first row see the option for the latest game.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.db.DbManager;
import com.ixtalor.sdk.core.db.DbManagerImpl;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.data.Option;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class OptionManager {

    private static final String DB_NAME = "xian_tu_option.db";

    private DbManager dbManager;

    /**
     * volatile so the double-checked locking in with() hands other threads a fully constructed
     * instance.
     */
    private static volatile OptionManager manager = null;


    public static OptionManager with() {
        if (manager == null) {
            synchronized (OptionManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (manager == null) {
                    manager = new OptionManager();
                }
            }
        }
        return manager;
    }


    private OptionManager() {
        // A DbException is only logged, leaving dbManager null until save or getOption calls
        // create again.
        try {
            dbManager = create();
        } catch (DbException e) {
            LogHelper.e(e.getMessage());
        }
    }

    /**
     * Opens the database at schema version 1, and the open listener turns on write-ahead logging.
     */
    private DbManager create() throws DbException {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbVersion(1)
                .setDbName(DB_NAME)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                        LogHelper.d(db.getDatabase().getPath());
                        LogHelper.d(table.toString());
                    }
                })
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
        return DbManagerImpl.getInstance(config);
    }

    public void save(Option option, Option.OnOptionSaveCallback callback){

        // The work is handed to the task controller, so callers learn the outcome only through the
        // callback, not when save returns.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Rows are deleted by game id, for example stored ids A and B with a new
                    // option B leave only B, which saveOrUpdate then replaces.
                    List<Option> options = dbManager.findAll(Option.class);
                    for (Option data : options != null ? options : Collections.<Option>emptyList()) {
                        if (!data.getGameId().equals(option.getGameId())){
                            dbManager.deleteById(Option.class,data.getGameId());
                        }
                    }
                    dbManager.saveOrUpdate(option);
                    if (callback != null) {
                        callback.onSuccess(option);
                    }
                } catch (DbException e) {
                    LogHelper.e("初始化SDK失败:" + e.getMessage());
                    if (callback != null) {
                        callback.onFailure("初始化SDK失败!");
                    }
                }
            }
        });

    }


    public Option getOption(){
        // The option returned is whatever the pool executor yields for this callable.
        return DefaultPoolExecutor.getDefault().execute(new Callable<Option>() {
            @Override
            public Option call() {

                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<Option> options = dbManager.findAll(Option.class);
                    // An empty table or a database error gives a new Option rather than null.
                    return options != null && options.size() > 0 ? options.get(0) : new Option();
                } catch (DbException e) {
                    return new Option();
                }
            }
        });



    }


    public String getGameId(){
        // Each getter reads the database again through getOption, and an absent option or an empty
        // field gives an empty string.
        String gameId = "";
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getGameId())) {
            gameId = option.getGameId();
        }
        return gameId;
    }


    public String getGameName(){

        String name = "";
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getGameName())) {
            name = option.getGameName();
        }
        return  name;
    }


    public String getPromoteId(){
        String promoteId = "";
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getPromoteId())) {
            promoteId = option.getPromoteId();
        }
        return promoteId;
    }


    public String getPromoteAccount(){
        String promoteAccount = "";
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getPromoteAccount())) {
            promoteAccount = option.getPromoteAccount();
        }
        return promoteAccount;
    }


    public String getAccessKey(){
        String accessKey = "";
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getAccessKey())) {
            accessKey = option.getAccessKey();
        }
        return accessKey;
    }


}
