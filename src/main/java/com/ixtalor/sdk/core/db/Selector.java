package com.ixtalor.sdk.core.db;

import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;

import java.util.List;

/**
 * 查询构造器
 */
public final class Selector<T> {

    private final DbManagerImpl db;
    private final TableEntity<T> table;
    private WhereBuilder where;
    private String orderBy;

    Selector(DbManagerImpl db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        String order = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        orderBy = orderBy == null ? order : orderBy + ", " + order;
        return this;
    }

    public List<T> findAll() throws DbException {
        return db.query(table, where, orderBy);
    }
}
