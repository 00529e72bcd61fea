package com.ixtalor.sdk.core.db.sqlite;

/**
 * 查询条件: "列名 操作符 ?"
 */
public class WhereBuilder {

    private final String where;
    private final String[] args;

    private WhereBuilder(String where, String[] args) {
        this.where = where;
        this.args = args;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        String arg = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", new String[]{arg});
    }

    public String getWhere() {
        return where;
    }

    public String[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return where;
    }
}
