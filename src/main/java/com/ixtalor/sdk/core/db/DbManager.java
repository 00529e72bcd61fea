package com.ixtalor.sdk.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.util.KeyValue;

import java.util.List;

/**
 * 数据库操作接口
 */
public interface DbManager {

    SQLiteDatabase getDatabase();

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    /**
     * 按id插入或替换
     */
    void saveOrUpdate(Object entity) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    void delete(Class<?> entityType) throws DbException;

    int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

    int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    interface TableCreateListener {
        void onTableCreated(DbManager db, TableEntity<?> table);
    }

    class DaoConfig {
        String dbName = "xian_tu.db";
        int dbVersion = 1;
        DbOpenListener dbOpenListener;
        TableCreateListener tableCreateListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public DaoConfig setTableCreateListener(TableCreateListener tableCreateListener) {
            this.tableCreateListener = tableCreateListener;
            return this;
        }
    }
}
