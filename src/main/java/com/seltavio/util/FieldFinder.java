/*
 * Walks a class and then its superclasses up to, but not including, Object, and returns the first
 * declared field, private ones included, whose name and type match; a null name or type matches
 * anything, and null is returned when nothing matches.
 */
package com.seltavio.util;

import java.lang.reflect.Field;

public class FieldFinder {
    public static Field findField(Class<?> type, String fieldName, Class<?> fieldType) {
        Class<?> target = type;
        while (!Object.class.equals(target) && target != null) {
            Field[] fields = target.getDeclaredFields();
            for (Field field : fields) {
                if ((fieldName == null || fieldName.equals(field.getName())) &&
                        (fieldType == null || fieldType.equals(field.getType()))) {
                    return field;
                }
            }
            target = target.getSuperclass();
        }

        return null;
    }
}
