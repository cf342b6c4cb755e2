/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns objects into stored values and back. Stored values are null, String, Boolean, Long, Double,
 * Timestamp, unmodifiable List and unmodifiable Map (String keys); any other object is stored as the map of
 * its public fields and getters, without static, transient and @Exclude ones. Reading back sets the fields
 * through public setters or public fields, following their generic types.
 */
final class FieldMapper {
    private FieldMapper() {
    }

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings with String.valueOf in this stub, whereas Firestore
                // throws for a map whose keys are not strings.
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return Collections.unmodifiableMap(map);
        }
        // Any Collection, such as a Set, is stored as a list in this stub; Firestore serializes
        // only Lists and throws for other collections.
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) list.add(toStored(element));
            return Collections.unmodifiableList(list);
        }
        return toStoredFields(value);
    }

    static Map<String, Object> toStoredFields(Object object) {
        Class<?> type = object.getClass();
        Map<String, Object> fields = new LinkedHashMap<>();
        try {
            for (Field field : type.getFields()) {
                if (isStored(field)) fields.put(field.getName(), toStored(field.get(object)));
            }
            for (Method method : type.getMethods()) {
                String name = propertyOfGetter(method);
                if (name == null || method.isAnnotationPresent(Exclude.class)) continue;
                Field field = findField(type, name);
                if (field != null && !isStored(field)) continue;
                fields.put(name, toStored(method.invoke(object)));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not read the fields of " + type.getName(), e);
        }
        // An object with no stored properties gives an empty map in this stub, whereas Firestore
        // throws because it finds no properties to serialize.
        return Collections.unmodifiableMap(fields);
    }

    static <T> T toObject(Map<String, Object> fields, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                String name = entry.getKey();
                Field field = findField(type, name);
                if (field != null && !isStored(field)) continue;
                Method setter = findSetter(type, name);
                if (setter != null && !setter.isAnnotationPresent(Exclude.class)) {
                    Type target = setter.getGenericParameterTypes()[0];
                    if (entry.getValue() == null && rawClass(target).isPrimitive()) continue;
                    setter.invoke(object, fromStored(entry.getValue(), target));
                } else if (field != null && Modifier.isPublic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    if (entry.getValue() == null && field.getType().isPrimitive()) continue;
                    field.set(object, fromStored(entry.getValue(), field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map the document onto " + type.getName(), e);
        }
    }

    /** The stored value as the target type; lists and maps are always new ones, never the stored ones. */
    private static Object fromStored(Object value, Type target) {
        if (value == null) return null;
        Class<?> raw = rawClass(target);
        if (value instanceof List) {
            Type elementType = typeArgument(target, 0);
            // A Set target gets a LinkedHashSet in this stub, whereas Firestore reads arrays only
            // into Lists and throws for other collection types.
            Collection<Object> collection = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object element : (List<?>) value) collection.add(fromStored(element, elementType));
            return collection;
        }
        if (value instanceof Map && (raw == Object.class || Map.class.isAssignableFrom(raw))) {
            Type valueType = typeArgument(target, 1);
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), fromStored(entry.getValue(), valueType));
            }
            return map;
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) value;
            return toObject(fields, raw);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            // There is no range check in this stub, so an out-of-range value is narrowed silently,
            // whereas Firestore throws for a value outside the int range.
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
            if (raw == short.class || raw == Short.class) return number.shortValue();
            if (raw == byte.class || raw == Byte.class) return number.byteValue();
        }
        if (raw.isEnum() && value instanceof String) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) return constant;
            }
        }
        if (raw.isInstance(value) || (raw == boolean.class && value instanceof Boolean)) return value;
        throw new RuntimeException("Could not map " + value + " onto " + target);
    }

    private static boolean isStored(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Exclude.class);
    }

    /** "name" for a public getName()/isName() getter, null for any other method. */
    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static Method findSetter(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    /** The field of that name declared by the type or a superclass, whatever its access. */
    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) return field;
            }
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }
}
