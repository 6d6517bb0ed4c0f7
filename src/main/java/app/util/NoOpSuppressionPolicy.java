/*
 * SuppressionPolicy implementation with no members of its own; SuppressionPolicyHolder holds one.
 */
package app.util;

final class NoOpSuppressionPolicy implements SuppressionPolicy {
}
