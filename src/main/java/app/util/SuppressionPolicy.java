package app.util;

/**
 * Policy type held by SuppressionPolicyHolder; NoOpSuppressionPolicy is the default.
 */
public interface SuppressionPolicy {
}
