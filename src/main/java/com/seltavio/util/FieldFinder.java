package com.seltavio.util;

import java.lang.reflect.Field;

public class FieldFinder {
    public static Field findField(Class<?> type, String methodName, Class<?> returnType) {
        Class<?> target = type;
        while (!Object.class.equals(target) && target != null) {
            Field[] method = target.getDeclaredFields();
            for (Field m : method) {
                if ((methodName == null || methodName.equals(m.getName())) &&
                        (returnType == null || returnType.equals(m.getType()))) {
                    return m;
                }
            }
            target = target.getSuperclass();
        }

        return null;
    }
}
