/*
 * Joins three strings in order through one StringBuilder.
 */
package app.ipc2;

/**
 * Joins strings.
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static String concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }
}
