// Stand-in for the Firebase Realtime Database client (not served by a registry): turns Java values into tree
// values and back with Firebase's rules. Bean properties come from public getters (getX/isX), public setters
// and fields; a property name is the method name without get/is/set and with its leading capitals lowered
// (getName -> name, getsCatId -> sCatId, getURL -> url). Whole numbers are stored as Long.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    private Mapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> tree = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    put(tree, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else if (value instanceof Collection) {
                int index = 0;
                for (Object item : (Collection<?>) value) {
                    put(tree, String.valueOf(index++), item);
                }
            } else {
                // @Exclude and @PropertyName are not read here, unlike Firebase, which skips
                // excluded members and stores annotated ones under the given name.
                for (Method method : value.getClass().getMethods()) {
                    String name = getterProperty(method);
                    if (name != null) {
                        put(tree, name, method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        put(tree, field.getName(), field.get(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot store " + value.getClass().getName() + ": " + e, e);
        }
        return tree.isEmpty() ? null : tree;
    }

    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> target = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (target == Object.class) {
            return value instanceof Map ? convert(value, HashMap.class) : value;
        }
        if (target == String.class) {
            if (value instanceof String) {
                return value;
            }
        } else if (target == Boolean.class || target == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
        } else if (target.isPrimitive() || Number.class.isAssignableFrom(target)) {
            if (value instanceof Number) {
                Number number = (Number) value;
                if (target == int.class || target == Integer.class) {
                    return number.intValue();
                } else if (target == long.class || target == Long.class) {
                    return number.longValue();
                } else if (target == double.class || target == Double.class) {
                    return number.doubleValue();
                } else if (target == float.class || target == Float.class) {
                    return number.floatValue();
                }
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (target.isAssignableFrom(HashMap.class)) {
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    result.put((String) entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
                }
                return result;
            }
            if (target.isAssignableFrom(ArrayList.class)) {
                List<Object> result = new ArrayList<>();
                for (Object item : map.values()) {
                    result.add(convert(item, typeArgument(type, 0)));
                }
                return result;
            }
            return toBean(map, target);
        }
        // Enum targets end here too, since a stored string is never turned into an enum constant,
        // unlike Firebase, which stores and reads enums by name.
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + target.getName());
    }

    private static Object toBean(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            // Keys with no matching setter or field are skipped silently, while Firebase logs a
            // warning that no setter or field was found for them.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Method setter = setter(type, (String) entry.getKey());
                Field field = setter == null ? field(type, (String) entry.getKey()) : null;
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.set(bean, convert(entry.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map onto " + type.getName() + ": " + e, e);
        }
    }

    private static void put(Map<String, Object> tree, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            tree.put(key, child);
        }
    }

    private static String getterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) {
            return property(name.substring(3));
        }
        boolean bool = method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class;
        return bool && name.startsWith("is") && name.length() > 2 ? property(name.substring(2)) : null;
    }

    private static Method setter(Class<?> type, String key) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && key.equals(property(name.substring(3)))) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String key) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(key) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static String property(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }
}
