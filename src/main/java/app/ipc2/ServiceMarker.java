/*
 * Empty marker interface with no methods, so implementing it only tags a type.
 */
package app.ipc2;

public interface ServiceMarker {
}
