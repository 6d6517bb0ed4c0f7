/*
 * Holds the shared SuppressionPolicy, a NoOpSuppressionPolicy, in a public static final field.
 */
package app.util;

public final class SuppressionPolicyHolder {

    public static final SuppressionPolicy policy = new NoOpSuppressionPolicy();
    private static volatile SuppressionPolicyHolder instance = new SuppressionPolicyHolder();

    protected SuppressionPolicyHolder() {
    }
}
