package access;

import com.lanvilor.sdk.client.HttpRequest;

/**
 * Gets a request that the server refused with access denied on a resource under rootId.
 * Returns true when it prepared the request so that sending it again can succeed.
 */
public interface ErrorHandler {
    boolean handleAccessDenied(HttpRequest request, String rootId);
}
