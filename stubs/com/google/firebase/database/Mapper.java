// Stand-in for Firebase's class mapper: model objects to tree nodes and back, through bean properties.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class Mapper {

    private Mapper() {
    }

    // Whole numbers become Long and fractions Double; an object becomes a map of its public
    // fields and getX()/isX() getters, named as Firebase does (isIs_vibrate() -> "is_vibrate").
    static Object toTree(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        Map<String, Object> map = new HashMap<>();
        try {
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    putChild(map, f.getName(), toTree(f.get(o)));
                }
            }
            for (Method m : o.getClass().getMethods()) {
                String n = m.getName();
                if ((n.startsWith("get") || n.startsWith("is")) && m.getParameterTypes().length == 0
                        && m.getReturnType() != void.class && m.getDeclaringClass() != Object.class
                        && !Modifier.isStatic(m.getModifiers())) {
                    putChild(map, propertyName(m), toTree(m.invoke(o)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + o.getClass().getName(), e);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object value, Class<T> type) {
        try {
            return (T) convert(value, type);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + type.getName(), e);
        }
    }

    private static void putChild(Map<String, Object> map, String name, Object value) {
        if (value != null) {
            map.put(name, value);
        }
    }

    private static String propertyName(Method m) {
        String n = m.getName();
        char[] c = n.substring(n.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    private static Object convert(Object v, Class<?> t) throws ReflectiveOperationException {
        if (v == null) {
            return null;
        }
        if (t == int.class || t == Integer.class) {
            return ((Number) v).intValue();
        }
        if (t == long.class || t == Long.class) {
            return ((Number) v).longValue();
        }
        if (t == double.class || t == Double.class) {
            return ((Number) v).doubleValue();
        }
        if (t == float.class || t == Float.class) {
            return ((Number) v).floatValue();
        }
        if (t == boolean.class || t == Boolean.class) {
            return (Boolean) v;
        }
        if (t == String.class) {
            return (String) v;
        }
        // A model class: built with its no-argument constructor, then filled through setters or fields.
        Constructor<?> constructor = t.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            setProperty(bean, (String) e.getKey(), e.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && propertyName(m).equals(name)) {
                m.invoke(bean, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        // Firebase fills only public fields; this loop also sets private and inherited ones
        // through setAccessible.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(bean, convert(value, f.getType()));
                    return;
                }
            }
        }
        // Unknown children are skipped, as Firebase does (it only logs a warning).
    }
}
