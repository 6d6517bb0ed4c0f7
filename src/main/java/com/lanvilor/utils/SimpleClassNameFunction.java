/*
 * Maps a Class to the part of its name after the last dot, keeping nested names such as
 * Outer$Inner, and renders arrays with a trailing [].
 */
package com.lanvilor.utils;

import app.tasks2.UnaryFunction;

public final class SimpleClassNameFunction implements UnaryFunction<Class<?>, String> {

    public static final SimpleClassNameFunction INSTANCE = new SimpleClassNameFunction();

    private SimpleClassNameFunction() {
    }

    @Override
    public final String apply(Class<?> arg) {
        final String result;
        int classFlag = ClassUtils.FLAG;
        final String fullName = arg.getName();
        int stringFlag = StringUtils.FLAG;
        int lastDot = fullName.lastIndexOf('.');
        String s = lastDot >= 0 ? fullName.substring(lastDot + 1) : fullName;
        // Array names are JVM descriptors: "[Ljava.lang.String;" yields "String;" after the dot,
        // the ';' is stripped and "[]" is appended to give "String[]". A primitive array such as
        // "[I" has no dot, so its component type is named recursively as "int", giving "int[]".
        if (arg.isArray()) {
            if (lastDot < 0) {
                s = apply(arg.getComponentType());
            } else if (StringUtils.isNotEmpty(s)) {
                // strip ';' from both ends of the array type name
                int start = 0;
                int end = s.length();
                while (start < end && s.charAt(start) == ';') {
                    start++;
                }
                while (start < end && s.charAt(end - 1) == ';') {
                    end--;
                }
                if (start > 0 || end < s.length()) {
                    s = s.substring(start, end);
                }
            } else {
                s = "";
            }
            s = s.concat("[]");
        }
        result = s;
        return result;
    }
}
