package com.weltania.android.utils;

import java.util.HashMap;

/**
 * 描述：可链式写入、按默认值类型读取的参数表
 */
public class BRHashMap extends HashMap<String, Object> {

    public BRHashMap() {
    }

    public BRHashMap(String key, Object value) {
        put(key, value);
    }

    @Override
    public BRHashMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = super.get(key);
        if (value == null || def == null || def.getClass().isInstance(value)) {
            return value == null ? def : (T) value;
        }
        String text = String.valueOf(value);
        try {
            if (def instanceof String) {
                return (T) text;
            } else if (def instanceof Boolean) {
                return (T) Boolean.valueOf("1".equals(text) || Boolean.parseBoolean(text));
            } else if (def instanceof Integer) {
                return (T) Integer.valueOf((int) Double.parseDouble(text));
            } else if (def instanceof Long) {
                return (T) Long.valueOf((long) Double.parseDouble(text));
            } else if (def instanceof Float) {
                return (T) Float.valueOf(text);
            } else if (def instanceof Double) {
                return (T) Double.valueOf(text);
            }
        } catch (NumberFormatException ex) {
            BRLogger.w(ex, "%s: %s", key, text);
        }
        return def;
    }
}
