package com.weltania.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：JSON 与对象字段互转
 */
public class BRJson {

    public static <T> T toBean(JSONObject json, T bean) throws Exception {
        for (Field field : getAllFields(bean.getClass())) {
            if (json.has(field.getName()) && !json.isNull(field.getName())) {
                field.setAccessible(true);
                field.set(bean, toValue(json.get(field.getName()), field.getType(), field.getGenericType()));
            }
        }
        return bean;
    }

    private static Object toValue(Object value, Class<?> type, Type generic) throws Exception {
        String text = String.valueOf(value);
        if (type == String.class) {
            return text;
        } else if (type == boolean.class || type == Boolean.class) {
            return "1".equals(text) || Boolean.parseBoolean(text);
        } else if (type == int.class || type == Integer.class) {
            return (int) Double.parseDouble(text);
        } else if (type == long.class || type == Long.class) {
            return (long) Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (List.class.isAssignableFrom(type)) {
            Class<?> item = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i), item, item));
            }
            return list;
        } else if (value instanceof JSONObject) {
            return toBean((JSONObject) value, type.newInstance());
        }
        return value;
    }

    public static String toJson(Object object) {
        return String.valueOf(toJsonValue(object));
    }

    private static Object toJsonValue(Object object) {
        if (object == null || object instanceof String || object instanceof Number
                || object instanceof Boolean || object instanceof Enum) {
            return object == null ? JSONObject.NULL : object instanceof Enum ? object.toString() : object;
        }
        if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        try {
            for (Field field : getAllFields(object.getClass())) {
                field.setAccessible(true);
                json.put(field.getName(), toJsonValue(field.get(object)));
            }
        } catch (Exception ex) {
            BRLogger.w(ex);
        }
        return json;
    }

    public static void toBRMap(String json, BRHashMap map) throws JSONException {
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
    }

    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
