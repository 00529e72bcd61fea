package com.ixtalor.sdk.core.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 由@Table/@Column注解解析出的表结构
 */
public final class TableEntity<T> {

    private static final Map<Class<?>, TableEntity<?>> ENTITIES = new HashMap<>();

    private final Class<T> entityType;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private Field id;

    private TableEntity(Class<T> entityType) throws DbException {
        this.entityType = entityType;
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(entityType.getName() + "缺少@Table注解");
        }
        name = table.name();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                    if (column.isId()) {
                        id = field;
                    }
                }
            }
        }
        if (id == null) {
            throw new DbException(entityType.getName() + "缺少id列");
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> TableEntity<T> get(Class<T> entityType) throws DbException {
        TableEntity<T> entity = (TableEntity<T>) ENTITIES.get(entityType);
        if (entity == null) {
            entity = new TableEntity<>(entityType);
            ENTITIES.put(entityType, entity);
        }
        return entity;
    }

    public String getName() {
        return name;
    }

    public String getIdName() {
        return id.getAnnotation(Column.class).name();
    }

    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> type = column.getValue().getType();
            sql.append('"').append(column.getKey()).append("\" ");
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == boolean.class || type == Boolean.class) {
                sql.append("INTEGER");
            } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                sql.append("REAL");
            } else {
                sql.append("TEXT");
            }
            if (column.getValue() == id) {
                sql.append(isAutoGenId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sql.append(',');
        }
        return sql.deleteCharAt(sql.length() - 1).append(')').toString();
    }

    private boolean isAutoGenId() {
        Class<?> type = id.getType();
        return id.getAnnotation(Column.class).autoGen() && (type == int.class || type == Integer.class
                || type == long.class || type == Long.class);
    }

    /**
     * 实体转为列值, 自增id为空或0时不写入
     */
    public ContentValues toContentValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(entity);
                if (column.getValue() == id && isAutoGenId() && (value == null || ((Number) value).longValue() == 0)) {
                    continue;
                }
                putValue(values, column.getKey(), value);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    public void setAutoGenId(Object entity, long rowId) throws DbException {
        if (!isAutoGenId() || rowId < 0) {
            return;
        }
        try {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    public T fromCursor(Cursor cursor) throws DbException {
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) == 1);
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public String toString() {
        return "TableEntity{name=" + name + ", columns=" + columns.keySet() + "}";
    }
}
