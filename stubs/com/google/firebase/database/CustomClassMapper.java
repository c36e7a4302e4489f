// Part of the Firebase Realtime Database stand-in (firebase-database is not served): turns app values
// into the JSON tree's values and back, as Firebase's own mapper does: beans through their public
// getters and fields (inherited ones too) one way, and through setters or fields (any visibility,
// inherited ones too) the other way; property names drop get/is and lower-case the leading capitals;
// whole numbers come back as Long; String and Boolean targets take only values of their own type.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {
    private CustomClassMapper() {
    }

    /** An app value as plain JSON: null, String, Boolean, Long, Double, Map<String, Object> or List. */
    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            return normalizeNumber((Number) value);
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection) {
            if (!(value instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(serialize(item));
            }
            return result;
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return serializeBean(value);
    }

    static Object normalizeNumber(Number number) {
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        return number.longValue();
    }

    private static Map<String, Object> serializeBean(Object bean) {
        Map<String, Object> result = new LinkedHashMap<>();
        Class<?> type = bean.getClass();
        try {
            for (Method method : type.getMethods()) {
                // Getters are picked without looking at any annotation, so @Exclude and
                // @PropertyName have no effect in this stub, unlike in Firebase's mapper.
                if (isGetter(method)) {
                    method.setAccessible(true);
                    result.put(propertyName(method.getName()), serialize(method.invoke(bean)));
                }
            }
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    result.put(propertyName(field.getName()), serialize(field.get(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + type.getName(), e);
        }
        return result;
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        return (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)
                && method.getParameterTypes().length == 0
                && !Modifier.isStatic(method.getModifiers())
                && method.getReturnType() != Void.TYPE
                && method.getDeclaringClass() != Object.class;
    }

    /** getPhotoURL -> photoURL, getURL -> url, isOnline -> online, a field name stays as it is. */
    static String propertyName(String name) {
        if (name.startsWith("get") || name.startsWith("set")) {
            name = name.substring(3);
        } else if (name.startsWith("is")) {
            name = name.substring(2);
        } else {
            return name;
        }
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** A plain JSON value (as getValue() gives it) converted to the given type. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        return (T) convert(value, (Type) type);
    }

    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        // This stub passes a type variable or generic array the raw JSON value unconverted, while
        // Firebase's mapper resolves or rejects such types.
        if (type instanceof TypeVariable || type instanceof GenericArrayType) {
            return value;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw)) {
                return toList(value, args[0]);
            }
            if (Map.class.isAssignableFrom(raw)) {
                // Only the value type argument is used, so a Map whose key type is not String is
                // accepted here. Firebase's mapper throws for any non-string key type.
                return toMap(value, args[1]);
            }
            return toBean(value, raw);
        }
        Class<?> target = (Class<?>) type;
        if (target == Object.class) {
            return value;
        }
        if (target.isPrimitive()) {
            target = boxed(target);
        }
        if (target == String.class || target == Boolean.class) {
            if (!target.isInstance(value)) {
                throw failed(value, target);
            }
            return value;
        }
        if (Number.class.isAssignableFrom(target)) {
            if (!(value instanceof Number)) {
                throw failed(value, target);
            }
            return toNumber((Number) value, target);
        }
        if (target.isEnum()) {
            if (!(value instanceof String)) {
                throw failed(value, target);
            }
            for (Object constant : target.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + target.getName() + " for value \"" + value + "\"");
        }
        if (List.class.isAssignableFrom(target)) {
            return toList(value, Object.class);
        }
        if (Map.class.isAssignableFrom(target)) {
            return toMap(value, Object.class);
        }
        if (target.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        return toBean(value, target);
    }

    private static DatabaseException failed(Object value, Class<?> target) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + target.getSimpleName());
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }

    private static Object toNumber(Number number, Class<?> target) {
        if (target == Long.class) {
            if (number instanceof Double && (number.doubleValue() > Long.MAX_VALUE || number.doubleValue() < Long.MIN_VALUE)) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + number);
            }
            return number.longValue();
        }
        if (target == Double.class) return number.doubleValue();
        if (target == Float.class) return number.floatValue();
        if (target == Integer.class || target == Short.class || target == Byte.class) {
            double d = number.doubleValue();
            if (d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + number);
            }
            // Short and Byte targets are accepted here and narrowed with a plain cast after the
            // int-range check, so 40000 becomes a short of -25536. Firebase's mapper instead
            // throws for these types as unsupported.
            if (target == Short.class) return number.shortValue();
            if (target == Byte.class) return number.byteValue();
            return number.intValue();
        }
        throw new DatabaseException("Deserializing values to " + target.getSimpleName() + " is not supported");
    }

    private static List<Object> toList(Object value, Type itemType) {
        if (!(value instanceof List)) {
            throw new DatabaseException("Expected a List while deserializing, but got a " + value.getClass());
        }
        List<Object> result = new ArrayList<>();
        for (Object item : (List<?>) value) {
            result.add(convert(item, itemType));
        }
        return result;
    }

    private static Map<String, Object> toMap(Object value, Type valueType) {
        Map<String, Object> result = new HashMap<>();
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    result.put(String.valueOf(i), convert(list.get(i), valueType));
                }
            }
            return result;
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Expected a Map while deserializing, but got a " + value.getClass());
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            result.put((String) entry.getKey(), convert(entry.getValue(), valueType));
        }
        return result;
    }

    private static Object toBean(Object value, Class<?> type) {
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + value.getClass().getName()
                    + " to type " + type.getName());
        }
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor."
                    + " If you are using ProGuard, make sure these constructors are not stripped.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to create " + type.getName(), e);
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            String property = (String) entry.getKey();
            try {
                Method setter = findSetter(type, property);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                // A property with neither a setter nor a field is skipped silently in this stub.
                // Firebase's mapper logs a warning for it, or throws on a class marked
                // @ThrowOnExtraProperties.
                Field field = findField(type, property);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(entry.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to set " + property + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (isSetter(method, property)) {
                return method;
            }
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (isSetter(method, property)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean isSetter(Method method, String property) {
        return method.getName().startsWith("set")
                && method.getParameterTypes().length == 1
                && !Modifier.isStatic(method.getModifiers())
                && propertyName(method.getName()).equals(property);
    }

    private static Field findField(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(property) && !Modifier.isStatic(modifiers)
                        && !Modifier.isTransient(modifiers) && !Modifier.isFinal(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }
}
