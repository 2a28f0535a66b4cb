package com.cylerix.core.task;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helper for the listener tasks.
 */
public final class CoreTask {

    private CoreTask() {
    }

    /**
     * The class given as type argument {@code index} by the nearest parameterized superclass of
     * {@code object}'s class, or null when that argument is not a concrete class (for example a
     * type variable) or no such superclass exists.
     */
    public static Class<?> getGenericClass(Object object, int index) {
        if (object == null) {
            return null;
        }
        Class<?> cls = object.getClass();
        while (cls != null && cls != Object.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                if (index < 0 || index >= args.length) {
                    return null;
                }
                Type arg = args[index];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    Type raw = ((ParameterizedType) arg).getRawType();
                    return raw instanceof Class ? (Class<?>) raw : null;
                }
                return null;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
