/*
 * Answers, for a Class, whether the toString method that ClassUtils.findMethod finds is declared
 * somewhere other than Object or View.
 */
package com.lanvilor.utils;

import android.view.View;

import app.tasks2.UnaryFunction;

public final class ToStringOverrideChecker implements UnaryFunction {
    public static final ToStringOverrideChecker INSTANCE = new ToStringOverrideChecker();

    @Override
    public final Object apply(Object obj) {
        Class cls = (Class) obj;
        int i = Log.ZERO;
        try {
            Class<?> declaringClass = ClassUtils.findMethod(cls, "toString").getDeclaringClass();
            // A class whose found toString is declared by View gives FALSE, and so does one whose
            // toString is declared by Object.
            if (declaringClass != Object.class) {
                if (declaringClass != View.class) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        } catch (NoSuchMethodException e) {
            return Boolean.FALSE;
        }
    }

    private ToStringOverrideChecker() {
    }
}
