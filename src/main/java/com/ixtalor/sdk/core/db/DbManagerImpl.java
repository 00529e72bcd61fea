package com.ixtalor.sdk.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于SQLite的注解映射实现, 每个数据库名一个实例
 */
public final class DbManagerImpl implements DbManager {

    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;
    private final DaoConfig config;
    private final Set<Class<?>> checkedTables = new HashSet<>();

    private DbManagerImpl(DaoConfig config) throws DbException {
        this.config = config;
        try {
            database = ApplicationWrapper.context().openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
            if (database.getVersion() != config.dbVersion) {
                database.setVersion(config.dbVersion);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        if (config.dbOpenListener != null) {
            config.dbOpenListener.onDbOpened(this);
        }
    }

    public static synchronized DbManager getInstance(DaoConfig config) throws DbException {
        DbManagerImpl db = INSTANCES.get(config.dbName);
        if (db == null) {
            db = new DbManagerImpl(config);
            INSTANCES.put(config.dbName, db);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * 获取表结构, 表不存在时创建
     */
    private <T> TableEntity<T> table(Class<T> entityType) throws DbException {
        TableEntity<T> table = TableEntity.get(entityType);
        synchronized (checkedTables) {
            if (!checkedTables.contains(entityType)) {
                boolean exists;
                try (Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.getName()})) {
                    exists = cursor.moveToFirst();
                }
                if (!exists) {
                    try {
                        database.execSQL(table.getCreateSql());
                    } catch (RuntimeException e) {
                        throw new DbException(e);
                    }
                    if (config.tableCreateListener != null) {
                        config.tableCreateListener.onTableCreated(this, table);
                    }
                }
                checkedTables.add(entityType);
            }
        }
        return table;
    }

    <T> List<T> query(TableEntity<T> table, WhereBuilder where, String orderBy) throws DbException {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.query("\"" + table.getName() + "\"", null, where != null ? where.getWhere() : null,
                where != null ? where.getArgs() : null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(table(entityType), null, null);
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        TableEntity<?> table = table(entity.getClass());
        try {
            long rowId = database.insertWithOnConflict("\"" + table.getName() + "\"", null,
                    table.toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
            table.setAutoGenId(entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = table(entityType);
        delete(entityType, WhereBuilder.b(table.getIdName(), "=", idValue));
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableEntity<?> table = table(entityType);
        try {
            return database.delete("\"" + table.getName() + "\"", whereBuilder != null ? whereBuilder.getWhere() : null,
                    whereBuilder != null ? whereBuilder.getArgs() : null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException {
        TableEntity<?> table = table(entityType);
        ContentValues values = new ContentValues();
        for (KeyValue kv : nameValuePairs) {
            TableEntity.putValue(values, kv.key, kv.value);
        }
        try {
            return database.update("\"" + table.getName() + "\"", values, whereBuilder != null ? whereBuilder.getWhere() : null,
                    whereBuilder != null ? whereBuilder.getArgs() : null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, table(entityType));
    }
}
